/*
 * Shows a post as a grid of two to four image choices that the user votes between. bindPost first
 * runs the shared list-post binding. It rebuilds the choice layout only when the image count
 * changed, then loads images, binds vote state and wires gestures. choiceCount and the choices
 * array survive between binds, so a recycled holder reuses its views. Every vote action reaches
 * FeedListener.onChoiceImage with the choice index, whether it comes from a header tap or a double
 * tap on the image.
 */
package net.norderio.androidapps.ui.holders;

import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.adapters.FeedAdapter;
import net.norderio.androidapps.ui.custom_views.ChoiceView;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.WeakContextHolder;

public class ChoiceListPostHolder extends AbstractListPostHolder {

    /**
     * Number of choice views currently inflated. It starts at 0, so the first bind with images
     * always builds the layout.
     */
    private int choiceCount = 0;
    private ChoiceView choices [];

    public ChoiceListPostHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindPost(final Post post, final FeedAdapter.FeedListener listener, int dotHeight) {
        super.bindListPost(post, listener, 0, dotHeight);

        // The count is capped at four because only choiceA to choiceD are looked up. Indices 0 and
        // 1 are filled unconditionally, so the post is expected to carry at least two images.
        if(choiceCount != post.getImages().size()){
            choiceCount = Math.min(post.getImages().size(), 4);
            // statically add choices to xml
            rebuildChoiceLayout();

            // The lookups have to follow rebuildChoiceLayout, because the previous ChoiceView
            // instances were removed along with the old layout.
            choices = new ChoiceView[choiceCount];
            choices[0] = (ChoiceView) itemView.findViewById(R.id.choiceA);
            choices[1] = (ChoiceView) itemView.findViewById(R.id.choiceB);
            if(choiceCount >= 3)
                choices[2] = (ChoiceView) itemView.findViewById(R.id.choiceC);
            if(choiceCount == 4)
                choices[3] = (ChoiceView) itemView.findViewById(R.id.choiceD);

            if(choiceCount == 3){
                // choice bottom bar visible for all
                for (int i = 0; i < choiceCount; i++)
                    choices[i].setBottomBarVisible(true);
            }
        }

        loadChoiceImages(post, listener.getContextHolder());
        bindPostType(post, listener);
        bindActions(post, listener);

        super.animateLike = false;
    }

    private void rebuildChoiceLayout(){

        // remove all previous created views
        ((ViewGroup) itemView.findViewById(R.id.image_choice_layout)).removeAllViews();

        // The else branch inflates the four-choice layout for any count other than 2 or 3.
        if(choiceCount == 2){
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.partial_choice_two_elemens , ((ViewGroup) itemView.findViewById(R.id.image_choice_layout)));
        }else if(choiceCount == 3){
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.partial_choice_three_elemens, ((ViewGroup) itemView.findViewById(R.id.image_choice_layout)));
        }else{
            // count = 4
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.partial_choice_four_elemens , ((ViewGroup) itemView.findViewById(R.id.image_choice_layout)));
        }
    }

    private void loadChoiceImages(final Post post, WeakContextHolder contextHolder){

        // limit images size to screen width
        int width = itemView.getResources().getDisplayMetrics().widthPixels;
        // Two and four choices give each image half the screen width, and three give it a third.
        // On a 1080 px wide screen that is 540 px or 360 px.
        int imgWidth = width / (choiceCount != 3 ? 2 : 3);

        for(int i = 0; i < choiceCount; i++){
            // only load if card is not already drawn
            if(choices[i].getTag() == null || !choices[i].getTag().equals(post.getId())) {
                choices[i].setTag(post.getId());
                choices[i].setImage(post.getImages().get(i), imgWidth, contextHolder);
            }
        }
    }

    private void bindPostType(final Post post, final FeedAdapter.FeedListener listener){

        // Either flag is enough to fill in the per-choice results further down.
        boolean hasVoted = post.isVoteConfirmed() || post.isResultsShown();

        for(int i = 0; i < choiceCount; i++){

            choices[i].setOptionLabel(i);

            // Copy of the loop index, because the anonymous listeners need a value that does not
            // change after capture.
            final int choiceIndex = i;

            choices[i].getHeader().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before a confirmed vote, the tapped choice shows its confirmation state. The
                    // listener is told about the tap in both cases.
                    if (!post.isVoteConfirmed())
                        choices[choiceIndex].showConfirmation();
                    listener.onChoiceImage(post.getId(), choiceIndex);
                }
            });

            // if has voted => set vote results
            if(hasVoted){
                // Each choice gets its own vote count and the total to show its share, and the
                // choice whose index equals post.getVote() is marked as the user's vote.
                choices[i].setResult(post.getVoteResults().getVotes(i), post.getVoteResults().getTotalVotes());
                choices[i].setVote(post.getVote() == i);
            }
        }
    }

    private void bindActions(final Post post, final FeedAdapter.FeedListener listener){
        for(int i = 0; i < choiceCount; i++) {
            final int choiceIndex = i;

            choices[i].setImageTouchListener(new View.OnTouchListener() {
                final GestureDetector mDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener(){
                    // Fires only for a single tap that is not followed by a second one, and opens
                    // the post through onPositionClicked with false.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (listener != null)
                            listener.onPositionClicked(post.getId(), false);
                        else
                            CrashReporter.logMessage(Log.ERROR, "ChoiceListPostHolder singleTap, listener == null");
                        return true;
                    }

                    // A double tap acts like a header tap: it shows the confirmation unless the
                    // vote is already confirmed, then calls onChoiceImage with this index.
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (listener != null){
                            if (!post.isVoteConfirmed())
                                choices[choiceIndex].showConfirmation();
                            listener.onChoiceImage(post.getId(), choiceIndex);
                        }
                        return true;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch event is passed to the detector and consumed, so the detector
                    // sees whole gesture sequences and can tell single taps from double taps.
                    mDetector.onTouchEvent(event);

                    return true;
                }
            });
        }
    }
}

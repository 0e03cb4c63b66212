/*
 * Binds an image-choice post with two to four options into a full-post row. bind runs the shared
 * post binding and rebuilds the option layout only when the option count changes. It then loads
 * each option image at a share of the screen width and sets labels, vote results and tap handling.
 * A header tap or an image double tap votes through onChoiceImage(-1, index) on the fragment,
 * while a single image tap opens the zoomed image.
 */
package net.norderio.androidapps.ui.holders;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.custom_views.ChoiceView;
import net.norderio.androidapps.ui.fragments.FullPostFragment;
import net.norderio.androidapps.util.WeakContextHolder;

public class ChoicePostHolder extends AbstractFullPostHolder {

    /**
     * Number of options currently inflated: 0 until the first bind, and capped at 4.
     */
    private int choiceCount = 0;
    private ChoiceView[] choiceViews;

    public ChoicePostHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Post post, final FullPostFragment fragment) {
        // Content type 0 renders the body as raw text with link detection.
        super.bindPost(post, fragment, 0);


        // Reuses the inflated option views when the new post has the same number of images. Slots
        // 0 and 1 are filled unconditionally, so at least two images are assumed.
        if (choiceCount != post.getImages().size()) {
            choiceCount = Math.min(post.getImages().size(), 4);
            inflateChoices();

            choiceViews = new ChoiceView[choiceCount];

            choiceViews[0] = (ChoiceView) itemView.findViewById(R.id.choiceA);
            choiceViews[1] = (ChoiceView) itemView.findViewById(R.id.choiceB);

            if (choiceCount >= 3)
                choiceViews[2] = (ChoiceView) itemView.findViewById(R.id.choiceC);

            if (choiceCount == 4)
                choiceViews[3] = (ChoiceView) itemView.findViewById(R.id.choiceD);

            // Only the three-option layout turns on the bottom bar of every option.
            if (choiceCount == 3) {
                for (int i = 0; i < choiceCount; i++)
                    choiceViews[i].setBottomBarVisible(true);
            }
        }
        loadChoiceImages(post, fragment.getContextHolder());

        renderCategory(post, fragment);
        bindImageTouch(post, fragment);

        // Liking inside a choice post does not play the heart animation.
        animateLike = false; //do not animate likes contained inside choice posts

    }


    /**
     * Any count other than 2 or 3 falls through to the four-option layout.
     */
    private void inflateChoices() {
        ((ViewGroup) itemView.findViewById(R.id.image_choice_layout)).removeAllViews();

        if (choiceCount == 2) {
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.partial_choice_two_elemens, ((ViewGroup) itemView.findViewById(R.id.image_choice_layout)));
        } else if (choiceCount == 3) {
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.partial_choice_three_elemens, ((ViewGroup) itemView.findViewById(R.id.image_choice_layout)));
        } else {
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.partial_choice_four_elemens, ((ViewGroup) itemView.findViewById(R.id.image_choice_layout)));
        }

    }

    /**
     * Each option loads at half the screen width, or a third when there are three options; 1080 px
     * gives 540 or 360. The post id stored as the view tag skips reloading when the same post is
     * bound again.
     */
    private void loadChoiceImages(Post post, WeakContextHolder host) {
        DisplayMetrics metrics = itemView.getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        if (choiceCount != 3)
            w = w / 2;
        else
            w = w / 3;

        for (int i = 0; i < choiceCount; i++) {

            if( choiceViews[i].getTag() == null
                    || !choiceViews[i].getTag().equals(post.getId())) {
                choiceViews[i].setTag(post.getId());
                choiceViews[i].setImage(post.getImages().get(i), w, host);
            }
        }
    }

    private void renderCategory(final Post post, final FullPostFragment fragment) {
        // Results appear once the vote is confirmed, or when the post says results are shown; the
        // option matching post.getVote() is marked.
        boolean showResults = post.isVoteConfirmed() || post.isResultsShown();


        for (int i = 0; i < choiceCount; i++) {
            choiceViews[i].setOptionLabel(i);

            final int optionIndex = i;
            choiceViews[i].getHeader().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation shows only before the vote is confirmed, but the fragment
                    // is notified on every tap.
                    if( !post.isVoteConfirmed())
                        choiceViews[optionIndex].showConfirmation();
                    fragment.onChoiceImage(-1, optionIndex);
                }
            });

            if (showResults) {
                choiceViews[i].setResult(post.getVoteResults().getVotes(i), post.getVoteResults().getTotalVotes());
                choiceViews[i].setVote(post.getVote() == i);
            }
        }

    }

    private void bindImageTouch(final Post post, final FullPostFragment fragment) {
        for (int i = 0; i < choiceCount; i++) {
            final int optionIndex = i;
            choiceViews[i].setImageTouchListener(new View.OnTouchListener() {
                // A double tap votes just like a header tap. A single tap, confirmed only once no
                // double tap follows, opens the zoomed image.
                final GestureDetector detector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (fragment != null) {
                            if( !post.isVoteConfirmed())
                                choiceViews[optionIndex].showConfirmation();
                            fragment.onChoiceImage(-1, optionIndex);
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (fragment != null)
                            fragment.showZoomedImage(post.getImages().get(optionIndex), post.getUser().getNick());
                        return true;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns true to consume every touch so the detector receives the whole
                    // gesture.
                    detector.onTouchEvent(event);
                    return true;
                }
            });
        }
    }
}

/*
 * Binds one comment row in a full-post view and sends every user action to the FullPostFragment:
 * mention, like, reply, options, photo zoom and reloading likes. Replies are indented, and
 * top-level comments with answers get extra bottom space, through layout params and the visibility
 * of spacer views. Liking is a two-step exchange. likeComment swaps the like icon for a spinner
 * and hands this holder to the fragment, which later calls setLikeState to remove the spinner and
 * set the final icon.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Comment;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.ui.custom_views.RatioImageView;
import net.norderio.androidapps.ui.fragments.FullPostFragment;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    public CommentViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Comment comment, final FullPostFragment listener){
        ImageLoader.loadAvatarInFragment(comment.getAuthor().getImage(), listener, (ImageView) itemView.findViewById(R.id.user_image));

        ((TextView) itemView.findViewById(R.id.username)).setText("@" + comment.getAuthor().getNick());

        // The avatar and the nick both trigger the same mention action with the author's nick.
        itemView.findViewById(R.id.user_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMentionClick(comment.getAuthor().getNick());
            }
        });

        itemView.findViewById(R.id.username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMentionClick(comment.getAuthor().getNick());
            }
        });

        ((TextView) itemView.findViewById(R.id.date)).setText(UiHelper.timeAgo(comment.getDate()));
        ((TextView) itemView.findViewById(R.id.likes)).setText(itemView.getResources().getString(R.string.comment_likes, comment.getLikes()));

        // The like count reacts to taps only when there is at least one like. At zero the listener
        // is cleared so that a recycled row does not keep an old one.
        if(comment.getLikes() > 0)
            itemView.findViewById(R.id.likes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.reloadComment(comment.getId());
                }
            });
        else
            itemView.findViewById(R.id.likes).setOnClickListener(null);

        ((ImageView) itemView.findViewById(R.id.like_button_image)).setImageResource(comment.isLiked() ? R.drawable.icon_like_full : R.drawable.icon_like_empty);
        // The button always goes through likeComment, which ignores taps while a request for this
        // row is pending.
        itemView.findViewById(R.id.like_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeComment(comment, listener);
            }
        });

        // Indent for reply rows: the left-space width minus one density-scaled pixel. For example,
        // a 40 px dimension at density 2 gives 38 px.
        int margin = (int) (itemView.getResources().getDimension(R.dimen.answer_left_space_width) - 1 * AppApplication.getDensity());
        RelativeLayout.LayoutParams bottomSeparatorParams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.bottom_separator).getLayoutParams();
        RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.main_layout).getLayoutParams();

        // Replies hide the answers rectangle and show the left spacer. The last reply also gets
        // the bottom spacer and an extra bottom margin to close the thread, while earlier replies
        // keep an indented separator.
        if(comment.hasParent()){
            itemView.findViewById(R.id.rectangle_answers_parent).setVisibility(View.GONE);
            itemView.findViewById(R.id.answer_left_space).setVisibility(View.VISIBLE);
            mainLayoutParams.setMargins(0, 0, 0, 0);
            LinearLayout.LayoutParams leftSpaceParams = (LinearLayout.LayoutParams) itemView.findViewById(R.id.answer_left_space).getLayoutParams();
            if(comment.isLastAnswer()){
                itemView.findViewById(R.id.answer_bottom_space).setVisibility(View.VISIBLE);

                bottomSeparatorParams.setMargins(0, 0, 0, 0);
                leftSpaceParams.setMargins(margin, 0, 0, (int) (itemView.getResources().getDimension(R.dimen.last_answer_bottom_space)));
            } else {
                itemView.findViewById(R.id.answer_bottom_space).setVisibility(View.GONE);

                bottomSeparatorParams.setMargins(margin, 0, 0, 0);
                leftSpaceParams.setMargins(margin, 0, 0, 0);
            }
            itemView.findViewById(R.id.answer_left_space).setLayoutParams(leftSpaceParams);
        }else{
            // A top-level comment with answers gets an indented separator and space reserved below
            // it for the answers rectangle. Without answers, all margins return to 0 so that
            // recycled rows lose any earlier spacing.
            itemView.findViewById(R.id.answer_left_space).setVisibility(View.GONE);
            itemView.findViewById(R.id.answer_bottom_space).setVisibility(View.GONE);
            if(comment.getAnswers().size() != 0){
                // update margings
                bottomSeparatorParams.setMargins(margin, 0, 0, 0);
                mainLayoutParams.setMargins(0, 0, 0, (int) (itemView.getResources().getDimension(R.dimen.rectangle_answers_parent_height)));
                itemView.findViewById(R.id.rectangle_answers_parent).setVisibility(View.VISIBLE);
            }else{
                bottomSeparatorParams.setMargins(0, 0, 0, 0);
                mainLayoutParams.setMargins(0, 0, 0, 0);
                itemView.findViewById(R.id.rectangle_answers_parent).setVisibility(View.GONE);
            }
            itemView.findViewById(R.id.main_layout).setLayoutParams(mainLayoutParams);
            itemView.findViewById(R.id.bottom_separator).setLayoutParams(bottomSeparatorParams);
        }

        itemView.findViewById(R.id.answer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showReplyTo(comment);
            }
        });

        // All touch events are consumed and passed to a gesture detector. A double tap likes the
        // comment only if it is not already liked, and a long press opens the comment options.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            private final GestureDetector mDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!comment.isLiked())
                        likeComment(comment, listener);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    listener.showCommentOptions(comment.getId());
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);

                return true;
            }
        });
        UiHelper.makeLinksClickable((TextView) itemView.findViewById(R.id.content), listener);
        ((TextView) itemView.findViewById(R.id.content)).setText(comment.getText());

        // A row without a photo hides the photo view so that a recycled row does not show an
        // earlier image.
        if(comment.getImage() != null){
            itemView.findViewById(R.id.comment_photo).setVisibility(View.VISIBLE);

            Image image = comment.getImage();
            // The ratio is height over width. Values below 1 are used as they are and taller
            // images are clamped to 1. An 800x600 image gives 0.75, while a 600x900 image gives
            // 1.5 and is shown square.
            float ratio = ((float) image.getHeight()) / image.getWidth();
            if(ratio < 1)
                ((RatioImageView) itemView.findViewById(R.id.comment_photo)).setRatio(ratio);
            else
                ((RatioImageView) itemView.findViewById(R.id.comment_photo)).setRatio(1);

            ImageLoader.loadImageInFragment(image, listener, (ImageView) itemView.findViewById(R.id.comment_photo));

            itemView.findViewById(R.id.comment_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showZoomedImage(comment.getImage(), comment.getAuthor().getNick());
                }
            });
        }else{
            // hide image if existent
            itemView.findViewById(R.id.comment_photo).setVisibility(View.GONE);
        }
    }

    /**
     * Called back when a like request ends. Removing the loading view is what lets likeComment run
     * again, because its guard checks for that view.
     */
    public void setLikeState(int position){
        // remove loading
        ((FrameLayout) itemView.findViewById(R.id.like_button)).removeView(itemView.findViewById(R.id.loading));

        // 0 = no change, 2 = liked, any other value = not liked
        if(position != 0)
            ((ImageView) itemView.findViewById(R.id.like_button_image)).setImageResource(position == 2 ? R.drawable.icon_like_full : R.drawable.icon_like_empty);

        // reenable image view
        itemView.findViewById(R.id.like_button_image).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the like icon and puts a full-size spinner in its place. This holder is passed to
     * likeComment, and setLikeState is what undoes the spinner.
     */
    private void likeComment(Comment comment, FullPostFragment mListener){
        // a like request is already pending for this row
        if(itemView.findViewById(R.id.loading) != null)
            return;

        // hide image
        itemView.findViewById(R.id.like_button_image).setVisibility(View.GONE);

        // add loading view
        ProgressBar loading = new ProgressBar(itemView.getContext());
        // The R.id.loading id lets both the pending-request guard and setLikeState find this
        // spinner later.
        loading.setId(R.id.loading);
        // MATCH_PARENT makes the spinner fill the like_button frame in place of the hidden icon.
        loading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((FrameLayout) itemView.findViewById(R.id.like_button)).addView(loading);

        // When there is no fragment, the spinner stays in place and the problem is only logged.
        if(mListener != null)
            mListener.likeComment(comment.getId(), CommentViewHolder.this);
        else
            CrashReporter.logMessage(Log.ERROR, "CommentViewHolder like, mListener == null");
    }
}

/*
 * Shared binding for post items in the feed list: bindListPost adjusts column padding, runs the
 * common post binding, limits the text to four lines and routes taps to the
 * FeedAdapter.FeedListener by post id. bindUser adds a gesture detector on the image so double
 * taps like the post and single taps open it. Subclasses implement bindPost and call these helpers
 * from it, as VideoListPostHolder calls bindListPost. The boolean passed to onPositionClicked is
 * true only for taps on the comments area.
 */
package net.norderio.androidapps.ui.holders;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.adapters.FeedAdapter;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.util.CrashReporter;

/**
 * Base ViewHolder for a post RecyclerView list item.
 */
public abstract class AbstractListPostHolder extends AbstractPostHolder {

    AbstractListPostHolder(View itemView) {
        super(itemView);
    }

    /**
     * highlight is forwarded to the base bindPost; position is used only to pick the column side.
     */
    protected void bindListPost(final Post post, final FeedAdapter.FeedListener listener, int highlight, int position) {
        // With two columns, even positions get right padding and odd ones left padding, leaving
        // one postMargin gap between the columns; e.g. position 4 pads right, position 5 pads
        // left. Other column counts leave the padding untouched.
        if (itemView.getResources().getInteger(R.integer.numberColumns) == 2){
            if (position % 2 == 0){
                itemView.findViewById(R.id.root_adapter_post).setPadding(0, 0,
                        itemView.getResources().getDimensionPixelSize(R.dimen.postMargin), 0);
            }else{
                itemView.findViewById(R.id.root_adapter_post).setPadding(
                        itemView.getResources().getDimensionPixelSize(R.dimen.postMargin), 0, 0, 0);
            }

        }
        super.bindPost(post, listener, highlight);
        ((TextView) itemView.findViewById(R.id.content)).setMaxLines(4);
        itemView.findViewById(R.id.comments_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositionClicked(post.getId(), true);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is reported instead of throwing, and the tap is dropped.
                if (listener != null){
                    listener.onPositionClicked(post.getId(), false);
                }else{
                    CrashReporter.logMessage(Log.ERROR, "AbstractListPostHolder contentClick, listener == null");
                }
            }
        });

        // The full-post binding hides this separator, so it is set explicitly here.
        itemView.findViewById(R.id.bottom_separator).setVisibility(View.VISIBLE);

    }

    protected void bindUser(final Post post, final FeedAdapter.FeedListener listener) {

        // The touch listener consumes every event on the image frame, so taps there are handled by
        // the detector rather than by the item's click listener; onSingleTapConfirmed fires only
        // once a double tap has been ruled out.
        itemView.findViewById(R.id.image_frame_layout).setOnTouchListener(new View.OnTouchListener() {

            private final GestureDetector gestureDetector = new GestureDetector(itemView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // Liking happens only when the post is not already liked, so a double
                            // tap never toggles a like off.
                            if (!post.isLiked()){
                                if (listener != null){
                                    listener.onLikeHolder(post.getId(), AbstractListPostHolder.this);
                                }else{
                                    CrashReporter.logMessage(Log.ERROR, "AbstractListPostHolder doubleTap, listener == null");
                                }
                            }
                            return true;
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {

                            if (listener != null){
                                listener.onPositionClicked(post.getId(), false);
                            }else{
                                CrashReporter.logMessage(Log.ERROR, "AbstractListPostHolder singleTap, listener == null");
                            }

                            return true;
                        }

                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Implementations decide what the third argument means; VideoListPostHolder treats it as the
     * adapter position.
     */
    abstract public void bindPost(final Post post, final FeedAdapter.FeedListener listener, int highlightIndex);
}

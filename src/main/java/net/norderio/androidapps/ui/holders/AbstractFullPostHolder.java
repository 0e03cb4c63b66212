/*
 * Adds the full-post screen's behaviour on top of the shared post binding: after the base bindPost
 * fills the common views, it shows or hides the category row, wires the comments area and the
 * verified badge, and hides the bottom separator. setupImageTouch is a helper subclasses can call
 * to turn a double tap on the image into a like through the FullPostFragment. Every action is
 * forwarded to the fragment passed in, and the holder keeps no state of its own besides its item
 * view. Concrete subclasses implement bind(Post, FullPostFragment).
 */
package net.norderio.androidapps.ui.holders;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.definition.Item;
import net.norderio.androidapps.definition.PostType;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.custom_views.TextViewTTF;
import net.norderio.androidapps.ui.fragments.FullPostFragment;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.ImageLoader;

/**
 * Base ViewHolder for a post shown in full.
 */
public abstract class AbstractFullPostHolder extends AbstractPostHolder {

    AbstractFullPostHolder(View itemView) {
        super(itemView);
    }

    /**
     * Binds the shared post views first, then layers the full-screen parts on top; every listener
     * closes over this call's post and fragment, so rebinding replaces them.
     */
    public void bindPost(final Post post, final FullPostFragment fragment, int highlightIndex) {

        super.bindPost(post, fragment, highlightIndex);
        renderCategory(post, fragment);

        itemView.findViewById(R.id.comments_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the comments area do nothing for a logged-out user; only a logged-in
                // user is sent to fragment.openComments().
                if (UserDataSource.isLoggedIn()) {
                    fragment.openComments();
                }
            }
        });

        // Set explicitly in both directions: the list binding makes this separator VISIBLE, the
        // full binding makes it GONE.
        itemView.findViewById(R.id.bottom_separator).setVisibility(View.GONE);

        // Badge visibility is set both ways, so it always reflects this post's user rather than a
        // previously bound one.
        itemView.findViewById(R.id.verified_icon).setVisibility(post.getUser().hasBadge() ? View.VISIBLE : View.GONE);

    }

    /**
     * Double tapping the image frame likes the post through fragment.onLikeHolder with this
     * holder; an already liked post or a null fragment is ignored, so a double tap never unlikes.
     */
    protected void setupImageTouch(final Post post, final FullPostFragment fragment) {

        itemView.findViewById(R.id.image_frame_layout).setOnTouchListener(new View.OnTouchListener() {

            private final GestureDetector gestureDetector = new GestureDetector(itemView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            if (fragment != null && !post.isLiked()) {
                                fragment.onLikeHolder(0, AbstractFullPostHolder.this);
                            }
                            return true;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch on the image frame, including the first down
                // event of a gesture, which GestureDetector has to receive to recognise a double
                // tap.
                return true;
            }
        });
        
    }

    private void renderCategory(final Post post, final FullPostFragment fragment) {

        // A category id of -1 is taken as no category, and the three category views are hidden.
        if (post.getCategoryId() != -1) {

            Item c = LocalDataStore.getCategory(itemView.getContext(), post.getCategoryId());
            PostType postType = LocalDataStore.getPostType(itemView.getContext(), post.getPostTypeId());

            // If either lookup fails the problem is reported and the method returns without
            // touching the category views, so they keep whatever visibility they already had.
            if (c == null) {
                CrashReporter.logException(new Throwable("AbstractFullPostHolder renderCategory(): category == null"));
                return;
            }

            if (postType == null) {
                CrashReporter.logException(new Throwable("AbstractFullPostHolder renderCategory(): postType == null"));
                return;
            }

            if (!c.getName().equals(postType.getName())) {  // avoid duplicits with the category tag

                // The three views are shown together; the name, image and click target all come
                // from the looked-up category, and tapping the name calls fragment.goToCategory
                // with the post's category id.
                itemView.findViewById(R.id.category_label).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.category).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.category_image).setVisibility(View.VISIBLE);

                ((TextViewTTF) itemView.findViewById(R.id.category)).setText(c.getName());
                ImageLoader.loadImage(c.getImage(), fragment.getContextHolder(),
                        (ImageView) itemView.findViewById(R.id.category_image));

                itemView.findViewById(R.id.category).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.goToCategory(post.getCategoryId());
                    }
                });

            }

        } else {

            itemView.findViewById(R.id.category_label).setVisibility(View.GONE);
            itemView.findViewById(R.id.category).setVisibility(View.GONE);
            itemView.findViewById(R.id.category_image).setVisibility(View.GONE);

        }

    }

    abstract public void bind(final Post post, final FullPostFragment fragment);

}

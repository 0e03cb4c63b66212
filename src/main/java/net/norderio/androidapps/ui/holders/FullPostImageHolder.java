/*
 * Binds the full-post view for a post shown as a single image. bind runs the shared post binding,
 * then touch setup, then sizes and loads the first image. Subclasses reuse bindSingleImage for
 * their one-image case.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v4.app.Fragment;
import android.view.View;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.custom_views.RatioImageView;
import net.norderio.androidapps.ui.fragments.FullPostFragment;
import net.norderio.androidapps.util.ImageLoader;

public class FullPostImageHolder extends AbstractFullPostHolder {
    public FullPostImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Post post, final FullPostFragment fragment) {
        bindPost(post, fragment, 0);

        setupImageTouch(post, fragment);

        bindSingleImage(post, fragment);
        animateLike = true;
    }

    /**
     * Reads only the post's first image, so the post must have at least one. The loading view is
     * made visible here and passed to ImageLoader together with the target view.
     */
    void bindSingleImage(Post post, Fragment fragment) {
        final RatioImageView image = (RatioImageView) itemView.findViewById(R.id.img_alone);
        itemView.findViewById(R.id.loading).setVisibility(View.VISIBLE);

        // set single image height, capped at 60% of the screen height
        int imageWidth = post.getImages().get(0).getWidth();
        int imageHeight = post.getImages().get(0).getHeight();

        int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;

        // This is the height in pixels the image needs at full screen width. On a 1080x1920
        // screen, an 800x600 image gives 1080*0.75 = 810, which is under the 1152 cap. A 600x1200
        // image gives 2160 and is cut to 1152.
        float ratio = screenWidth * ((float) imageHeight / imageWidth);
        if (ratio > screenHeight * 0.6f)
            ratio = screenHeight * 0.6f;

        image.clearRatio();
        image.getLayoutParams().height = (int) ratio;


        ImageLoader.loadImageInFragmentWithView(post.getImages().get(0), fragment, image, itemView.findViewById(R.id.loading));
    }

}

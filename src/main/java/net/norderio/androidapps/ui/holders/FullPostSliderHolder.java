/*
 * Binds the full-post view for a post that may hold several images. With more than one image it
 * fills a swipeable SliderLayout sized for the tallest image; with one it falls back to
 * bindSingleImage. Rows are recycled, so each bind clears the old slides and sets the visibility
 * of both the slider and the single image view.
 */
package net.norderio.androidapps.ui.holders;

import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.FullPostFragment;

public class FullPostSliderHolder extends FullPostImageHolder {
    public FullPostSliderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Post post, final FullPostFragment fragment) {
        bindPost(post, fragment, 0);

        setupImageTouch(post, fragment);

        renderCategory(post, fragment);
        animateLike = true;
    }

    private void renderCategory(final Post post, final FullPostFragment fragment) {
        // The slider path shows no loading view. The single-image path turns it back on inside
        // bindSingleImage.
        itemView.findViewById(R.id.loading).setVisibility(View.GONE);

        final SliderLayout slider = (SliderLayout) itemView.findViewById(R.id.slider);
        // Clears the slides left from a post this recycled holder showed earlier. Without this,
        // the new slides would be appended after the old ones.
        slider.removeAllSliders();

        final ImageView image = (ImageView) itemView.findViewById(R.id.img_alone);
        itemView.findViewById(R.id.image_frame_layout).setVisibility(View.VISIBLE);
        
        if (post.getImages().size()> 1) {
            slider.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);

            int imageWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int imageHeight = (int) (itemView.getResources().getDisplayMetrics().heightPixels * 0.6f);
            // Keeps the tallest height-to-width ratio so the slider is tall enough for every
            // image. Images of 1000x500 (0.5) and 500x1000 (2.0) give 2.0, so 1080*2.0 = 2160,
            // which the 60% cap on a 1920 screen cuts to 1152.
            float[] ratios = new float[post.getImages().size()];
            float maxRatio = 0;
            for (int i=0; i<post.getImages().size(); i++) {
                ratios[i] = (float) post.getImages().get(i).getHeight() / post.getImages().get(i).getWidth();
                if (ratios[i] > maxRatio) maxRatio = ratios[i];
            }
            float ratio = imageWidth * maxRatio;
            if (ratio > imageHeight) ratio = imageHeight;

            slider.getLayoutParams().height = (int) ratio;
            itemView.findViewById(R.id.img_circle).getLayoutParams().height = (int) ratio;
            itemView.findViewById(R.id.img_heart).getLayoutParams().height = (int) ratio;

            for (int i=0; i<post.getImages().size(); i++) {
                DefaultSliderView dsv = new DefaultSliderView(itemView.getContext());
                // CenterInside shows each image whole, without cropping, inside the shared slider
                // height.
                dsv.setScaleType(DefaultSliderView.ScaleType.CenterInside);
                dsv.image(post.getImages().get(i).getUrl());

                dsv.setOnSliderClickListener(new DefaultSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(DefaultSliderView slider) {

                    }

                    @Override
                    public void onSliderDoubleClick(DefaultSliderView slider) {
                        // A double tap likes the post through the fragment only when it is not
                        // liked yet, so repeated double taps do not send the like again. A single
                        // tap does nothing.
                        if (fragment != null && !post.isLiked()) {
                            fragment.onLikeHolder(0, FullPostSliderHolder.this);
                        }
                    }
                });
                slider.addSlider(dsv);
            }
            slider.setCurrentPosition(0);
        } else {
            // Show just one image
            slider.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);

            // Sizes and loads the first image, and makes the loading view visible again after it
            // was hidden above.
            bindSingleImage(post, fragment);

        }
    }
}

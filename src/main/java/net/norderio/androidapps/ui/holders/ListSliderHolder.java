/*
 * Binds a feed row for a post that may hold several images. With more than one, it fills a
 * SliderLayout whose slides report taps and double taps to the FeedListener; with one, it falls
 * back to bindImage. Rows are recycled, so each bind clears old slides and resets the overlay
 * heights that the slider branch changes.
 */
package net.norderio.androidapps.ui.holders;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.adapters.FeedAdapter.FeedListener;
import net.norderio.androidapps.util.CrashReporter;

public class ListSliderHolder extends ListImageHolder {
    /**
     * Height of img_circle, read from the inflated layout in the constructor before any bind can
     * change it. The single-image branch restores both img_circle and img_heart to this value.
     */
    private final int overlayHeight;

    public ListSliderHolder(View itemView) {
        super(itemView);
        overlayHeight = itemView.findViewById(R.id.img_circle).getLayoutParams().height;
    }

    @Override
    public void bindPost(final Post post, final FeedListener listener, int updateType) {
        bindListPost(post, listener, 0, updateType);
        bindUser(post, listener);
        bindPostType(post, listener);
        animateLike = true;
    }

    private void bindPostType(final Post post, final FeedListener listener) {
        // The slides load their own images, so the shared loading view is hidden. bindImage shows
        // it again when there is a single image.
        itemView.findViewById(R.id.loading).setVisibility(View.GONE);

        final SliderLayout slider = (SliderLayout) itemView.findViewById(R.id.slider);
        // Drops the slides from the post this recycled row showed earlier.
        slider.removeAllSliders();

        final ImageView image = (ImageView) itemView.findViewById(R.id.img_alone);
        itemView.findViewById(R.id.image_frame_layout).setVisibility(View.VISIBLE);

        if (post.getImages().size()> 1) {
            slider.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);

            // The slider height depends only on screen width, not on the images. A screen 1080
            // pixels wide gives 810.
            int imageHeight = (int) (itemView.getResources().getDisplayMetrics().widthPixels * 0.75);
            slider.getLayoutParams().height = imageHeight;
            itemView.findViewById(R.id.img_circle).getLayoutParams().height = imageHeight;
            itemView.findViewById(R.id.img_heart).getLayoutParams().height = imageHeight;

            for (int i=0; i<post.getImages().size(); i++) {
                DefaultSliderView dsv = new DefaultSliderView(itemView.getContext());
                // Slides use the full-size URL and show error_img if loading fails.
                dsv.image(post.getImages().get(i).getFullUrl());
                dsv.error(R.drawable.error_img);

                dsv.setOnSliderClickListener(new DefaultSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(DefaultSliderView slider) {
                        // A tap reports the post id with false to the listener. A null listener is
                        // logged through CrashReporter instead.
                        if (listener != null) {
                            listener.onPositionClicked(post.getId(), false);
                        } else {
                            CrashReporter.logMessage(Log.ERROR, "MultiPictureListPostHolder click, listener == null");
                        }
                    }

                    @Override
                    public void onSliderDoubleClick(DefaultSliderView slider) {
                        if (listener != null) {
                            // A double tap sends a like, with the post id and this holder, only
                            // for a post not yet liked.
                            if (!post.isLiked()) {
                                listener.onLikeHolder(post.getId(), ListSliderHolder.this);
                            }
                        } else {
                            CrashReporter.logMessage(Log.ERROR, "MultiPictureListPostHolder doubleClick, listener == null");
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
            // The overlays lose any slider height that a previous post gave this row.
            itemView.findViewById(R.id.img_circle).getLayoutParams().height = overlayHeight;
            itemView.findViewById(R.id.img_heart).getLayoutParams().height = overlayHeight;

            bindImage(post, listener.getContextHolder());
        }
    }
}

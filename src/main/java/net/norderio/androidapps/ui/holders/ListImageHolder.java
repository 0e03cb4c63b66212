/*
 * Binds a feed row that shows a post's first image. bindPost runs the shared list binding, then
 * the user binding, then bindImage. ListSliderHolder and ListWideImageHolder reuse bindImage.
 */
package net.norderio.androidapps.ui.holders;

import android.view.View;
import android.widget.ImageView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.adapters.FeedAdapter.FeedListener;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.WeakContextHolder;

public class ListImageHolder extends AbstractListPostHolder {
    public ListImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindPost(final Post post, final FeedListener listener, int updateType) {
        bindListPost(post, listener, 0, updateType);

        bindUser(post, listener);
        bindImage(post, listener.getContextHolder());
        animateLike = true;
    }

    /**
     * Needs a post with at least one image. The loading view is shown first, then handed to
     * ImageLoader with the target view and the listener's context holder.
     */
    void bindImage(Post post, WeakContextHolder contextHolder) {
        final ImageView image = (ImageView) itemView.findViewById(R.id.img_alone);
        itemView.findViewById(R.id.loading).setVisibility(View.VISIBLE);

        ImageLoader.loadImageWithPlaceholderView(post.getImages().get(0), contextHolder, image, itemView.findViewById(R.id.loading));
    }
}

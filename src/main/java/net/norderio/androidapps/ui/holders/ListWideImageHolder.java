/*
 * Binds a feed row with the post's first image the same way ListImageHolder does, except that it
 * passes 2 instead of 0 as the third argument of bindListPost.
 */
package net.norderio.androidapps.ui.holders;

import android.view.View;

import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.adapters.FeedAdapter.FeedListener;

public class ListWideImageHolder extends ListImageHolder {
    public ListWideImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindPost(final Post post, final FeedListener listener, int updateType) {
        bindListPost(post, listener, 2, updateType);

        bindUser(post, listener);
        bindImage(post, listener.getContextHolder());
        animateLike = true;
    }
}

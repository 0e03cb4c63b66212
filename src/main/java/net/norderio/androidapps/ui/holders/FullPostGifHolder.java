/*
 * Binds a full-post row that shows one image. It runs the same steps in the same order as
 * FullPostImageHolder, but passes 1 instead of 0 as the last argument of bindPost.
 */
package net.norderio.androidapps.ui.holders;

import android.view.View;

import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.FullPostFragment;

public class FullPostGifHolder extends FullPostImageHolder {
    public FullPostGifHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Post post, final FullPostFragment fragment) {
        bindPost(post, fragment, 1);

        setupImageTouch(post, fragment);

        bindSingleImage(post, fragment);
        animateLike = true;
    }
}

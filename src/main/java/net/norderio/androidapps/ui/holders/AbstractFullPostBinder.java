package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;

import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.FullPostFragment;

abstract public class AbstractFullPostBinder extends RecyclerView.ViewHolder{

    protected AbstractFullPostBinder() {
        super(null);
    }

    /**
     * Contract for filling a full-post holder from a post and the fragment that shows it.
     */
    abstract public void bind(Post post, FullPostFragment fragment);

}

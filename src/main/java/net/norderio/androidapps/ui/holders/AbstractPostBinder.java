package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;

import net.norderio.androidapps.definition.Post;

abstract public class AbstractPostBinder extends RecyclerView.ViewHolder{

    protected AbstractPostBinder() {
        super(null);
    }

    /**
     * Contract for filling this holder's views from a post.
     */
    abstract public void bind(Post post);

}

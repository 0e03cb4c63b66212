/*
 * Base RecyclerView holder for views that are filled from a Post together with a FullPostFragment;
 * subclasses implement bind to populate itemView from both.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.FullPostFragment;

abstract public class AbstractFullPostBinder extends RecyclerView.ViewHolder{

    protected AbstractFullPostBinder(View itemView) {
        super(itemView);
    }

    abstract public void bind(Post post, FullPostFragment fragment);

}

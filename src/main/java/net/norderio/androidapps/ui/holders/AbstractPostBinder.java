/*
 * Base RecyclerView holder whose subclasses fill their item view from a Post alone through bind,
 * with no fragment or listener passed.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.norderio.androidapps.definition.Post;

abstract public class AbstractPostBinder extends RecyclerView.ViewHolder{

    protected AbstractPostBinder(View itemView) {
        super(itemView);
    }

    abstract public void bind(Post post);

}

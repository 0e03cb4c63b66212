/*
 * Binds the header post of a discover list: it shows the post's title and first image, and a tap
 * on the image opens the post through the PostsFragment.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.PostsFragment;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.ImageLoader;

public class DiscoverHeaderViewHolder extends RecyclerView.ViewHolder {

    public DiscoverHeaderViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Post post, final PostsFragment listener){
        ((TextView) itemView.findViewById(R.id.post_title)).setText(post.getTitle());
        itemView.findViewById(R.id.post_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing fragment is reported to CrashReporter instead of causing a crash.
                if (listener != null)
                    listener.openPost(post.getId());
                else
                    CrashReporter.logMessage(Log.ERROR, "DiscoverHeaderViewHolder postClick, listener == null");
            }
        });
        // Only the first image is shown, so the post needs at least one image.
        ImageLoader.loadImageInFragment(post.getImages().get(0), listener, (ImageView) itemView.findViewById(R.id.post_img));
    }
}

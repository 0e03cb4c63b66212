/*
 * Shows a profile's posts in cells inflated from adapter_profile_post. Each cell has the post's
 * first image, the image of its post type looked up in LocalDataStore, and a play icon for type 5
 * posts. Tapping a cell passes the post id to PostsFragment2.loadPosts, and stable ids come from
 * the post ids.
 */
package net.norderio.androidapps.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.PostsFragment2;
import net.norderio.androidapps.util.ImageLoader;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.PostViewHolder> {

    private final ArrayList<Post> posts = new ArrayList<>();
    private final PostsFragment2 fragment;

    public PostsAdapter(PostsFragment2 fragment) {
        this.fragment = fragment;

        // Stable ids let RecyclerView match cells to posts across data changes, so getItemId must
        // give each post in the list a distinct id.
        setHasStableIds(true);
    }

    /**
     * Returns the backing list itself; callers fill it and then notify the adapter.
     */
    public ArrayList<Post> getPosts() {
        return posts;
    }

    @Override
    public long getItemId(int position) {
        return posts.get(position).getId();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_profile_post, viewGroup, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        holder.bindPost(posts.get(position));
    }

    @Override
    public int getItemCount() {
        return posts== null ? 0 : posts.size();
    }


    protected class PostViewHolder extends RecyclerView.ViewHolder {
        /**
         * The play icon this holder added, if any, so rebinding a recycled holder adds at most one
         * and can remove it again.
         */
        private ImageView playIcon;

        public PostViewHolder(View v) {
            super(v);
        }

        public void bindPost(final Post post) {
            // Set on each bind because the listener captures the bound post.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    fragment.loadPosts(post.getId());
                }
            });

            // Reads the first image, so every post bound here needs at least one.
            ImageLoader.loadImageInFragment(post.getImages().get(0), fragment, (ImageView) itemView.findViewById(R.id.post_image));

            ImageLoader.loadImageInFragment(LocalDataStore.getPostType(itemView.getContext(), post.getPostTypeId()).getImage(), fragment, (ImageView) itemView.findViewById(R.id.post_type_image));

            // View type 5 shows a play icon over the image.
            if (post.getType() == 5) {
                if (playIcon == null) {
                    playIcon = new ImageView(itemView.getContext());
                    playIcon.setImageResource(R.drawable.icon_play);
                    float density = AppApplication.getDensity();
                    // A 32 dp square with 8 dp top and right margins, pinned to the top-right
                    // corner: at density 3 that is 96 px with 24 px margins.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (32 * density), (int) (32 * density));
                    params.setMargins(0, (int)(8 * density), (int)(8 * density), 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    playIcon.setLayoutParams(params);

                    ((RelativeLayout)itemView.findViewById(R.id.post_layout)).addView(playIcon);
                }
            } else {
                ((RelativeLayout)itemView.findViewById(R.id.post_layout)).removeView(playIcon);
                playIcon = null;
            }
        }
    }
}

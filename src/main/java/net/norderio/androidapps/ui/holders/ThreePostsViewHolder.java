/*
 * Binds a row of three post tiles for a PostsFragment list, each showing its post's first image
 * and opening that post on tap. Each tile also handles an overlaid play icon. The three playIcon
 * fields keep that icon per tile across binds, so a recycled holder adds it only once and removes
 * it when the tile's new post has another type.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.PostsFragment;
import net.norderio.androidapps.util.ImageLoader;

public class ThreePostsViewHolder extends RecyclerView.ViewHolder {

    /**
     * The icon attached to the matching tile, or null when that tile has none. A non-null value
     * means the view is already in the layout.
     */
    private ImageView playIcon1;
    private ImageView playIcon2;
    private ImageView playIcon3;

    public ThreePostsViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final Post post1, final Post post2, final Post post3, final PostsFragment listener){

        // The listener is replaced on every bind, so a tap opens the post the tile currently
        // shows.
        itemView.findViewById(R.id.post1_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openPost(post1.getId());
            }
        });
        // Only the first image is loaded, so each post needs at least one image.
        ImageLoader.loadImageInFragment(post1.getImages().get(0), listener, (ImageView) itemView.findViewById(R.id.post1_image));
        // posts of type 5 get a play icon
        if(post1.getType() == 5){
            // Checking the field first keeps a rebind of a type 5 post from stacking a second
            // icon.
            if(playIcon1 == null){
                playIcon1 = new ImageView(itemView.getContext());
                playIcon1.setImageResource(R.drawable.icon_play);

                // The icon is 32 by 32 units with 8 units above and to the right, scaled by screen
                // density. At density 2 that is 64 px with 16 px margins.
                float density = AppApplication.getDensity();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (32*density), (int) (32*density));
                params.setMargins(0, (int) (8*density), (int) (8*density), 0);
                params.gravity = Gravity.TOP | Gravity.RIGHT;

                playIcon1.setLayoutParams(params);

                ((FrameLayout) itemView.findViewById(R.id.post1_layout)).addView(playIcon1);
            }
        }else{
            ((FrameLayout) itemView.findViewById(R.id.post1_layout)).removeView(playIcon1);
            // Clearing the field after removal lets a later type 5 post add a fresh icon.
            playIcon1 = null;
        }

        itemView.findViewById(R.id.post2_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openPost(post2.getId());
            }
        });
        ImageLoader.loadImageInFragment(post2.getImages().get(0), listener, (ImageView) itemView.findViewById(R.id.post2_image));
        // Same icon handling as the first tile, applied to the second.
        if(post2.getType() == 5){
            if(playIcon2 == null){
                playIcon2 = new ImageView(itemView.getContext());
                playIcon2.setImageResource(R.drawable.icon_play);

                float density = AppApplication.getDensity();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (32*density), (int) (32*density));
                params.setMargins(0, (int) (8*density), (int) (8*density), 0);
                params.gravity = Gravity.TOP | Gravity.RIGHT;

                playIcon2.setLayoutParams(params);

                ((FrameLayout)itemView.findViewById(R.id.post2_layout)).addView(playIcon2);
            }
        }else{
            ((FrameLayout) itemView.findViewById(R.id.post2_layout)).removeView(playIcon2);
            playIcon2 = null;
        }

        itemView.findViewById(R.id.post3_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openPost(post3.getId());
            }
        });
        ImageLoader.loadImageInFragment(post3.getImages().get(0), listener, (ImageView) itemView.findViewById(R.id.post3_image));
        // Same icon handling again, for the third tile.
        if(post3.getType() == 5){
            if(playIcon3 == null){
                playIcon3 = new ImageView(itemView.getContext());
                playIcon3.setImageResource(R.drawable.icon_play);

                float density = AppApplication.getDensity();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (32*density), (int) (32*density));
                params.setMargins(0, (int) (8*density), (int) (8*density), 0);
                params.gravity = Gravity.TOP | Gravity.RIGHT;

                playIcon3.setLayoutParams(params);

                ((FrameLayout)itemView.findViewById(R.id.post3_layout)).addView(playIcon3);
            }
        }else{
            ((FrameLayout) itemView.findViewById(R.id.post3_layout)).removeView(playIcon3);
            playIcon3 = null;
        }
    }
}

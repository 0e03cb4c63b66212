/*
 * Binds a row of up to three related posts. Each slot shows a title and first image, and opens its
 * post through FullPostFragment.openRelatedPost. The first post is required; the second and third
 * may be null, which hides their slot but keeps its space. A play icon is added to a slot on
 * demand and kept in a field, so a recycled row reuses or removes it instead of stacking new ones.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.FullPostFragment;
import net.norderio.androidapps.util.ImageLoader;

public class TriplePostHolder extends RecyclerView.ViewHolder {
    /**
     * Each play icon field holds the view this holder added to its slot, or null when none is in
     * place. This lets a later bind tell whether an icon already exists.
     */
    private ImageView post1PlayIcon;
    private ImageView post2PlayIcon;
    private ImageView post3PlayIcon;

    public TriplePostHolder(View itemView) {
        super(itemView);
    }

    /**
     * Each non-null post needs at least one image, since its first image is always loaded.
     */
    public void bindPosts(final Post post1, final Post post2, final Post post3, int headerRes, final FullPostFragment fragment) {
        // A positive headerRes is a string resource for the row title. Zero or a negative value
        // hides the title.
        if (headerRes > 0) {
            itemView.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.title)).setText(headerRes);
        } else {
            itemView.findViewById(R.id.title).setVisibility(View.GONE);
        }

        ((TextView) itemView.findViewById(R.id.post1_title)).setText(post1.getTitle());
        ImageLoader.loadImageInFragment(post1.getImages().get(0), fragment, (ImageView) itemView.findViewById(R.id.post1_img));
        // Each click listener captures its own post, so a tap opens the id of the post bound most
        // recently.
        itemView.findViewById(R.id.post1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openRelatedPost(post1.getId());
            }
        });

        // posts of type 5 get a play icon in the top right corner
        if (post1.getType() == 5) {
            // Creates the icon only when none is in place, so rebinding a type 5 post to the same
            // row does not add a second one.
            if (post1PlayIcon == null) {
                post1PlayIcon = new ImageView(itemView.getContext());
                post1PlayIcon.setImageResource(R.drawable.icon_play);

                float d = AppApplication.getDensity();
                // The icon is 32 dp square, with an 8 dp margin from the top and right edges. At
                // density 3 this gives a 96-pixel icon and 24-pixel margins.
                int playSize = (int) (32 * d);

                FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(playSize, playSize);
                int playMargin = (int) (8 * d);
                playParams.setMargins(0, playMargin, playMargin, 0);
                playParams.gravity = Gravity.TOP | Gravity.RIGHT;
                post1PlayIcon.setLayoutParams(playParams);

                ((FrameLayout) itemView.findViewById(R.id.post1_layout)).addView(post1PlayIcon);
            }
        } else {
            ((FrameLayout) itemView.findViewById(R.id.post1_layout)).removeView(post1PlayIcon);
            // Clearing the field lets the next type 5 post create and add a fresh icon.
            post1PlayIcon = null;
        }

        if (post2 != null) {
            ((TextView) itemView.findViewById(R.id.post2_title)).setText(post2.getTitle());
            ImageLoader.loadImageInFragment(post2.getImages().get(0), fragment, (ImageView) itemView.findViewById(R.id.post2_img));
            // Visibility is restored here because an earlier bind with a null post2 may have
            // hidden the slot.
            itemView.findViewById(R.id.post2).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.post2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openRelatedPost(post2.getId());
                }
            });

            // Same play icon handling as the first slot, tracked in post2PlayIcon.
            if (post2.getType() == 5) {
                if (post2PlayIcon == null) {
                    post2PlayIcon = new ImageView(itemView.getContext());
                    post2PlayIcon.setImageResource(R.drawable.icon_play);

                    float d = AppApplication.getDensity();
                    int playSize = (int) (32 * d);

                    FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(playSize, playSize);
                    int playMargin = (int) (8 * d);
                    playParams.setMargins(0, playMargin, playMargin, 0);
                    playParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    post2PlayIcon.setLayoutParams(playParams);

                    ((FrameLayout) itemView.findViewById(R.id.post2_layout)).addView(post2PlayIcon);
                }
            } else {
                ((FrameLayout) itemView.findViewById(R.id.post2_layout)).removeView(post2PlayIcon);
                post2PlayIcon = null;
            }
        } else {
            // An empty slot stays INVISIBLE and loses its click listener, so a recycled row
            // neither shows nor opens the post it held before.
            itemView.findViewById(R.id.post2).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.post2).setOnClickListener(null);
        }

        if (post3 != null) {
            ((TextView) itemView.findViewById(R.id.post3_title)).setText(post3.getTitle());
            ImageLoader.loadImageInFragment(post3.getImages().get(0), fragment, (ImageView) itemView.findViewById(R.id.post3_img));
            // The third slot is made visible again on each bind that has a post, as with the
            // second slot.
            itemView.findViewById(R.id.post3).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.post3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openRelatedPost(post3.getId());
                }
            });

            // The play icon is kept in post3PlayIcon and handled the same way as in the first
            // slot.
            if (post3.getType() == 5) {
                if (post3PlayIcon == null) {
                    post3PlayIcon = new ImageView(itemView.getContext());
                    post3PlayIcon.setImageResource(R.drawable.icon_play);

                    float d = AppApplication.getDensity();
                    int playSize = (int) (32 * d);

                    FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(playSize, playSize);
                    int playMargin = (int) (8 * d);
                    playParams.setMargins(0, playMargin, playMargin, 0);
                    playParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    post3PlayIcon.setLayoutParams(playParams);

                    ((FrameLayout) itemView.findViewById(R.id.post3_layout)).addView(post3PlayIcon);
                }
            } else {
                ((FrameLayout) itemView.findViewById(R.id.post3_layout)).removeView(post3PlayIcon);
                post3PlayIcon = null;
            }
        } else {
            // An empty third slot keeps its space and drops its old click listener.
            itemView.findViewById(R.id.post3).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.post3).setOnClickListener(null);
        }
    }
}

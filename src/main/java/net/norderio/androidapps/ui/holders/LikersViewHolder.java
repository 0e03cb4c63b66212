/*
 * Fills a horizontal strip with up to ten liker avatars, the last three drawn fainter. A tap on
 * the whole strip opens the full likers list in the FullPostFragment.
 */
package net.norderio.androidapps.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.fragments.FullPostFragment;
import net.norderio.androidapps.util.ImageLoader;

public class LikersViewHolder extends RecyclerView.ViewHolder {

    public LikersViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(ArrayList<UserSummary> likers, final FullPostFragment listener, boolean visible){
        // A null or empty list returns at once and leaves the strip and separator as they were.
        if(likers == null || likers.isEmpty())
            return;

        LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.likers);
        // Old avatars are removed first, because each bind adds new ImageViews.
        layout.removeAllViews();
        // Sizes are 30 and 2 density-independent units converted to pixels, for example 90 px and
        // 6 px at density 3.
        int avatarSize = (int) (30 * AppApplication.getDensity());
        int avatarMargins = (int) (2 * AppApplication.getDensity());

        for(int i = 0; i < likers.size() && i < 10; i++){
            ImageView image = new ImageView(itemView.getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            params.setMargins(0, 0, avatarMargins, 0);
            image.setLayoutParams(params);

            ImageLoader.loadAvatarInFragment(likers.get(i).getImage(), listener, image);

            // fade last avatars
            if(i >= 7)
                // 7 -> 0.625, 8 -> 0.5, 9 -> 0.375
                    image.setAlpha(1 - (float)(i-4)/8);

            layout.addView(image);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.showLikers(true, null);
            }
        });
        // The visible flag controls only the bottom separator, not the avatar strip.
        itemView.findViewById(R.id.bottom_separator).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

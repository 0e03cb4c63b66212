/*
 * Fills a horizontally scrolling strip of suggested users and wires each entry's taps to the
 * PostListFragment. Scrolling near the end asks the fragment to reload its timeline at most once
 * per bind, tracked in scrollLoading. A search button, shown only while location permission is
 * missing, requests that permission and then loads nearby posts for the received location.
 */
package net.norderio.androidapps.ui.holders;

import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.custom_views.CustomHorizontalScrollView;
import net.norderio.androidapps.ui.custom_views.FollowButton;
import net.norderio.androidapps.ui.fragments.PostListFragment;
import net.norderio.androidapps.ui.presenters.LocationPresenter;
import net.norderio.androidapps.util.ImageLoader;

public class SuggestedFriendsHolder extends RecyclerView.ViewHolder {

    /**
     * Set once a reload has been requested during the current bind, so later scroll events do not
     * repeat it. bindSuggestions clears it.
     */
    private boolean scrollLoading = false;

    public SuggestedFriendsHolder(View itemView) {
        super(itemView);
    }

    public void bindSuggestions(final PostListFragment fragment, ArrayList<UserProfile> suggestions) {
        // build layout
        final LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.suggested_friends_layout);
        // Entries from the previous bind are removed, so each user in the given list appears once.
        // An empty list leaves the strip empty.
        layout.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(itemView.getContext());

        for (final UserProfile user: suggestions) {
            // Inflated with the strip as parent for its layout params, but not attached until
            // addView below.
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.partial_suggested_friend, layout, false);
            ImageLoader.loadAvatarInFragment(user.getImage(), fragment, (ImageView) view.findViewById(R.id.image));
            view.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar reports the user's nick as a mention to the fragment.
                    fragment.onMentionClick(user.getNick());
                }
            });
            ((TextView) view.findViewById(R.id.name)).setText(user.getNick());
            ((TextView) view.findViewById(R.id.bio)).setText(user.getBio());
            ((FollowButton)view.findViewById(R.id.follow)).setFollowing(user.isFollowing());
            view.findViewById(R.id.follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onUserAction(user, 7);
                }
            });

            // INVISIBLE rather than GONE keeps the space of the near indicator whether or not the
            // user is near.
            view.findViewById(R.id.near).setVisibility(user.isNear()?View.VISIBLE:View.INVISIBLE);

            layout.addView(view);
        }

        ((CustomHorizontalScrollView)itemView.findViewById(R.id.suggested_friends_scroll)).setListener(new CustomHorizontalScrollView.ScrollListener() {
            @Override
            public void onScroll(int left, int top, int oldLeft, int oldTop) {
                int width = itemView.getResources().getDisplayMetrics().widthPixels;
                // Fires once the scroll offset is within three screen widths of the strip's
                // measured width. On a 1080-pixel-wide screen with a 10000-pixel strip, it fires
                // at left >= 6760. A strip narrower than three screens makes the threshold
                // negative, so the first scroll event fires.
                if (scrollLoading == false && left >= layout.getMeasuredWidth() - 3*width) {
                    fragment.reloadTimeline();
                    scrollLoading = true;
                }
            }
        });

        // Reset after the new listener is set, so each rebind allows one more reload.
        scrollLoading = false;

        TextView searchButton = (TextView) itemView.findViewById(R.id.search_button);
        if (!fragment.getPermissionHelper().hasLocationPermission()) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationPresenter.LocationListener pl = new LocationPresenter.LocationListener() {
                        @Override
                        public void onLocationReceived(Location location) {
                            fragment.loadNearbyPosts(location);
                        }

                        @Override
                        public void onLocationUnavailable() {}
                    };

                    // The permission request takes the listener, which loads nearby posts once a
                    // location arrives and does nothing when none is available.
                    fragment.getPermissionHelper().requestLocationPermission(pl);
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the row.
            searchButton.setVisibility(View.INVISIBLE);
        }
    }
}

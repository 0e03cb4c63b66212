/*
 * Profile screen for one username: a ProfileBar header, tabbed child fragments run by
 * ProfilePagerController, and a zoomed-photo overlay. The username may be set before or after the
 * activity exists, and the tabs are built by whichever of setUsername or onActivityCreated runs
 * second; onDestroy tears them down. Follow changes arrive through notifyFollowChanged, which
 * updates the follower and following lists and adjusts the bar counts depending on whose profile
 * this is. Activity and permission results go to the feed tab, and back presses close the zoom
 * overlay first.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.ui.activities.ActionsActivity;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.adapters.ProfilePagerController;
import net.norderio.androidapps.ui.custom_views.ProfileBar;
import net.norderio.androidapps.ui.presenters.FollowPresenter;
import net.norderio.androidapps.util.ImageLoader;

public class ProfileFragment extends BaseFragment implements FollowPresenter.FollowListener {
    /**
     * Used in the toolbar titles and to tell the user's own profile apart from other users'
     * profiles.
     */
    private String username;
    private ProfileBar profileBar;
    private FollowPresenter profileController;
    /**
     * Null until both an activity and a username exist, and again after onDestroy; every use in
     * this class checks for null.
     */
    private ProfilePagerController tabs;
    /**
     * True while the zoomed overlay is showing; handleBack reads it to decide whether back is
     * consumed.
     */
    private boolean photoZoomed = false;

    public ProfileFragment() {
        super();
    }

    /**
     * Changing the user clears the old tab fragments first. A new controller is built only when
     * the activity is attached; otherwise onActivityCreated builds it later from the stored name.
     */
    public void setUsername(String username) {
        this.username = username;
        if (tabs != null)
            tabs.clearFragments();
        if(getActivity() != null)
            tabs = new ProfilePagerController(this, profileBar, username);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        profileBar = (ProfileBar) rootView.findViewById(R.id.bar);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reuses the FollowPresenter that MainActivity already holds when there is one. Otherwise
        // a new one is made, which needs the host to be an ActionsActivity or the cast throws.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getShareManager() != null)
            profileController = ((MainActivity) getActivity()).getShareManager();
        else profileController = new FollowPresenter((ActionsActivity) getActivity());
        // Covers the case where setUsername ran before the activity was attached and so did not
        // build the tabs.
        if (tabs == null && username != null)
            tabs = new ProfilePagerController(this, profileBar, username);

    }

    @Override
    public void onDestroy() {
        // Clears the child fragments and drops the controller, so later callbacks, which all check
        // tabs for null, do nothing.
        if (tabs != null) {
            tabs.clearFragments();
            tabs = null;
        }
        super.onDestroy();
    }

    @Override
    public void notifyFollowChanged(String nick, boolean following, int source) {
        // Both list tabs are updated first, so a row for nick shows the new state in whichever
        // list it appears.
        if (tabs == null)
            return;
        if (tabs.getFollowersFragment() != null)
            tabs.getFollowersFragment().updateFollowState(nick, following);
        if (tabs.getFollowingFragment() != null)
            tabs.getFollowingFragment().updateFollowState(nick, following);
        // On the user's own profile, source selects the reaction: 0 reloads followers, 1 changes
        // the following count by one, and any other value reloads the following list, or changes
        // its count by one when that list is not there.
        if (UserDataSource.isNick(username)) {
            switch (source) {
                case 0:
                    if (tabs.getFollowersFragment() != null)
                        tabs.getFollowersFragment().onRefresh();
                    break;
                case 1:
                    // following true adds one and false subtracts one, so a count of 40 becomes 41
                    // or 39.
                    profileBar.addFollowing(following ? 1 : -1);
                    break;
                default:
                    if (tabs.getFollowingFragment() != null)
                        tabs.getFollowingFragment().onRefresh();
                    else profileBar.addFollowing(following ? 1 : -1);
            }
        } else if (username.equals(nick)) {
            // On another user's profile where that user is nick, the feed is told the new state
            // and the followers list reloads. If there is no followers list, the follower count
            // changes by one instead; for example, following true turns 120 into 121.
            if (tabs.getFeedFragment() != null)
                tabs.getFeedFragment().setFollowing(following);
            if (tabs.getFollowersFragment() != null)
                tabs.getFollowersFragment().onRefresh();
            else profileBar.addFollowers(following ? 1 : -1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the feed tab; with no tabs or no feed tab they are dropped.
        if (tabs != null && tabs.getFeedFragment() != null)
            tabs.getFeedFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (tabs != null && tabs.getFeedFragment() != null)
            tabs.getFeedFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns false when back was consumed by closing a zoomed photo. true lets the caller handle
     * back.
     */
    public boolean handleBack() {
        if (photoZoomed) {
            hideZoomedPhoto();
            return false;
        }
        return true;
    }

    public ProfileBar getProfileBar() {
        return profileBar;
    }

    public FollowPresenter getProfileController() {
        return profileController;
    }

    public void showZoomedPhoto(Image image) {
        photoZoomed = true;
        // The screen width in pixels is the starting x offset, so the overlay slides in from just
        // off the right edge to its place over 500 ms. On a 1080-pixel-wide screen it moves from
        // +1080 to 0.
        int width = getResources().getDisplayMetrics().widthPixels;
        ImageLoader.loadImageInFragmentWithView(image, this, (ImageView) rootView.findViewById(R.id.zoomed_image), rootView.findViewById(R.id.zoomed_image_loading));
        final View zoomedLayout = rootView.findViewById(R.id.zoomed_image_layout);
        zoomedLayout.setVisibility(View.VISIBLE);
        // The loading view is made visible here and also handed to ImageLoader together with the
        // image view.
        rootView.findViewById(R.id.zoomed_image_loading).setVisibility(View.VISIBLE);
        TranslateAnimation animation2 = new TranslateAnimation(width, 0, 0, 0);
        animation2.setDuration(500);
        zoomedLayout.startAnimation(animation2);
        ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.profile_photo_of, username));
    }

    public void hideZoomedPhoto() {
        photoZoomed = false;
        final View zoomedLayout = rootView.findViewById(R.id.zoomed_image_layout);
        // Slides out by the overlay's own width. Visibility becomes GONE only in onAnimationEnd,
        // so the overlay stays visible while it moves.
        TranslateAnimation animation2 = new TranslateAnimation(0, zoomedLayout.getWidth(), 0, 0);
        animation2.setDuration(500);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zoomedLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        zoomedLayout.startAnimation(animation2);
        ((BaseActivity) getActivity()).setToolbarTitle("@" + username);
    }

    /**
     * Reloads the posts tab when it exists and does nothing otherwise.
     */
    public void refreshPosts() {
        if (tabs != null && tabs.getPostsFragment() != null)
            tabs.getPostsFragment().onRefresh();
    }
}

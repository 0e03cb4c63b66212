/*
 * Swaps the content of a profile screen between five tabs (feed, posts, followers, following and
 * medals) by replacing the child fragment in profile_fragment_container whenever ProfileBar
 * reports a selection. Each tab's fragment is built on first show, retained, and reused until
 * clearFragments drops the references. Every switch commits synchronously, records currentTab and
 * tracks a screen name built from the profile, with "me" standing in for the user's own profile.
 */
package net.norderio.androidapps.ui.adapters;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.ui.custom_views.ProfileBar;
import net.norderio.androidapps.ui.fragments.MedalsFragment;
import net.norderio.androidapps.ui.fragments.PostsFragment2;
import net.norderio.androidapps.ui.fragments.ProfileFragment;
import net.norderio.androidapps.ui.fragments.ProfileMainFragment;
import net.norderio.androidapps.ui.fragments.UsersFragment;

public class ProfilePagerController {

    private final ProfileFragment profileFragment;
    private final String userId;
    private ProfileMainFragment feedFragment;
    private PostsFragment2 postsFragment;
    private MedalsFragment medalsFragment;
    private UsersFragment followingFragment;
    private UsersFragment followersFragment;
    private final ProfileBar profileBar;
    /**
     * Stays -1 until the first showTab call finishes.
     */
    private int currentTab = -1;
    private final boolean ownProfile;

    public ProfilePagerController(ProfileFragment profileFragment, ProfileBar profileBar, String userId) {
        this.profileFragment = profileFragment;
        this.profileBar = profileBar;
        this.userId = userId;
        // Computed once; picks "me" over the user id in every tracked screen name.
        this.ownProfile = UserDataSource.isNick(userId);

        profileBar.setListener(new ProfileBar.ProfileBarListener() {
            @Override
            public void onItemSelected(int item) {
                showTab(item, true);
            }
        });

        // currentTab is still -1 here, so construction always opens tab 0 without the posts-tab
        // refresh behaviour.
        showTab(currentTab != -1 ? currentTab : 0, false);
    }

    private void showTab(int item, boolean forceRefresh) {

        // Tabs whose feature is off fall back to the feed: followers and following need follow,
        // and medals needs medals.
        if ((!AppApplication.isFeatureEnabled("follow") && (item == 2 || item == 3)) ||
                (!AppApplication.isFeatureEnabled("medals") && item == 4))
            item = 0;

        // Selected before switching so the bar shows the tab actually opened, including a fallback
        // to 0.
        profileBar.selectItem(item);

        switch (item) {
            case 0:
                if (feedFragment == null) {
                    feedFragment = new ProfileMainFragment();
                    // Retained so the same fragment instance survives activity re-creation.
                    feedFragment.setRetainInstance(true);
                    feedFragment.bind(profileFragment, userId);
                }

                // commitNow runs the replacement before returning, so the fragment is in place
                // when the screen is tracked and when showTab ends.
                profileFragment.getChildFragmentManager().beginTransaction().replace(R.id.profile_fragment_container, feedFragment).commitNow();

                AppApplication.trackScreen("Profile/" + (ownProfile ? "me" : userId));
                break;
            case 1:
                // Choosing the posts tab again from the bar while it is showing scrolls it to the
                // top instead of replacing it; currentTab stays 1.
                if (forceRefresh && currentTab == item && postsFragment != null) {
                    postsFragment.scrollToTop();
                    return;
                }

                if (postsFragment == null) {
                    postsFragment = new PostsFragment2();
                    postsFragment.setRetainInstance(true);
                    postsFragment.bind(profileFragment, userId);
                }

                profileFragment.getChildFragmentManager().beginTransaction().replace(R.id.profile_fragment_container, postsFragment).commitNow();

                AppApplication.trackScreen("Profile/" + (ownProfile ? "me" : userId) + "/posts");
                break;
            case 2:
                if (followersFragment == null) {
                    followersFragment = new UsersFragment();
                    followersFragment.setRetainInstance(true);
                    followersFragment.attachProfile(profileFragment, userId, "followers");
                }

                profileFragment.getChildFragmentManager().beginTransaction().replace(R.id.profile_fragment_container, followersFragment).commitNow();

                AppApplication.trackScreen("Profile/" + (ownProfile ? "me" : userId) + "/followers");
                break;
            case 3:
                if (followingFragment == null) {
                    followingFragment = new UsersFragment();
                    followingFragment.setRetainInstance(true);
                    followingFragment.attachProfile(profileFragment, userId, "following");
                }

                profileFragment.getChildFragmentManager().beginTransaction().replace(R.id.profile_fragment_container, followingFragment).commitNow();

                AppApplication.trackScreen("Profile/" + (ownProfile ? "me" : userId) + "/following");
                break;
            case 4:
                if (medalsFragment == null) {
                    medalsFragment = new MedalsFragment();
                    medalsFragment.setRetainInstance(true);
                    medalsFragment.bind(profileFragment, userId);
                }

                profileFragment.getChildFragmentManager().beginTransaction().replace(R.id.profile_fragment_container, medalsFragment).commitNow();

                AppApplication.trackScreen("Profile/" + (ownProfile ? "me" : userId) + "/medals");
                break;
        }

        // Also reached for values outside 0 to 4, which change no fragment.
        currentTab = item;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * These getters return null until the tab has been shown once, or after clearFragments.
     */
    public ProfileMainFragment getFeedFragment() {
        return feedFragment;
    }

    public PostsFragment2 getPostsFragment() {
        return postsFragment;
    }

    public UsersFragment getFollowingFragment() {
        return followingFragment;
    }

    public UsersFragment getFollowersFragment() {
        return followersFragment;
    }

    /**
     * Drops only the references, so the next showTab of each tab builds a new fragment; the
     * fragment in the container and currentTab are left alone.
     */
    public void clearFragments() {
        feedFragment = null;
        postsFragment = null;
        followingFragment = null;
        followersFragment = null;
        medalsFragment = null;
    }
}

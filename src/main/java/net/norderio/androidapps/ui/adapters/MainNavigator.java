/*
 * Switches the main screen's content between six tab positions driven by a MainBar. The
 * constructor sends every bar tap into selectTab with fromClick true, while reselectTab and
 * clearFragments call it with fromClick false to re-apply or reset the screen. selectTab maps
 * positions 0 to 5 to fragments that are created once and cached in fields, swaps the chosen one
 * into the activity's fragment container synchronously, adjusts the app bar and floating menu,
 * records an analytics screen name and stores the position. Tabs 2 and 4 need a logged-in user,
 * and tab 3 is shown in their place otherwise.
 */
package net.norderio.androidapps.ui.adapters;

import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.custom_views.MainBar;
import net.norderio.androidapps.ui.fragments.ExplorerFragment;
import net.norderio.androidapps.ui.fragments.LoginFragment2;
import net.norderio.androidapps.ui.fragments.NotificationsFragment;
import net.norderio.androidapps.ui.fragments.PostListFragment;
import net.norderio.androidapps.ui.fragments.PostsFragment;
import net.norderio.androidapps.ui.fragments.ProfileFragment;
import net.norderio.androidapps.util.ContentFactory;

public class MainNavigator {

    private MainActivity activity;
    private MainBar bar;
    /**
     * -1 means no tab has been shown yet, and reselectTab then falls back to the default view
     * type.
     */
    private int selectedTab = -1;
    /**
     * Each fragment field stays null until its tab is first shown, is reused on later visits, and
     * is dropped again by clearFragments.
     */
    private PostsFragment discoverFragment;
    private PostListFragment homeFragment;
    private NotificationsFragment notificationsFragment;
    private ProfileFragment profileFragment;
    private ExplorerFragment navigatorFragment;
    private LoginFragment2 loggedOutFragment;

    public MainNavigator(MainActivity activity, MainBar bar) {
        this.activity = activity;
        this.bar = bar;
        // Bar taps pass fromClick true, which lets a second tap on the current tab scroll its list
        // to the top instead of rebuilding it.
        bar.setListener(new MainBar.MainBarListener() {
            @Override
            public void onItemSelected(int index) {
                selectTab(index, true);
            }
        });
    }

    public void selectTab(int position, boolean fromClick) {
        activity.findViewById(R.id.toolbar_logo).setVisibility(View.VISIBLE);

        // The redirect happens before the bar is updated, so the bar highlights tab 3 as well and
        // selectedTab ends up as 3, not the requested position.
        if (!UserDataSource.isLoggedIn() && (position == 4 ||
                position == 2)) {
            // User not logged in, we need to show the logged out version of the profile
            position = 3;
        }

        // Only reselect for list fragment views, otherwise we should always start a new Fragment
        bar.selectItem(position);

        // Elevation is reset to 4dp on each call because tab 4 sets it to 0. The value is in
        // pixels, so a density of 2.0 gives 8. setElevation exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.findViewById(R.id.app_bar).setElevation(4 * AppApplication.getDensity());
        }

        switch (position) {
            case 0:
                // A repeated tap on the open tab scrolls to the top and returns early, skipping
                // the transaction and the analytics call. Only tabs 0, 1 and 2 have this shortcut,
                // and the other tabs are committed again.
                if (fromClick && selectedTab == position && homeFragment != null) {
                    homeFragment.scrollToTop();
                    return;
                }
                if (homeFragment == null) {
                    homeFragment = new PostListFragment();
                    // Retaining the instance keeps the fragment alive across activity recreation,
                    // so the cached field still points at a usable fragment.
                    homeFragment.setRetainInstance(true);
                }
                // commitNowAllowingStateLoss applies the replace before returning and does not
                // throw after the activity has saved its state, though that change may then not be
                // restored.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        homeFragment).commitNowAllowingStateLoss();
                activity.animateFabMenu(true, false);
                AppApplication.trackScreen("Timeline");
                break;
            case 1:
                if (fromClick && selectedTab == position && discoverFragment != null) {
                    discoverFragment.scrollToTop();
                    return;
                }
                if (discoverFragment == null) {
                    discoverFragment = new PostsFragment();
                    discoverFragment.setRetainInstance(true);
                }
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        discoverFragment).commitNowAllowingStateLoss();
                activity.animateFabMenu(true, false);
                AppApplication.trackScreen("Discover");
                break;
            case 2:
                if (fromClick && selectedTab == position && notificationsFragment != null) {
                    notificationsFragment.scrollToTop();
                    return;
                }
                if (notificationsFragment == null) {
                    notificationsFragment = new NotificationsFragment();
                    notificationsFragment.setRetainInstance(true);
                }
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        notificationsFragment).commitNowAllowingStateLoss();
                activity.animateFabMenu(true, false);
                AppApplication.trackScreen("Notifications");
                break;
            case 3:
                if (loggedOutFragment == null) {
                    loggedOutFragment = new LoginFragment2();
                    loggedOutFragment.setRetainInstance(true);
                }
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        loggedOutFragment).commitNowAllowingStateLoss();
                activity.animateFabMenu(false, false);
                AppApplication.trackScreen("Profile/me/nologged");
                break;
            case 4:
                if (profileFragment == null) {
                    profileFragment = new ProfileFragment();
                    profileFragment.setRetainInstance(true);
                    // The username is read only when the fragment is created, so a later nick
                    // change shows up only after clearFragments discards this instance.
                    profileFragment.setUsername(UserDataSource.getNick());
                }
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        profileFragment).commitNowAllowingStateLoss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.findViewById(R.id.app_bar).setElevation(0);
                }
                activity.animateFabMenu(true, false);
                AppApplication.trackScreen("Profile/me");
                break;
            case 5:
                if (navigatorFragment == null) {
                    navigatorFragment = new ExplorerFragment();
                    navigatorFragment.setRetainInstance(true);
                }
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                        navigatorFragment).commitNowAllowingStateLoss();
                AppApplication.trackScreen("Navigator");
                activity.animateFabMenu(false, false);
                break;
        }
        // This is stored after the switch, so a reselect tap compares against the previous tab. A
        // position outside 0 to 5 is still stored, although no fragment was swapped in.
        selectedTab = position;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void reselectTab() {
        // This passes fromClick false, so the current tab is committed again rather than just
        // scrolled to the top.
        selectTab(selectedTab != -1 ? selectedTab : ContentFactory.getDefaultViewType(), false);
    }

    public PostListFragment getHomeFragment() {
        return homeFragment;
    }

    public ProfileFragment getProfileFragment() {
        return profileFragment;
    }

    public ExplorerFragment getNavigatorFragment() {
        return navigatorFragment;
    }

    public LoginFragment2 getLoggedOutFragment() {
        return loggedOutFragment;
    }

    public void clearFragments() {
        // All cached fragments are removed in one transaction. commitNow runs it synchronously
        // and, unlike selectTab's commits, throws IllegalStateException once the activity state is
        // saved.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (homeFragment != null) transaction.remove(homeFragment);
        if (discoverFragment != null) transaction.remove(discoverFragment);
        if (notificationsFragment != null) transaction.remove(notificationsFragment);
        if (loggedOutFragment != null) transaction.remove(loggedOutFragment);
        if (profileFragment != null) transaction.remove(profileFragment);
        if (navigatorFragment != null) transaction.remove(navigatorFragment);
        transaction.commitNow();

        // Nulling the fields forces selectTab to build fresh fragments, which also re-reads the
        // user's nick for the profile tab.
        homeFragment = null;
        discoverFragment = null;
        notificationsFragment = null;
        loggedOutFragment = null;
        profileFragment = null;
        navigatorFragment = null;
        selectTab(ContentFactory.getDefaultViewType(), false);
    }

}

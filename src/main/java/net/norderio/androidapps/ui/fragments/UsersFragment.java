/*
 * Shows the accounts on one follow tab of a profile, either "following" or "followers", as a
 * divided vertical list with paged loading. attachProfile records the tab and creates a
 * UserListPresenter once. Downward scrolls pass layout counts to that presenter, which delivers
 * users through showUsers (appending to the adapter's list) or through showEmptyState. Follow
 * buttons in the rows call onUserAction, which hands the user to the profile's controller with a
 * mode based on the tab and on whether this is the own profile. updateFollowState later flips the
 * matching row.
 */
package net.norderio.androidapps.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.util.WeakContextHolder;
import net.norderio.androidapps.ui.adapters.ContactsAdapter;
import net.norderio.androidapps.ui.custom_views.DividerItemDecoration;
import net.norderio.androidapps.ui.presenters.UserListPresenter;

public class UsersFragment extends BaseProfileFragment implements ContactsAdapter.ContactListener {
    private RecyclerView usersList;
    /**
     * Compared against the literal names "following" and "followers"; it is read in showEmptyState
     * and onUserAction, so attachProfile must have run first.
     */
    private String tab;

    /**
     * This is used instead of bind because the tab must be stored before the presenter is built
     * with it. A presenter that already exists is kept, so a later tab value only changes the
     * empty-state and follow-mode choices.
     */
    public void attachProfile(ProfileFragment activity, String userNick, String tab) {
        super.bind(activity, userNick);
        this.tab = tab;
        if (this.presenter == null) {
            this.presenter = new UserListPresenter(this, tab, userNick);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_profile_users, viewGroup, false);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipable_refresh);
        this.usersList = (RecyclerView) rootView.findViewById(R.id.users_list);
        this.usersList.setLayoutManager(new LinearLayoutManager(this.usersList.getContext(), 1, false));
        this.usersList.setAdapter(new ContactsAdapter(this, -1));
        this.usersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Let the presenter decide whether to load more while scrolling down
                if (dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    ((UserListPresenter) presenter).onScrolled(visibleItemCount, totalItemCount, pastVisibleItems);
                }
                int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // As with the ranking list, an empty list keeps refresh enabled because no
                // position is completely visible.
                swipeRefresh.setEnabled(firstVisible == 0 || recyclerView.getAdapter().getItemCount() == 0);
            }
        });
        this.usersList.addItemDecoration(new DividerItemDecoration(getContext()));
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's cached users are copied only into an empty adapter, because showUsers
        // appends and would duplicate rows that are already present.
        if (!((UserListPresenter) this.presenter).getUsers().isEmpty() && ((ContactsAdapter) this.usersList.getAdapter()).getUsers().isEmpty()) {
            showUsers(((UserListPresenter) this.presenter).getUsers());
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Any empty message left from a previous load is hidden whenever the refresh state is set,
        // whether refreshing turns on or off.
        this.rootView.findViewById(R.id.empty_data_view).setVisibility(View.GONE);
    }

    public void showUsers(ArrayList<UserSummary> users) {
        this.rootView.findViewById(R.id.empty_data_view).setVisibility(View.GONE);
        ((ContactsAdapter) this.usersList.getAdapter()).getUsers().addAll(users);
        this.usersList.getAdapter().notifyDataSetChanged();
    }

    public void clearUsers() {
        ((ContactsAdapter) this.usersList.getAdapter()).getUsers().clear();
        // Unlike the posts list, this notifies at once, so the rows disappear right away.
        this.usersList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onMentionClick(String mention) {
        ((UserListPresenter) this.presenter).openUser(mention);
    }

    public void showEmptyState() {
        // Only the two known tab names set text; any other tab keeps whatever the empty view
        // already says.
        if (this.tab.equals("following")) {
            ((TextView) this.rootView.findViewById(R.id.empty_data_view)).setText(UserDataSource.isNick(this.username) ? getString(R.string.profile_no_following) : getString(R.string.profile_no_following_other, new Object[]{this.username}));
        } else if (this.tab.equals("followers")) {
            ((TextView) this.rootView.findViewById(R.id.empty_data_view)).setText(UserDataSource.isNick(this.username) ? getString(R.string.profile_no_followsme) : getString(R.string.profile_no_followsme_other, new Object[]{this.username}));
        }
        ((ContactsAdapter) this.usersList.getAdapter()).getUsers().clear();
        // The list is cleared before the message appears so that stale rows do not stay on screen
        // behind it.
        this.usersList.getAdapter().notifyDataSetChanged();
        this.rootView.findViewById(R.id.empty_data_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserAction(UserSummary user, int action) {
        // The mode passed on depends on the tab and on whether this is the own profile
        if (UserDataSource.isNick(this.username)) {
            // For example, on the own profile a followers tab passes 0 and a following tab passes
            // 1; on another user's profile the same tabs pass 3 and 4.
            this.profileFragment.getProfileController().sendFollow(user, this.tab.equals("followers") ? 0 : 1);
        } else {
            this.profileFragment.getProfileController().sendFollow(user, this.tab.equals("followers") ? 3 : 4);
        }
    }

    @Override
    public WeakContextHolder getContextHolder() {
        // A new holder wrapping this fragment is created on each call.
        return new WeakContextHolder(this);
    }

    public void updateFollowState(String userNick, boolean isFollowing) {
        for (UserSummary user : ((ContactsAdapter) this.usersList.getAdapter()).getUsers()) {
            // Only the first row with a matching nick is updated and redrawn before the method
            // returns; if no row matches, nothing changes.
            if (user.getNick().equals(userNick)) {
                user.setFollowing(isFollowing);
                this.usersList.getAdapter().notifyDataSetChanged();
                return;
            }
        }
    }
}

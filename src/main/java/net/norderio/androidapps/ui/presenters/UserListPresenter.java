/*
 * Pages through a list of users of a given listType for one nick, feeding a UsersFragment. start
 * resets to page 1, scrolling near the end loads the next page, and an empty page stops further
 * paging. Each GetUserPage result arrives either in onLoaded, which also fills the profile bar on
 * page 1, or in onUserPageError, which steps the page back. openUser sends the logged-in user to
 * MainActivity with tab 4 and any other user to UserActivity.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Intent;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.user.GetUserPage;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.fragments.UsersFragment;

public class UserListPresenter extends TaskPresenter implements GetUserPage.UserPageCallback {

    private final UsersFragment view;
    private final ArrayList<UserSummary> users = new ArrayList<>();
    private final String nick;
    /**
     * Passed to GetUserPage and compared to "following" when choosing the tracked event label.
     */
    private String listType;
    private int page;
    private boolean loading = false;
    /**
     * Set when a page comes back empty. It stops onScrolled until start clears it.
     */
    private boolean lastPageEmpty = false;

    public UserListPresenter(UsersFragment view, String listType, String nick) {
        this.view = view;
        this.listType = listType;
        this.nick = nick;
    }

    @Override
    public void start() {
        // Ignored while a page is loading, so a refresh mid-load does not restart paging.
        if(!loading) {
            users.clear();
            lastPageEmpty = false;
            page = 1;
            loadPage();
        }
    }

    @Override
    public void cancelTask() {
        // A cancelled load never calls back, so it no longer holds "loading" and start runs again.
        if (task != null) loading = false;
        super.cancelTask();
    }

    /**
     * Cancels nothing first. Both callers check that loading is false, so no earlier request is
     * still pending from them.
     */
    private void loadPage() {
        loading = true;
        view.setRefreshing(true);

        task = new GetUserPage(this, listType, nick, page);
        task.execute();
    }

    @Override
    public void onLoaded(ArrayList<UserSummary> users, UserProfile profile) {
        // Page 1 also fills the profile counts and clears the view's old users, so profile must be
        // non-null then.
        if(page == 1) {
            view.getProfileBar().setNumPosts(profile.getPostsCount());
            view.getProfileBar().setNumFollowers(profile.getFollowersCount());
            view.getProfileBar().setNumFollowing(profile.getFollowingCount());
            view.getProfileBar().setNumMedals(profile.getMedalsCount());
            view.clearUsers();
        }

        lastPageEmpty = users.isEmpty();

        if (!lastPageEmpty) {
            this.users.addAll(users);
            view.showUsers(users);
        }

        loading = false;
        view.setRefreshing(false);

        // The empty state is shown only while the fragment is attached to its activity.
        if(page == 1 && users.isEmpty() && view.isAdded()) {
            view.showEmptyState();
        }

        task = null;
    }

    @Override
    public void onUserPageError(String error) {
        loading = false;
        // Steps back so the next scroll retries the same page. For example, if page 3 fails, page
        // becomes 2 and the next trigger requests 3 again.
        page--;
        view.showMessage(error);
        task = null;
    }

    public void onScrolled(int visibleItemCount, int totalItemCount, int firstVisibleItem) {
        // For example, with 30 items, first visible 22 and 4 visible: 26 >= 25, so the next page
        // loads. loading is set here and again in loadPage.
        if(!loading && !lastPageEmpty && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
            loading = true;
            page++;
            loadPage();
        }
    }

    public void openUser(String userNick) {
        if (view.getActivity() != null) {
            // The current activity is finished only when it is a UserActivity. Other users open in
            // UserActivity, started for a result with request code 7669.
            if (UserDataSource.isNick(userNick)) {
                Intent intent = new Intent(view.getActivity(), MainActivity.class);
                intent.putExtra("tab", 4);
                view.startActivity(intent);
                if(view.getActivity() instanceof UserActivity)
                    view.getActivity().finish();
            } else {
                Intent startIntent = new Intent(view.getActivity(), UserActivity.class);
                startIntent.putExtra("nick", userNick);
                view.getActivity().startActivityForResult(startIntent, 7669);
            }

            AppApplication.trackEvent("Profile", listType.equals("following") ? "Followers" : "Following", "Go to user");
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<UserSummary>  getUsers() {
        return users;
    }
}

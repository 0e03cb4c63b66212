/*
 * Pages through the users that the current nick is following, one GetUserPage task per page, and
 * pushes each page into the fragment. start resets paging to page 1, and onScroll asks for the
 * next page when the list nears its end. The loading flag keeps a single request in flight, and
 * noMoreItems stops paging once a page comes back empty.
 */
package net.norderio.androidapps.ui.presenters;

import java.util.ArrayList;

import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.user.GetUserPage;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.fragments.NewConversationFragment;

/**
 * Presenter for NewConversationFragment
 */

public class FeedPresenter extends TaskPresenter implements GetUserPage.UserPageCallback {

    private NewConversationFragment view;

    private int page;
    private boolean loading = false;
    private boolean noMoreItems = false;

    public FeedPresenter(NewConversationFragment view) {
        this.view = view;
    }

    @Override
    public void start() {
        // A start while a request is running is ignored rather than restarting the feed.
        if (!loading) {
            noMoreItems = false;
            page = 1;

            view.setLoading(true);
            loadFeed();
        }
    }

    private void loadFeed() {
        loading = true;
        task = new GetUserPage(this, "following", UserDataSource.getNick(), page);
        task.execute();
    }

    public void onScroll(int visibleItemCount, int totalItemCount, int firstVisibleItem) {
        if (!loading && !noMoreItems) {
            // Prefetch threshold example: with 10 visible rows starting at index 30, 30 + 10 = 40,
            // which triggers the next page when the total is 45 or less.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                loading = true;
                page++;
                loadFeed();
            }
        }
    }

    @Override
    public void onLoaded(ArrayList<UserSummary> usersList, UserProfile userProfile) {
        // An empty page ends paging until the next start.
        noMoreItems = usersList.isEmpty();
        if (!noMoreItems) {
            view.addUsers(usersList);
        }
        loading = false;
        view.setLoading(false);

        // The no-users message appears only for an empty first page. isAdded skips it if the
        // fragment has been detached by the time the result arrives.
        if (page == 1 && usersList.isEmpty() && view.isAdded()) {
            view.showNoUsers();
        }
        task = null;
    }

    @Override
    public void onUserPageError(String errorMessage) {
        loading = false;
        // Undoes the increment from onScroll, so the failed page is requested again on the next
        // scroll. Page 1 stays at 1.
        if (page > 1) {
            page--;
        }
        view.setLoading(false);
        view.showMessage(errorMessage);
        task = null;
    }
}

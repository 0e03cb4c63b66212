/*
 * Runs a paged search for posts and users on the search screen and opens the users and posts it
 * finds. search saves the query to local history and restarts from an empty list. Each later page
 * is requested by sending the ids already on screen, so the server can leave them out. onSuccess
 * decides whether a response replaces the screen or is added to it, and scrolling near the end
 * asks for more until a page comes back with no posts.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Intent;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.data.net.SearchParser;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.SearchActivity;
import net.norderio.androidapps.ui.activities.UserActivity;

public class SearchPresenter implements SearchParser.SearchCallback {
    private final SearchActivity activity;
    private String query;
    private boolean loading = false;
    private boolean exhausted = false;
    /**
     * True until the first response after startSearch; only that response can show the empty state
     * or replace the results.
     */
    private boolean firstPage;

    public SearchPresenter(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    public void search(String query) {
        this.query = query;
        saveQuery();
        startSearch();
    }

    private void startSearch() {
        exhausted = false;
        firstPage = true;
        activity.clearResults();
        fetchPosts();
    }

    private void fetchPosts() {
        StringBuilder builder = new StringBuilder();
        // Builds a comma list of the ids on screen: ids 12, 15 and 20 give "12,15,20". With no
        // results it stays empty, and the trailing comma is removed only after at least one id was
        // added.
        if (activity.getResults() != null && !activity.getResults().isEmpty()) {
            for (Post post : activity.getResults()) {
                builder.append(post.getId());
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        new SearchParser(this, query, builder.toString(), 0).execute();
    }

    @Override
    public void onSuccess(ArrayList<Post> posts, ArrayList<UserSummary> users) {
        loading = false;
        // A page with no posts ends paging even if it brought users.
        exhausted = posts.isEmpty();

        if (firstPage && users.isEmpty() && posts.isEmpty()) {
            activity.showEmptyState();
        } else if (firstPage) {
            activity.showResults(posts, users);
        } else if (!posts.isEmpty()) {
            activity.addResults(posts);
        }
        firstPage = false;
    }

    @Override
    public void onError(String message) {
        loading = false;
        activity.showMessage(message);
    }

    private void saveQuery() {
        LocalDataStore.saveSearch(query, AppApplication.getInstance());
    }

    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the last visible row is within five of the end: with 40 rows,
        // first 30 and 6 visible, 36 >= 35 triggers it.
        if (!loading && !exhausted && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
            loading = true;
            fetchPosts();
        }
    }

    public void openUser(String nick) {
        // A nick accepted by UserDataSource.isNick opens the main screen on tab 4 and closes
        // search; any other nick opens that user's profile.
        if (UserDataSource.isNick(nick)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("tab", 4);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, UserActivity.class);
            intent.putExtra("nick", nick);
            activity.startActivityForResult(intent, 7669);
        }
    }

    public void openPost(int postId, boolean showComments) {
        Intent intent = new Intent(activity, FullPostActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("goToComments", showComments);
        activity.startActivityForResult(intent, 7669);
    }
}

/*
 * Runs an endless-scrolling discover feed for a posts fragment. start clears the list and fetches
 * the first page, onScroll fetches more pages near the bottom, and onPosts adds each reply. Every
 * request sends the ids of posts already shown so that PostsParser can skip them. loading allows
 * one request at a time, and endReached stops paging after an empty page.
 */
package net.norderio.androidapps.ui.presenters;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.content.PostsParser;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.fragments.PostsFragment;

public class DiscoverPresenter extends TaskPresenter implements PostsParser.PostsListener {

    private final PostsFragment view;
    /**
     * True from loadPage until onPosts, onPostsError or cancelTask resets it, so scrolling can't
     * start a second request.
     */
    private boolean loading = false;
    private boolean endReached = false;
    private boolean refreshing = false;

    public DiscoverPresenter(PostsFragment view) {
        this.view = view;
    }

    public void refreshIfEmpty() {
        if (!loading && (view.getPosts() == null || view.getPosts().isEmpty())) {
            start();
        }
    }

    @Override
    public void start() {
        if (!loading) {
            view.clearPosts();
            // Makes the first reply after start clear the list again before adding, which drops
            // anything added between this call and the reply.
            refreshing = true;
            endReached = false;
            loadPage();
        }
    }

    private void loadPage() {
        loading = true;
        view.setRefreshing(true);
        // Joins the shown post ids with commas: posts 4, 9 and 12 give "4,9,12". The trailing
        // comma is deleted only when an id was added, so an empty list sends an empty string.
        StringBuilder ignore = new StringBuilder();
        if (view.getPosts() != null && !view.getPosts().isEmpty()) {
            for(Post post : view.getPosts()) {
                ignore.append(post.getId());
                ignore.append(",");
            }
            ignore.deleteCharAt(ignore.length() -1);
        }
        task = new PostsParser(this, "discover", ignore.toString(), false);
        task.execute();
    }

    public void onScroll(int visibleItemCount, int totalItemCount, int firstVisibleItem) {
        if (!loading && !endReached) {
            // Prefetch threshold: with 10 visible items starting at index 45 of 60 items, 55 >=
            // 55, so the next page loads five items before the end.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                loadPage();
            }
        }
    }

    @Override
    public void onPosts(ArrayList<Post> posts) {
        if (refreshing) {
            view.clearPosts();
            refreshing = false;
        }
        // An empty page ends paging until start resets endReached.
        endReached = posts.isEmpty();
        loading = false;
        view.setRefreshing(false);
        // A message appears only when both the list and the page are empty. An empty page on a
        // non-empty list adds nothing.
        if (view.getPosts() == null || view.getPosts().isEmpty()) {
            if (posts.isEmpty()) {
                view.showMessage("");
            } else {
                view.addPosts(posts);
            }
        } else if (!posts.isEmpty()) {
            view.addPosts(posts);
        }
        task = null;
    }

    @Override
    public void onPostsError(String message) {
        view.showMessage(message);
        // endReached is left unchanged, so a later scroll can retry.
        loading = false;
        task = null;
    }

    @Override
    public void cancelTask() {
        super.cancelTask();
        loading = false;
    }
}

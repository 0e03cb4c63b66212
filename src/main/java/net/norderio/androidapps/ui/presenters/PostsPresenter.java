/*
 * Pages through one user's posts for a PostsFragment2. It starts at page 1 and fetches the next
 * page when the list is scrolled near its end. start resets the list and page number, and loadPage
 * starts a PostsParser for the current page. onLoaded or onFailure then ends that load and clears
 * the task. The first page also fills the profile bar and clears the view. When the nick is the
 * logged-in user's, each loaded batch is added to Firebase App Indexing.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.user.PostsParser;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.fragments.PostsFragment2;
import net.norderio.androidapps.util.CrashReporter;

public class PostsPresenter extends TaskPresenter implements PostsParser.PostsCallback {
    private final PostsFragment2 view;
    private final String nick;
    /**
     * Every post loaded since the last start, in page order. The view receives each batch
     * separately.
     */
    private final ArrayList<Post> posts = new ArrayList<>();
    /**
     * 1-based number of the page being requested or last loaded.
     */
    private int page;
    private boolean loading = false;
    /**
     * Set when a page comes back empty. It stops onScrolled from asking for more until start
     * clears it.
     */
    private boolean lastPageEmpty = false;

    public PostsPresenter(PostsFragment2 view, String nick) {
        this.view = view;
        this.nick = nick;
    }

    @Override
    public void start() {
        // Ignored while a load is running, so a refresh during loading does not restart it.
        if(!loading) {
            posts.clear();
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

    private void loadPage() {
        loading = true;
        view.setRefreshing(true);
        cancelTask();
        task = new PostsParser(this, nick, page);
        task.execute();
    }

    @Override
    public void onLoaded(ArrayList<Post> posts, UserProfile profile) {
        // Profile counts are applied only for page 1, which is also when the view's old posts are
        // cleared, so a refresh replaces the list instead of appending. profile must be non-null
        // for page 1.
        if(page == 1) {
            view.getProfileBar().setNumPosts(profile.getPostsCount());
            view.getProfileBar().setNumFollowers(profile.getFollowersCount());
            view.getProfileBar().setNumFollowing(profile.getFollowingCount());
            view.getProfileBar().setNumMedals(profile.getMedalsCount());
            view.clearPosts();
        }

        // For example, if page 3 returns nothing, lastPageEmpty becomes true and onScrolled never
        // requests page 4.
        lastPageEmpty = posts.isEmpty();

        if (!posts.isEmpty()) {
            this.posts.addAll(posts);
            view.showPosts(posts);

            // Own posts are added to the Firebase App Indexing index
            if (UserDataSource.isNick(nick)) {
                ArrayList<com.google.firebase.appindexing.Indexable> list = new ArrayList<>();

                // Each document takes the post's title, url and first image url, so each post
                // needs at least one image.
                for (Post post : posts) {
                    com.google.firebase.appindexing.Indexable ind = com.google.firebase.appindexing.builders.Indexables.digitalDocumentBuilder()
                            .setName(post.getTitle())
                            .setUrl(post.getUrl())
                            .setImage(post.getImages().get(0).getUrl())
                            .build();
                    list.add(ind);
                }

                com.google.firebase.appindexing.Indexable[] array = new com.google.firebase.appindexing.Indexable[list.size()];
                list.toArray(array);

                // update runs asynchronously. Its outcome is only logged and does not affect
                // paging.
                com.google.android.gms.tasks.Task<Void> indexTask = com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(array);
                indexTask.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        CrashReporter.logMessage(Log.INFO, "App Indexing API: Successfully added user's posts to index");
                    }
                });
                indexTask.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        CrashReporter.logMessage(Log.ERROR, "App Indexing API: Failed to add user's posts to index");
                    }
                });
            }
        }

        loading = false;
        view.setRefreshing(false);

        // An empty first page means there are no posts at all, so the empty state is shown.
        if(page == 1 && posts.isEmpty()) {
            view.showEmptyState();
        }

        task = null;
    }

    @Override
    public void onFailure(String message) {
        // Steps back so the next scroll asks for the same page again. For example, if page 2
        // fails, page becomes 1 and the next trigger increments it back to 2.
        page--;
        loading = false;
        view.showMessage(message);
        task = null;
    }

    public void onScrolled(int visibleItemCount, int totalItemCount, int firstVisibleItem) {
        // Triggers when the last visible item is within five of the end. For example, with 20
        // items, first visible 12 and 4 visible: 16 >= 15, so the next page loads.
        if(!loading && !lastPageEmpty && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
            page++;
            loadPage();
        }
    }

    public void openPost(int position) {

        Intent startIntent = new Intent(view.getActivity(), FullPostActivity.class);
        startIntent.putExtra("postId", position);
        view.getActivity().startActivityForResult(startIntent, 7669);

        AppApplication.trackEvent(UserDataSource.isNick(nick) ? "Profile" : "User", "Publications", "Go to post");
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Post>  getPosts() {
        return posts;
    }
}

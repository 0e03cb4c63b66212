/*
 * Feeds the timeline's post list and a separate list of suggested nearby places. Posts load page
 * by page through PostsParser in the inherited task slot, sending the ids already shown so they
 * are not returned again. When AppApplication holds a non-empty preloaded list, that list is used
 * instead of a request. Suggestions load through SuggestUsers in a second slot, postsTask, and are
 * fetched again with location-updated results after onLocation reports a server-side location
 * update. Flags shared by the callbacks guard the two slots and stop paging once a page comes back
 * empty.
 */
package net.norderio.androidapps.ui.presenters;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.content.PostsParser;
import net.norderio.androidapps.data.net.user.SuggestUsers;
import net.norderio.androidapps.data.net.user.UpdateLocation;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.fragments.PostListFragment;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.UiHelper;

public class TimelinePresenter extends TaskPresenter implements PostsParser.PostsListener,
        SuggestUsers.SuggestUsersCallback {
    private final PostListFragment fragment;
    private boolean loading = false;
    private boolean exhausted = false;
    /**
     * Passed to every PostsParser request; only reload sets it.
     */
    private boolean refreshOnly = false;
    /**
     * Set when a suggestion response comes back empty; after that, loadFilteredPosts requests
     * nothing.
     */
    private boolean noFilteredPosts = false;
    /**
     * True while the suggestions request from loadIfNeeded runs, which blocks a second one;
     * loadFilteredPosts checks this flag but does not set it.
     */
    private boolean fetchingFilters = false;
    /**
     * The suggestions request slot, separate from the inherited task that holds the posts request.
     */
    private SuggestUsers postsTask;
    /**
     * Becomes true after a successful location update and is passed to every later SuggestUsers
     * request.
     */
    private boolean locationUpdated = false;

    public TimelinePresenter(PostListFragment fragment) {
        this.fragment = fragment;
    }

    public void loadIfNeeded() {
        // Posts and suggestions are checked separately; the suggestions request runs only for a
        // logged-in user who has no places on screen yet.
        if (!loading && (fragment.getPosts() == null || fragment.getPosts().isEmpty())) {
            start();
        }

        if (!fetchingFilters && UserDataSource.isLoggedIn() && (fragment.getNearbyPlaces() == null || fragment.getNearbyPlaces().isEmpty())) {
            fetchingFilters = true;
            postsTask = new SuggestUsers(this, "", null, locationUpdated);
            postsTask.execute();
        }
    }

    @Override
    public void cancelTask() {
        // Both slots are cancelled, and the suggestions slot is always cleared afterwards. A
        // cancelled task never calls back, so its flags are reset here.
        super.cancelTask();
        if (postsTask != null && postsTask.getStatus() != AsyncTask.Status.FINISHED) {
            postsTask.cancel(true);
        }
        postsTask = null;
        loading = false;
        fetchingFilters = false;
    }

    @Override
    public void start() {
        // Ignored while a page is loading; otherwise the list is cleared and paging starts again
        // from the beginning.
        if (!loading) {
            fragment.clearPosts();
            exhausted = false;
            loadPosts();
        }
    }

    private void loadPosts() {
        loading = true;
        fragment.setRefreshing(true);

        // The current list is emptied, then posts preloaded into AppApplication are delivered at
        // once through onPosts and cleared, so they are used once and no request is made.
        if (AppApplication.getProducts() != null && AppApplication.getProducts().size() > 0) {
            if (fragment.getPosts() != null) {
                fragment.getPosts().clear();
            }

            onPosts(AppApplication.getProducts());
            AppApplication.getProducts().clear();
        } else {
            StringBuilder builder = new StringBuilder();
            // The ids shown so far, for example 7, 9 and 11 as "7,9,11"; empty on the first page.
            if (fragment.getPosts() != null && !fragment.getPosts().isEmpty()) {
                for (Post post : fragment.getPosts()) {
                    builder.append(post.getId());
                    builder.append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
            }

            task = new PostsParser(this, "timeline", builder.toString(), refreshOnly);
            task.execute();
        }
    }

    public void onScroll(int visibleItemCount, int totalItemCount, int firstVisibleItem) {
        // The parameter order differs from SearchPresenter.onScroll. A page is requested within
        // five rows of the end: total 20, first 12 and visible 4 give 16 >= 15.
        if (!loading && !exhausted && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
            loadPosts();
        }
    }

    @Override
    public void onPosts(ArrayList<Post> posts) {
        // An empty page ends paging until start or onLocationUpdated resets the flag.
        exhausted = posts.isEmpty();
        loading = false;
        fragment.setRefreshing(false);

        // When both the list and the new page are empty, the fragment is asked to show an empty
        // message.
        if (fragment.getPosts() != null && fragment.getPosts().isEmpty() && posts.isEmpty()) {
            fragment.showMessage("");
        } else {
            if (!posts.isEmpty()) {
                fragment.appendPosts(posts);

                // Add posts to App Indexing API
                ArrayList<com.google.firebase.appindexing.Indexable> builders = new ArrayList<>();
                for (int i = 0; i < posts.size(); i++) {
                    // Only posts whose author passes UserDataSource.isNick are indexed, each under
                    // its title, URL and first image, so such a post needs at least one image.
                    if (UserDataSource.isNick(posts.get(i).getUser().getNick())) {
                        builders.add(com.google.firebase.appindexing.builders.Indexables.digitalDocumentBuilder()
                                .setName(posts.get(i).getTitle())
                                .setUrl(posts.get(i).getUrl())
                                .setImage(posts.get(i).getImages().get(0).getUrl())
                                .build());
                    }
                }

                if (!builders.isEmpty()) {
                    com.google.firebase.appindexing.Indexable[] array = new com.google.firebase.appindexing.Indexable[builders.size()];
                    builders.toArray(array);
                    com.google.android.gms.tasks.Task<Void> result = com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(array);
                    result.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            CrashReporter.logMessage(Log.INFO, "App Indexing API: Successfully added user's posts to index");
                        }
                    });

                    result.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            CrashReporter.logMessage(Log.ERROR, "App Indexing API: Failed to add user's posts to index, " + e.getMessage());
                        }
                    });
                }
            }
        }
        task = null;
    }

    @Override
    public void onPostsError(String message) {
        fragment.showMessage(message);
        loading = false;
        task = null;
    }

    public boolean isLoading() {
        return loading;
    }

    public void reload(boolean refreshOnly, boolean restart) {
        this.refreshOnly = refreshOnly;
        // cancelTask also clears loading, and it is cleared again here. With restart false the
        // list keeps its posts and the next load waits for start or a scroll.
        cancelTask();
        loading = false;
        if (restart) {
            start();
        }
    }

    @Override
    public void onUsersLoaded(ArrayList<UserProfile> users) {
        postsTask = null;
        fetchingFilters = false;
        // An empty result turns off further loadFilteredPosts calls; any progress dialog is
        // dismissed either way.
        if (!users.isEmpty()) {
            fragment.setNearbyPlaces(users);
        } else {
            noFilteredPosts = true;
        }
        UiHelper.dismissProgressDialog();
    }

    @Override
    public void onSuggestError(String message) {
        postsTask = null;
        fetchingFilters = false;
        CrashReporter.logMessage(Log.ERROR, message);
    }

    public void loadFilteredPosts() {
        if (!fetchingFilters && !noFilteredPosts) {
            StringBuilder builder = new StringBuilder();
            if (fragment.getNearbyPlaces() != null && !fragment.getNearbyPlaces().isEmpty()) {
                for (UserProfile place : fragment.getNearbyPlaces()) {
                    builder.append(place.getId());
                    builder.append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
            }

            postsTask = new SuggestUsers(this, builder.toString(), null, locationUpdated);
            postsTask.execute();
        }
    }

    public void onLocation(Location location) {
        new UpdateLocation(new UpdateLocation.UpdateLocationCallback() {
            @Override
            public void onLocationUpdated() {
                // A running suggestions request is cancelled and the filter flags are reset, so
                // loadFilteredPosts fetches again with locationUpdated true and leaves out the
                // places already shown.
                if (postsTask != null) postsTask.cancel(true);
                fetchingFilters = false;
                exhausted = false;
                locationUpdated = true;
                loadFilteredPosts();
            }

            @Override
            public void onLocationUpdateFailed() {
                // A failed update shows an empty message and leaves the suggestions as they are.
                fragment.showMessage("");
            }
        }, location).execute();
    }
}

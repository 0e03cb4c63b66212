/*
 * Runs the saved-posts browser: it lists a folder, moves between folders, and creates, renames,
 * deletes and moves folders and posts, using one server parser per action. One busy flag controls
 * the action methods: each returns without doing anything while the flag is set, sets it when it
 * launches a parser, and every callback clears it. Moving a post takes two steps. startMovingPost
 * records the post and its folder and goes back to the root, and then openFolder treats the next
 * folder tap as the move target instead of navigating.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Intent;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.saved.AddSavedPostParser;
import net.norderio.androidapps.data.net.saved.ChangeFolderParser;
import net.norderio.androidapps.data.net.saved.CreateFolderParser;
import net.norderio.androidapps.data.net.saved.MoveSavedPostParser;
import net.norderio.androidapps.data.net.saved.RemoveFolderParser;
import net.norderio.androidapps.data.net.saved.RemoveSavedPostParser;
import net.norderio.androidapps.data.net.saved.SavedPostsParser;
import net.norderio.androidapps.definition.Category;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.fragments.SavedPostsFragment;

public class SavedPostsPresenter extends TaskPresenter implements SavedPostsParser.SavedPostsCallback,
        CreateFolderParser.CreateFolderCallback, AddSavedPostParser.AddSavedPostCallback,
        ChangeFolderParser.ChangeFolderCallback, MoveSavedPostParser.MoveSavedPostCallback,
        RemoveFolderParser.RemoveFolderCallback, RemoveSavedPostParser.RemoveSavedPostCallback {

    private final SavedPostsFragment fragment;
    /**
     * Checked by every request method except start, which runs even while busy; every success and
     * error callback clears it.
     */
    private boolean busy = false;
    /**
     * Starts true. After chooseMoveTarget sets it false, onPostsLoaded drops the posts of every
     * listing it receives.
     */
    private boolean firstPage = true;

    /**
     * The value passed to SavedPostsParser for the folder on screen; 0 is the root.
     */
    private int currentFolder;
    /**
     * The post being moved, or -1 outside move mode; while it is set, openFolder moves the post
     * instead of navigating.
     */
    private int movingPost;
    private int sourceFolder;
    /**
     * Stays -1 until chooseMoveTarget sets it; while movingPost is -1 and this is set, openFolder
     * calls moveFolderTo.
     */
    private int targetFolder;

    public SavedPostsPresenter(SavedPostsFragment fragment) {
        this.fragment = fragment;
        currentFolder = 0;
        movingPost = -1;
        targetFolder = -1;
    }

    @Override
    public void start() {
        // Unlike the action methods, start cancels the current listing and reloads currentFolder
        // even while busy, and the success callbacks use this to refresh the view.
        cancelTask();
        task = new SavedPostsParser(this, currentFolder);
        task.execute();
        busy = true;
        fragment.setRefreshing(true);
    }

    // region Navigation
    public boolean goToRootFolder() {
        // Returns false and loads nothing when a request is running or the root is already on
        // screen.
        if (!busy && currentFolder != 0) {
            currentFolder = 0;
            task = new SavedPostsParser(this, 0);
            task.execute();
            busy = true;
            fragment.setRefreshing(true);
            return true;
        }
        return false;
    }

    public void openFolder(int position) {
        // Move modes come before navigation: a pending post move wins over targetFolder, and plain
        // navigation happens only when neither is set and no request is running.
        if (movingPost != -1) {
            movePostTo(position);
        } else if (targetFolder != -1) {
            moveFolderTo(position);
        } else if (!busy) {
            currentFolder = position;
            task = new SavedPostsParser(this, currentFolder);
            task.execute();
            busy = true;
            fragment.setRefreshing(true);
        }
    }

    public void openPost(int postId) {
        if (fragment.getActivity() == null) return;
        Intent intent = new Intent(fragment.getActivity(), FullPostActivity.class);
        intent.putExtra("postId", postId);
        fragment.startActivity(intent);
        AppApplication.trackEvent("Saved Posts", "Go to post");
    }

    public void moveFolderTo(int position) {
        if (!busy) {
            new AddSavedPostParser(this, targetFolder, position).execute();
            busy = true;
        }
    }
    // endregion

    // region Manage Posts
    public void createFolder(String folderName) {
        if (!busy) {
            new CreateFolderParser(this, folderName).execute();
            busy = true;
            fragment.setRefreshing(true);
            AppApplication.trackEvent("Saved Posts", "Create folder");
        }
    }

    public void deletePost(int postId) {
        if (!busy) {
            new RemoveSavedPostParser(this, postId, currentFolder).execute();
            busy = true;
            fragment.setRefreshing(true);
            AppApplication.trackEvent("Saved Posts", "Delete post");
        }
    }

    public void deleteFolder(int position) {
        if (!busy) {
            new RemoveFolderParser(this, position).execute();
            busy = true;
            fragment.setRefreshing(true);
            AppApplication.trackEvent("Saved Posts", "Delete folder");
        }
    }

    public void startMovingPost(int postId) {
        // The source folder is saved before goToRootFolder resets currentFolder to 0. If a request
        // is running, goToRootFolder does nothing, but move mode is still entered.
        sourceFolder = currentFolder;
        movingPost = postId;
        goToRootFolder();
    }

    public void chooseMoveTarget(int moveTarget) {
        targetFolder = moveTarget;
        firstPage = false;
    }

    public void cancelMove() {
        // Only movingPost is reset; sourceFolder and targetFolder keep their values.
        movingPost = -1;
    }

    public void movePostTo(int position) {
        if (!busy) {
            // Picking the folder the post came from shows an error message and leaves move mode
            // on, so another folder can be tapped.
            if (sourceFolder != position) {
                new MoveSavedPostParser(this, movingPost, sourceFolder, position).execute();
                busy = true;
                fragment.setRefreshing(true);
                AppApplication.trackEvent("Saved Posts", "Move post");
            } else {
                fragment.showMessage(fragment.getString(R.string.error_move_to_same_folder));
            }
        }
    }


    public void renameFolder(String newTitle) {
        if (!busy) {
            new ChangeFolderParser(this, currentFolder, newTitle).execute();
            busy = true;
            fragment.setRefreshing(true);
            AppApplication.trackEvent("Saved Posts", "Change folder");
        }
    }
    // endregion

    @Override
    public void onPostsLoaded(Category folder, ArrayList<Category> subfolders, ArrayList<Post> posts) {
        // Once a move target has been chosen, listings show folders only; the posts list passed in
        // is emptied in place.
        if (!firstPage) {
            posts.clear();
        }
        fragment.showFolderContents(folder, subfolders, posts);
        busy = false;
    }

    @Override
    public void onSavedPostsError(String message) {
        fragment.showMessage(message);
        busy = false;
    }

    @Override
    public void onFolderCreated() {
        // Cleared before start, which sets busy again for the reload; doing it the other way round
        // would leave the reload running with busy false.
        busy = false;
        start();
    }

    @Override
    public void onPostAdded() {
        busy = false;
        fragment.showSaveSuccess();
    }

    @Override
    public void onCreateFolderError(String message) {
        fragment.showMessage(message);
        busy = false;
    }

    @Override
    public void onFolderRemoved(int position) {
        fragment.showPostAt(position);
        busy = false;
    }

    @Override
    public void onAddPostError(String message) {
        fragment.showMessage(message);
        busy = false;
    }

    @Override
    public void onPostRemoved(int position) {
        fragment.showFolderAt(position);
        busy = false;
    }

    @Override
    public void onFolderChanged(String title) {
        fragment.setToolbarTitle(title);
        busy = false;
    }

    @Override
    public void onChangeFolderError(String message) {
        fragment.showMessage(message);
        busy = false;
    }

    @Override
    public void onMovePostError(String message) {
        fragment.showMessage(message);
        busy = false;
    }

    @Override
    public void onRemoveFolderError(String message) {
        fragment.showMessage(message);
        busy = false;
    }

    @Override
    public void onRemovePostError(String message) {
        fragment.showMessage(message);
        busy = false;
    }

    @Override
    public void onPostMoved(int position) {
        // Ends move mode both in the fragment and here, then reloads currentFolder so the list
        // shows the move.
        fragment.setMoveMode(false);
        busy = false;

        movingPost = -1;

        start();
    }
}

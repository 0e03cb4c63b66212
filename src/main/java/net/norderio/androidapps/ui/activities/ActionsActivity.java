/*
 * Keeps a log of the post and user actions taken on this screen (likes, votes, comment counts,
 * follows and deletes), applies each one to the UI through callbacks, and hands the log back as
 * the activity result when the screen finishes. Each action is stored as a colon-separated string.
 * When a child screen returns with request code 7669 and an "actions" extra, every string is
 * parsed and fed back through the matching record method. That updates this screen's UI and also
 * appends the action to its own log, which carries it one level further up the stack.
 */
package net.norderio.androidapps.ui.activities;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.ui.presenters.FollowPresenter;
import net.norderio.androidapps.ui.presenters.ShareController;

/**
 * Base activity to act as a callback to fragments (to notify actions that must change in the UI)
 * as well as pass data as a result (to notify actions in parent activities).
 */
public abstract class ActionsActivity extends BaseActivity
        implements ShareController.ShareCallback, FollowPresenter.FollowListener {

    /**
     * Ordered log of encoded actions, appended by every record method, replayed ones included; it
     * is sent whole in finish, even when empty.
     */
    private final ArrayList<String> actions = new ArrayList<>();
    /**
     * Optional; while null, recordDelete only logs the action.
     */
    private DeleteListener deleteListener;

    // Save actions as we execute them, to be sent in the result intent.

    public void recordLike(int postId, boolean like) {
        // Each record method updates the UI first and then logs. The encoded string must match
        // what onActivityResult parses, so changing one format means changing its parser too.
        onLikeResult(postId, like);
        actions.add("like:" + postId + ":" + like);
    }

    /**
     * contentFilter must be non-null because its toString is stored last; for post 12, vote 1 and
     * a label "hot" the entry is "vote:12:1:hot".
     */
    public void recordVote(int postId, int voteValue, ContentFilter contentFilter) {
        onVoteResult(postId, voteValue, contentFilter);
        actions.add("vote:" + postId + ":" + voteValue + ":" + contentFilter.toString());
    }

    public void recordComments(int postId, int numComments) {
        onCommentsChanged(postId, numComments);
        actions.add("comments:" + postId + ":" + numComments);
    }

    /**
     * usernames is stored between two colons and is parsed back by splitting on them, so it must
     * not itself contain a colon.
     */
    public void recordFollow(String usernames, boolean follow, int postId) {
        notifyFollowChanged(usernames, follow, postId);
        actions.add("follow:" + usernames + ":" + follow + ":" + postId);
    }

    public void recordDelete(boolean fromPostView) {
        actions.add("delete:" + fromPostView);
        if (deleteListener != null) {
            deleteListener.onDeleted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results under request code 7669 that carry the "actions" extra are replayed; the
        // result code is not checked.
        if (requestCode == 7669 && data != null && data.hasExtra("actions")) {
            // Reproduce the actions that happened in a lower level of the activity stack, so
            // a level up the UI is also updated accordingly
            @SuppressWarnings("unchecked")
            ArrayList<String> actions = (ArrayList<String>) data.getSerializableExtra("actions");
            for (String str : actions) {
                if (str.startsWith("like")) {
                    // start is the index just after the first colon and end the index just after
                    // the second, so the id is the text between them and the flag is the rest;
                    // "like:12:true" gives start 5, end 8, id "12" and like true.
                    int start = str.indexOf(":") + 1;
                    int end = str.indexOf(":", start) + 1;
                    int postId = Integer.parseInt(str.substring(start, end - 1));
                    boolean like = Boolean.parseBoolean(str.substring(end));
                    recordLike(postId, like);
                } else if (str.startsWith("vote")) {
                    // For "vote:12:1:hot": start 5 and end 8 give id 12; then start 8 and end 10
                    // give vote 1; the label is everything left, "hot", so only the label may
                    // contain further colons.
                    int start = str.indexOf(":") + 1;
                    int end = str.indexOf(":", start) + 1;
                    int postId = Integer.parseInt(str.substring(start, end - 1));
                    start = end;
                    end = str.indexOf(":", start) + 1;
                    int voteValue = Integer.parseInt(str.substring(start, end - 1));
                    String filterLabel = str.substring(end);
                    ContentFilter contentFilter = new ContentFilter(filterLabel);
                    recordVote(postId, voteValue, contentFilter);
                } else if (str.startsWith("comments")) {
                    int start = str.indexOf(":") + 1;
                    int end = str.indexOf(":", start) + 1;
                    int postId = Integer.parseInt(str.substring(start, end - 1));
                    int numComments = Integer.parseInt(str.substring(end));
                    recordComments(postId, numComments);
                } else if (str.startsWith("follow")) {
                    int start = str.indexOf(":") + 1;
                    int end = str.indexOf(":", start) + 1;
                    String usernames = str.substring(start, end - 1);
                    start = end;
                    end = str.indexOf(":", start) + 1;
                    // The parse order matches recordFollow: usernames, then the boolean, then the
                    // post id taken from the remaining text.
                    boolean follow = Boolean.parseBoolean(str.substring(start, end - 1));
                    int postId = Integer.parseInt(str.substring(end));
                    recordFollow(usernames, follow, postId);
                } else if (str.startsWith("delete")) {
                    int end = str.indexOf(":") + 1;
                    // An entry of just "delete" with no colon gives end 0, so the whole string is
                    // parsed and yields false.
                    boolean fromPostView = Boolean.parseBoolean(str.substring(end));
                    // The confirmation snackbar is shown only when the delete did not come from
                    // the post view, and it needs rootView to be set by the subclass.
                    if (!fromPostView) {
                        Snackbar snackbar = Snackbar.make(rootView,
                                getString(R.string.post_delete_complete), Snackbar.LENGTH_LONG);
                        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white));
                        snackbar.show();
                    }
                    // Replayed as true whatever was parsed, so an activity further up that replays
                    // this log does not show the snackbar a second time.
                    recordDelete(true);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Save all the actions executed in this activity as the result
        Intent data = new Intent();
        // The list is Serializable, which is how onActivityResult reads it back with
        // getSerializableExtra.
        data.putExtra("actions", actions);
        // Set before super.finish so the result is delivered with it; super here is
        // BaseActivity.finish, which also plays the exit animation.
        setResult(7659, data);
        super.finish();
    }

    /**
     * Set the delete listener.
     */
    protected void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    // Required implementation

    protected abstract void onCommentsChanged(int postId, int numComments);

    /**
     * Listener interface for delete actions in ActionsActivity.
     */
    public interface DeleteListener {
        /**
         * Triggered whenever a delete action occurs.
         */
        void onDeleted();
    }
}

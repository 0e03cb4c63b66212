/*
 * Moves a saved post between folders with a POST of post_id, from_folder and to_folder to
 * saved/movepost, then reports the outcome to the callback.
 */
package net.norderio.androidapps.data.net.saved;

import net.norderio.androidapps.data.net.ApiParser;

public class MoveSavedPostParser extends ApiParser {

    private MoveSavedPostCallback listener;
    /**
     * Copied from the constructor so that onPostMoved can name the moved post without parsing the
     * reply.
     */
    private int postId;

    public interface MoveSavedPostCallback {
        void onPostMoved(int postId);
        void onMovePostError(String errorMessage);
    }

    public MoveSavedPostParser(MoveSavedPostCallback listener, int postId, int sourceFolderId, int targetFolderId) {
        super("saved/movepost", requestType.POST, true);
        this.listener = listener;
        addIntParam("post_id", postId);
        addIntParam("from_folder", sourceFolderId);
        addIntParam("to_folder", targetFolderId);
        this.postId = postId;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (success)
            listener.onPostMoved(postId);
        else
            listener.onMovePostError(errorMessage);
    }
}

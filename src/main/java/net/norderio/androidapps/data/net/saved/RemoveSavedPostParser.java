/*
 * Removes a post from a saved folder by POSTing post_id and folder_id to saved/remove. It then
 * reports onPostRemoved with that post id, or onRemovePostError with the error message.
 */
package net.norderio.androidapps.data.net.saved;

import net.norderio.androidapps.data.net.ApiParser;

public class RemoveSavedPostParser extends ApiParser {

    private RemoveSavedPostCallback listener;
    /**
     * Only the post id is kept for the callback; the folder id is sent but not remembered.
     */
    private int postId;

    public interface RemoveSavedPostCallback {
        void onPostRemoved(int postId);
        void onRemovePostError(String errorMessage);
    }

    public RemoveSavedPostParser(RemoveSavedPostCallback listener, int postId, int folderId) {
        super("saved/remove", requestType.POST, true);
        this.listener = listener;
        addIntParam("post_id", postId);
        addIntParam("folder_id", folderId);
        this.postId = postId;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (success)
            listener.onPostRemoved(postId);
        else
            listener.onRemovePostError(errorMessage);
    }
}

/*
 * Saves a post into a folder by POSTing post_id and folder_id to saved/add. On completion the
 * callback gets onPostAdded on success or onAddPostError with the error message; the reply body is
 * not read.
 */
package net.norderio.androidapps.data.net.saved;

import net.norderio.androidapps.data.net.ApiParser;

public class AddSavedPostParser extends ApiParser {

    private final AddSavedPostCallback listener;

    public interface AddSavedPostCallback {
        void onPostAdded();
        void onAddPostError(String errorMessage);
    }

    public AddSavedPostParser(AddSavedPostCallback listener, int postId, int targetFolderId) {
        super("saved/add", requestType.POST, true);
        this.listener = listener;
        addIntParam("post_id", postId);
        addIntParam("folder_id", targetFolderId);
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (success)
            listener.onPostAdded();
        else
            listener.onAddPostError(errorMessage);
    }
}

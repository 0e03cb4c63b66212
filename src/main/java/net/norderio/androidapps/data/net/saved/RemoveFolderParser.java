/*
 * Deletes a saved-posts folder by POSTing its folder_id to saved/removefolder, then tells the
 * callback which folder went, or why the request failed.
 */
package net.norderio.androidapps.data.net.saved;

import net.norderio.androidapps.data.net.ApiParser;

public class RemoveFolderParser extends ApiParser {

    private final RemoveFolderCallback listener;
    /**
     * Echoed back in onFolderRemoved so the caller learns which folder the result belongs to; the
     * reply is not parsed.
     */
    private final int folderId;

    public interface RemoveFolderCallback {
        void onFolderRemoved(int folderId);
        void onRemoveFolderError(String errorMessage);
    }

    public RemoveFolderParser(RemoveFolderCallback listener, int folderId) {
        super("saved/removefolder", requestType.POST, true);
        this.listener = listener;
        this.folderId = folderId;
        addIntParam("folder_id", folderId);
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (success)
            listener.onFolderRemoved(folderId);
        else
            listener.onRemoveFolderError(errorMessage);
    }
}

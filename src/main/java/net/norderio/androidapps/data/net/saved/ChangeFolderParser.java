/*
 * Sends a folder's id and a new name to saved/changefolder as a POST, then reports success or the
 * error message to the callback.
 */
package net.norderio.androidapps.data.net.saved;

import net.norderio.androidapps.data.net.ApiParser;

public class ChangeFolderParser extends ApiParser {

    private final ChangeFolderCallback listener;
    /**
     * Kept so that onFolderChanged can return the name the request sent, since the reply itself is
     * not parsed.
     */
    private final String folderName;

    public interface ChangeFolderCallback {
        void onFolderChanged(String folderName);
        void onChangeFolderError(String errorMessage);
    }

    public ChangeFolderParser(ChangeFolderCallback listener, int folderId, String folderName) {
        super("saved/changefolder", requestType.POST, true);
        this.listener = listener;
        addIntParam("folder_id", folderId);
        addParam("name", folderName);
        this.folderName = folderName;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (success)
            listener.onFolderChanged(folderName);
        else
            listener.onChangeFolderError(errorMessage);
    }
}

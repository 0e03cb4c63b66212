/*
 * Creates a saved-posts folder by POSTing the given name to saved/createfolder. On completion the
 * callback gets onFolderCreated, which carries no id or name, or onCreateFolderError with the
 * error message.
 */
package net.norderio.androidapps.data.net.saved;

import net.norderio.androidapps.data.net.ApiParser;

public class CreateFolderParser extends ApiParser {

    private final CreateFolderCallback listener;

    public interface CreateFolderCallback {
        void onFolderCreated();
        void onCreateFolderError(String errorMessage);
    }

    public CreateFolderParser(CreateFolderCallback listener, String folderName) {
        super("saved/createfolder", requestType.POST, true);
        this.listener = listener;
        addParam("name", folderName);
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (success)
            listener.onFolderCreated();
        else
            listener.onCreateFolderError(errorMessage);
    }
}

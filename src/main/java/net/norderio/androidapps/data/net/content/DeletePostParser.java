/*
 * Deletes a post by id with a POST to content/delete and reports to a DeletePostListener through
 * onSuccess, or through onDeletePostError with the base error message. The outcome rests only on
 * the base success flag.
 */
package net.norderio.androidapps.data.net.content;

import net.norderio.androidapps.data.net.ApiParser;

public class DeletePostParser extends ApiParser {

    private final DeletePostListener listener;

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public DeletePostParser(DeletePostListener listener, int postId) {
        super("content/delete", requestType.POST, true);

        this.listener = listener;

        addIntParam("post_id", postId);
    }

    protected void deliverResult(Void aVoid) {
        if (success) {
            listener.onSuccess();
        } else {
            listener.onDeletePostError(errorMessage);
        }
    }

    public interface DeletePostListener {
        void onSuccess();
        void onDeletePostError(String errorMessage);
    }
}

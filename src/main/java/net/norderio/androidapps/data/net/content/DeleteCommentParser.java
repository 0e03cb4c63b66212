/*
 * Deletes a comment by id with a POST to content/deletecomment and then tells a
 * DeleteCommentListener whether the base request succeeded. On failure it passes the base error
 * message. No response fields are read.
 */
package net.norderio.androidapps.data.net.content;

import net.norderio.androidapps.data.net.ApiParser;

public class DeleteCommentParser extends ApiParser {

    private final DeleteCommentListener listener;

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public DeleteCommentParser(DeleteCommentListener listener, int commentId) {
        super("content/deletecomment", requestType.POST, true);

        this.listener = listener;

        addIntParam("comment_id", commentId);
    }

    protected void deliverResult(Void aVoid) {
        if (success) {
            listener.onCommentDeleted();
        } else {
            listener.onDeleteCommentError(errorMessage);
        }
    }

    public interface DeleteCommentListener {
        void onCommentDeleted();
        void onDeleteCommentError(String errorMessage);
    }
}

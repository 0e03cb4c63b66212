/*
 * Posts a new comment, optionally as a reply and with pictures, to content/comment as a multipart
 * request. It then gives an AddCommentListener either the medals and points from the base getters
 * or the base error message.
 */
package net.norderio.androidapps.data.net.content;

import android.net.Uri;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Points;

public class AddCommentParser extends ApiParser {

    private final AddCommentListener listener;

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public AddCommentParser(AddCommentListener listener, String commentBody,
                            int postId, ArrayList<Uri> pictures, int answeringId) {
        super("content/comment", requestType.MULTIPART, true);

        this.listener = listener;

        addIntParam("post_id", postId);
        addParam("comment", commentBody);
        // An answeringId of -1 marks a top-level comment, so no answering parameter is sent. Any
        // other value is sent as the id of the comment being replied to.
        if (answeringId != -1) {
            addIntParam("answering", answeringId);
        }
        setPictures(pictures);
    }

    protected void deliverResult(Void aVoid) {
        if (success) {
            listener.onCommentAdded(getMedals(), getPoints());
        } else {
            listener.onAddCommentError(errorMessage);
        }
    }

    public interface AddCommentListener {
        void onCommentAdded(ArrayList<Reward2> medals, Points points);
        void onAddCommentError(String errorMessage);
    }
}

/*
 * Sends a like request for a comment with a POST to content/likecomment and reports the like state
 * from the response to a LikeCommentListener. The base request runs first, and the liking field is
 * read afterwards. The stored comment id is passed back in both callbacks so one listener can tell
 * the results for several comments apart.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class LikeCommentParser extends ApiParser {

    private final LikeCommentListener listener;
    private int commentId;
    private boolean liking;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public LikeCommentParser(LikeCommentListener listener, int commentId) {
        super("content/likecomment", requestType.POST, true);

        this.listener = listener;
        // The id is kept because the response is never read for it, yet both callbacks must name
        // the comment.
        this.commentId = commentId;

        addIntParam("comment_id", commentId);
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            try {
                // Only a value of exactly 1 counts as liked; 0 or any other number gives false. A
                // missing or non-numeric field throws, which turns the result into an error.
                liking = response.getInt("liking") == 1;
            } catch (JSONException e) {
                success = false;

                CrashReporter.logException(e);
            }
        }

        return null;
    }

    protected void deliverResult(Void aVoid) {
        if (success) {
            listener.onLike(commentId, liking, getMedals(), getPoints());
        } else {
            listener.onError(commentId, errorMessage);
        }
    }

    public interface LikeCommentListener {
        void onLike(int commentId, boolean liking, ArrayList<Reward2> medals, Points points);
        void onError(int commentId, String errorMessage);
    }
}

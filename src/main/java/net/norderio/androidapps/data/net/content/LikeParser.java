/*
 * Sends a like request for a post as a GET to content/like and reads back whether the post is now
 * liked. It passes that state, with the post id, medals and points, to a LikeListener, or passes
 * the post id and the error message on failure.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Points;

import org.json.JSONException;

public class LikeParser extends ApiParser {

    private final LikeListener listener;
    private final int postId;
    private boolean liking;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public LikeParser(LikeListener listener, int postId) {
        super("content/like", requestType.GET, true);

        this.listener = listener;
        // Stored so that both callbacks can name the post, since no id is read from the response.
        this.postId = postId;

        addIntParam("post_id", postId);
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            try {
                // The liking field means liked only when it is 1. If the field is missing, the
                // JSONException makes success false.
                liking = response.getInt("liking") == 1;
            } catch (JSONException e) {
                success = false;
            }
        }

        return null;
    }

    protected void deliverResult(Void aVoid) {
        if (success) {
            listener.onLike(postId, liking, getMedals(), getPoints());
        } else {
            listener.onError(postId, errorMessage);
        }
    }

    public interface LikeListener {
        void onLike(int postId, boolean liking, ArrayList<Reward2> medals, Points points);
        void onError(int postId, String errorMessage);
    }
}

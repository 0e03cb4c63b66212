/*
 * Tells content/shared, by GET, that a post was shared. When the base request succeeds, it passes
 * the resulting medals and points to a SharedPostsListener.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Points;

public class SharedPostsParser extends ApiParser {

    private final SharedPostsListener listener;

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public SharedPostsParser(SharedPostsListener listener, int postId) {
        super("content/shared", requestType.GET, true);

        this.listener = listener;

        addIntParam("post_id", postId);
    }

    protected void deliverResult(Void aVoid) {
        // On failure nothing is called, so the listener hears only about successful shares.
        if (success) {
            listener.onShared(getMedals(), getPoints());
        }
    }

    public interface SharedPostsListener {
        void onShared(ArrayList<Reward2> medals, Points points);
    }
}

/*
 * Posts a vote for one piece of content and reports the returned votes object, a not-found case or
 * a general error. The background step requires a "votes" object in a successful reply. If it is
 * absent, the step recasts the result as a 404 so that onPostExecute can tell a missing post from
 * other failures.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

/**
 * Vote content
 */
public class VoteTask extends ApiParser {
    private final VoteListener listener;
    /**
     * postId and vote are kept to echo back in the callbacks, so the caller can match each result
     * to its post.
     */
    private final int postId;
    private final int vote;
    private ContentFilter votes;

    public interface VoteListener {
        void onVoted(int postId,
                     int vote,
                     ContentFilter votes,
                     ArrayList<Reward2> medals,
                     Points pointsGranted);

        void onPostNotFound(int postId);

        void onVoteError(int postId, String errorMessage);
    }

    public VoteTask(VoteListener listener, final int postId, int vote) {
        super("content/vote", requestType.POST, true);
        this.postId = postId;
        this.vote = vote;
        this.listener = listener;
        addIntParam("post_id", postId);
        addIntParam("vote", vote);
    }


    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);
        if (success) {
            try {
                if (response.has("votes") && !response.isNull("votes")) {
                    votes = ContentFilter.fromJson(response.getJSONObject("votes"));
                } else {
                    // A successful reply without votes counts as a missing post, and errorCode 404
                    // routes it to onPostNotFound.
                    success = false;
                    errorCode = 404;
                }
            } catch (JSONException e) {
                // A parse failure leaves errorCode as the base request set it, so the result ends
                // in onVoteError unless that code was 404.
                success = false;
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (success) {
            listener.onVoted(postId, vote, votes, getMedals(), getPoints());
        } else if (errorCode == 404) {
            listener.onPostNotFound(postId);
        } else {
            listener.onVoteError(postId, errorMessage);
        }
    }
}

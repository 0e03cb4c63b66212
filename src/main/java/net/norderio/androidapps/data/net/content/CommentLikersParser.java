/*
 * Fetches the users who liked one comment with a GET to content/getcommentlikers and turns the
 * likers JSON array into UserSummary objects. onPostExecute then hands the list or the error
 * message to a CommentLikersListener. The base executeRequest has to run first because it sets
 * success and response, which the parsing step reads.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;

public class CommentLikersParser extends ApiParser {

    private final CommentLikersListener listener;
    private final ArrayList<UserSummary> likers = new ArrayList<>();

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public CommentLikersParser(CommentLikersListener listener, int commentId) {
        super("content/getcommentlikers", requestType.GET, true);

        this.listener = listener;

        addIntParam("comment_id", commentId);
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            try {
                JSONArray jsonLikers = response.getJSONArray("likers");
                for (int i = 0; i < jsonLikers.length(); i++) {
                    likers.add(UserSummary.fromJson(jsonLikers.getJSONObject(i)));
                }
            } catch (Exception e) {
                success = false;

                CrashReporter.logException(e);
            }
        }

        return null;
    }

    protected void deliverResult(Void aVoid) {
        if (success) {
            listener.onLikers(likers);
        } else {
            listener.onCommentLikersError(errorMessage);
        }
    }

    public interface CommentLikersListener {
        void onLikers(ArrayList<UserSummary> likers);
        void onCommentLikersError(String errorMessage);
    }
}

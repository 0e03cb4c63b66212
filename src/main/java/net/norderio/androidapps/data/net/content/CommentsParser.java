/*
 * Loads one page of comments for a post from content/getcomments and flattens each comment and its
 * answers into a single list for a CommentsListener. Parsing runs after the base request has set
 * success and response. onPostExecute then picks the success or error callback.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Comment;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;

public class CommentsParser extends ApiParser {

    private final CommentsListener listener;
    private final ArrayList<Comment> comments;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public CommentsParser(CommentsListener listener, int postId, int commentsPage) {
        super("content/getcomments", requestType.GET, true);

        this.listener = listener;

        comments = new ArrayList<>();

        addIntParam("post_id", postId);
        addIntParam("page", commentsPage);
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            try {
                JSONArray jsonComments = response.getJSONArray("comments");
                Comment comment;
                // Each top-level comment is followed directly by its answers. Comments A (answers
                // A1, A2) and B give [A, A1, A2, B], so replies sit right after their parent in
                // the delivered order.
                for (int i = 0; i < jsonComments.length(); i++) {
                    comment = Comment.fromJson(jsonComments.getJSONObject(i));
                    comments.add(comment);
                    comments.addAll(comment.getAnswers());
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
            listener.onComments(comments);
        } else {
            listener.onCommentsError(errorMessage);
        }
    }

    public interface CommentsListener {
        void onComments(final ArrayList<Comment> comments);
        void onCommentsError(final String error);
    }
}

/*
 * Reports a comment to content/report with a reason code via POST. It passes the medals and points
 * from the base getters to a ReportCommentListener.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Points;

public class ReportCommentParser extends ApiParser {

    private final ReportCommentListener listener;

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public ReportCommentParser(ReportCommentListener listener, int commentId, int reason) {
        super("content/report", requestType.POST, true);

        this.listener = listener;

        addIntParam("comment_id", commentId);
        addIntParam("reason", reason);
    }

    protected void deliverResult(Void aVoid) {
        // The listener is called whether or not the request succeeded, since the interface has no
        // error callback.
        listener.onCommentReported(getMedals(), getPoints());
    }

    public interface ReportCommentListener {
        void onCommentReported(ArrayList<Reward2> medals, Points points);
    }
}

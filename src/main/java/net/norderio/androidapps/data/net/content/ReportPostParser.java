/*
 * Reports a post with a reason code through a POST to content/report, the same endpoint used for
 * comments but keyed by post_id. It hands the base medals and points to a ReportPostListener.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Points;

public class ReportPostParser extends ApiParser {

    private final ReportPostListener listener;

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public ReportPostParser(ReportPostListener listener, int postId, int reason) {
        super("content/report", requestType.POST, true);

        this.listener = listener;

        addIntParam("post_id", postId);
        addIntParam("reason", reason);
    }

    protected void deliverResult(Void aVoid) {
        // Called on success and failure alike; there is no error path.
        listener.onReported(getMedals(), getPoints());
    }

    public interface ReportPostListener {
        void onReported(ArrayList<Reward2> medals, Points points);
    }
}

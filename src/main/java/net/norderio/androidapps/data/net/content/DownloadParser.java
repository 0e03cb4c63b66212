/*
 * Asks content/download for a download URL for a post and passes it to a DownloadListener. After
 * the base GET sets success and response, executeRequest reads the url field if it is present and
 * non-null. deliverResult then chooses the callback from that value.
 */
package net.norderio.androidapps.data.net.content;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class DownloadParser extends ApiParser {

    private DownloadListener listener;
    private String url;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public DownloadParser(DownloadListener listener, int postId) {
        super("content/download", requestType.GET, false);

        this.listener = listener;
        addIntParam("post_id", postId);
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            try {
                if (response.has("url") && !response.isNull("url")) {
                    url = response.getString("url");
                }
            } catch (JSONException e) {
                success = false;

                CrashReporter.logException(e);
            }
        }

        return null;
    }

    protected void deliverResult(Void aVoid) {
        // The branch depends on url alone. A successful response whose url is absent, null or
        // empty still reaches onDownloadError, carrying whatever errorMessage the base left.
        if (url == null || url.isEmpty()) {
            listener.onDownloadError(errorMessage);
        } else {
            listener.onUrl(url);
        }
    }

    public interface DownloadListener {
        void onUrl(String url);
        void onDownloadError(String errorMessage);
    }
}

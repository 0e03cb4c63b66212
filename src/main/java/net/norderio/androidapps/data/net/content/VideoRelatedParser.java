/*
 * Looks up one post related to a video post through content/getvideorelated and gives it, with the
 * video's id, to a VideoRelatedListener. The base GET runs first, and the related object is parsed
 * only if it is present and non-null. deliverResult calls the listener only when a related post
 * was built.
 */
package net.norderio.androidapps.data.net.content;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.util.CrashReporter;

public class VideoRelatedParser extends ApiParser {

    private VideoRelatedListener listener;
    private Post related = null;
    private int postId;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public VideoRelatedParser(VideoRelatedListener listener, int videoPostId) {
        super("content/getvideorelated", requestType.GET, true);

        this.listener = listener;
        // Stored so that onRelated can say which video the result belongs to.
        this.postId = videoPostId;

        addIntParam("post_id", videoPostId);
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            try {
                if (response.has("related")
                        && !response.isNull("related")) {
                    related = Post.fromJson(response.getJSONObject("related"));
                }
            } catch (Exception e) {
                success = false;

                CrashReporter.logException(e);
            }
        }

        return null;
    }

    protected void deliverResult(Void aVoid) {
        // An empty result and a failure both end without any callback, since the interface has
        // only onRelated.
        if (related != null) {
            listener.onRelated(postId, related);
        }
    }

    public interface VideoRelatedListener {
        void onRelated(int videoPostId, Post post);
    }
}

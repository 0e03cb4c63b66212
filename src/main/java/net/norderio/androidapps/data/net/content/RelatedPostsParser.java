/*
 * Loads posts related to an origin post from content/getrelateds, sending the origin id and its
 * tags, and returns them to a RelatedPostsListener. The base GET runs first, and then each entry
 * of the relateds array is built with ContentFactory.parseItem. deliverResult reports the list or
 * the error message.
 */
package net.norderio.androidapps.data.net.content;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.util.ContentFactory;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;

public class RelatedPostsParser extends ApiParser {

    private final RelatedPostsListener listener;
    private final ArrayList<Post> relateds;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public RelatedPostsParser(RelatedPostsListener listener, int originPostId, String originTags) {
        super("content/getrelateds", requestType.GET, true);

        this.listener = listener;

        relateds = new ArrayList<>();

        addIntParam("post_id", originPostId);
        // originTags is always sent as ids, even when it is empty.
        addParam("ids", originTags);
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            try {
                JSONArray jsonPosts = response.getJSONArray("relateds");
                for (int i = 0; i < jsonPosts.length(); i++) {
                    // Unlike PostItemParser and PostsParser, this parser applies no type or image
                    // filter, so every parsed entry is delivered.
                    Post related = ContentFactory.parseItem(jsonPosts.getJSONObject(i));
                    relateds.add(related);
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
            listener.onRelateds(relateds);
        } else {
            listener.onRelatedsError(errorMessage);
        }
    }

    public interface RelatedPostsListener {
        void onRelateds(final ArrayList<Post> relateds);
        void onRelatedsError(final String error);
    }
}

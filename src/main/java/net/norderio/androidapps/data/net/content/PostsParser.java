/*
 * Fetches a list of posts from a content endpoint chosen by the caller and filters them before
 * handing them to a PostsListener. The constructor always sends the device country code and adds
 * ids and network only when asked. executeRequest parses the posts array after the base GET sets
 * success and response, and deliverResult picks the callback.
 */
package net.norderio.androidapps.data.net.content;

import android.text.TextUtils;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.util.ContentFactory;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class PostsParser extends ApiParser {

    private PostsListener listener;
    private ArrayList<Post> posts;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public PostsParser(PostsListener listener, String endpoint, String postIds, boolean forceNetwork) {
        super("content/" + endpoint, requestType.GET, true);

        this.listener = listener;
        addParam("country", DeviceInfo.getCountryCode());
        if (!TextUtils.isEmpty(postIds)) {
            addParam("ids", postIds);
        }
        // network=1 is sent only when forceNetwork is true. Otherwise the parameter is left out
        // entirely rather than sent as 0.
        if (forceNetwork) {
            addIntParam("network", 1);
        }

        posts = new ArrayList<>();
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            try {
                JSONArray jsonPosts = response.getJSONArray("posts");
                Post post;
                for (int i = 0; i < jsonPosts.length(); i++) {
                    post = Post.fromJson(jsonPosts.getJSONObject(i));
                    // Type 3 posts need at least two pages, all others at least one
                    if (ContentFactory.isSupportedViewType(post.getType())) {
                        // For example, a type 3 post is dropped with one image and kept with two.
                        // A post of another type is kept with one image and dropped with none.
                        if ((post.getType() != 3 && !post.getImages().isEmpty()) ||
                                (post.getType() == 3 && post.getImages().size() >= 2)) {
                            posts.add(post);
                        }
                    }
                }
            } catch (JSONException e) {
                success = false;

                CrashReporter.logException(e);
            }
        }

        return null;
    }
    
    protected void deliverResult(Void aVoid) {
        if (success) {
            listener.onPosts(posts);
        } else {
            listener.onPostsError(errorMessage);
        }
    }

    public interface PostsListener {
        void onPosts(final ArrayList<Post> posts);
        void onPostsError(final String errorMessage);
    }
}

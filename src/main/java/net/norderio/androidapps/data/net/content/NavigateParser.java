/*
 * Runs a faceted search through content/navigate and returns the matching posts along with the
 * filter groups the response offers. The constructor builds the query parameters. After the base
 * request sets success and response, executeRequest fills both lists, and deliverResult hands them
 * to a NavigateListener or reports the error message. Both arrays are read in one try block, so a
 * JSON problem in either one fails the whole result.
 */
package net.norderio.androidapps.data.net.content;

import android.text.TextUtils;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.OptionGroup;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.util.ContentFactory;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class NavigateParser extends ApiParser {
    
    private final NavigateListener listener;
    private final ArrayList<Post> posts;
    private final ArrayList<OptionGroup> navigators;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public NavigateParser(NavigateListener listener, String keywords, String query) {
        super("content/navigate", ApiParser.requestType.GET, true);

        this.listener = listener;

        posts = new ArrayList<>();
        navigators = new ArrayList<>();

        // Keywords are sent as ids only when non-empty, while facets is always added.
        if (!TextUtils.isEmpty(keywords)) {
            addParam("ids", keywords);
        }
        addParam("facets", query);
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
                    // A post is dropped when ContentFactory does not support its type or when it
                    // has no images. The delivered list can therefore be shorter than the response
                    // array.
                    if (ContentFactory.isSupportedViewType(post.getType()) && !post.getImages().isEmpty()) {
                        posts.add(post);
                    }
                }

                JSONArray jsonFilters = response.getJSONArray("navigators");
                OptionGroup filter;
                for (int i = 0; i < jsonFilters.length(); i++) {
                    filter = OptionGroup.fromJson(jsonFilters.getJSONObject(i));
                    // OptionGroup.fromJson can return null for an entry. Such groups are skipped
                    // instead of failing the request.
                    if (filter != null) {
                        navigators.add(filter);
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
            listener.onNavigate(posts, navigators);
        } else {
            listener.onError(errorMessage);
        }
    }

    public interface NavigateListener {
        void onNavigate(ArrayList<Post> posts, ArrayList<OptionGroup> navigators);
        void onError(String error);
    }
}

/*
 * Loads one page of a user's posts, together with that user's profile, by nick and page number.
 * doInBackground turns each entry of the "posts" array into a Post and keeps only those whose type
 * ContentFactory supports, then parses the "profile" object. The callback receives the filtered
 * list and the profile, or the error message on failure.
 */
package net.norderio.androidapps.data.net.user;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.util.ContentFactory;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class PostsParser extends ApiParser {
    private final PostsCallback callback;
    private ArrayList<Post> posts;
    private UserProfile profile;

    public PostsParser(PostsCallback callback, String nick, int page) {
        super("user/posts", requestType.GET, true);

        this.callback = callback;
        this.posts = new ArrayList<Post>();

        this.addParam("nick", nick);
        this.addIntParam("page", page);

        this.posts = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            try {
                JSONArray posts = this.response.getJSONArray("posts");
                for (int i = 0; i < posts.length(); i++) {
                    Post p = Post.fromJson(posts.getJSONObject(i));
                    // Unsupported post types are dropped, so the list can be shorter than what the
                    // server sent: e.g. 10 posts with 2 unsupported types give 8, and a page can
                    // come back empty.
                    if (ContentFactory.isSupportedViewType(p.getType())) {
                        this.posts.add(p);
                    }
                }

                // Both "posts" and "profile" are required; either missing fails the whole page,
                // discarding the posts already parsed.
                this.profile = UserProfile.fromJson(this.response.getJSONObject("profile"));
            } catch (JSONException e) {
                this.success = false;
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.success) {
            this.callback.onLoaded(this.posts, this.profile);
        } else {
            this.callback.onFailure(this.errorMessage);
        }
    }

    public interface PostsCallback {
        void onLoaded(ArrayList<Post> posts, UserProfile profile);
        void onFailure(String errorMessage);
    }
}

/*
 * Fetches saved posts with a GET to saved/get, optionally limited to one folder. The background
 * step parses three optional parts of the reply: the current folder as a Category, the folder list
 * as Categories and the posts as Post objects. Completion passes all three, or the error message,
 * to the callback.
 */
package net.norderio.androidapps.data.net.saved;

import java.util.ArrayList;

import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Category;
import net.norderio.androidapps.definition.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedPostsParser extends ApiParser {

    private final SavedPostsCallback listener;
    private final ArrayList<Category> folders = new ArrayList<>();
    private final ArrayList<Post> posts = new ArrayList<>();
    /**
     * Stays null when the reply has no current_folder or it is JSON null; folders and posts
     * likewise stay empty lists, not null, when their keys are missing.
     */
    private Category currentFolder;

    public interface SavedPostsCallback {
        void onPostsLoaded(Category currentFolder, ArrayList<Category> folders, ArrayList<Post> posts);
        void onSavedPostsError(String errorMessage);
    }

    public SavedPostsParser(SavedPostsCallback listener, int folder) {
        super("saved/get", requestType.GET, true);
        this.listener = listener;
        // A negative folder, for example -1, leaves folder_id out of the request; 0 and above are
        // sent as given.
        if (folder >= 0)
            addIntParam("folder_id", folder);
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);

        if (success) {
            try {
                if (response.has("current_folder") && !response.isNull("current_folder")) {
                    JSONObject json = response.getJSONObject("current_folder");
                    currentFolder = Category.fromJson(json);
                }

                if (response.has("folders") && !response.isNull("folders")) {
                    JSONArray catsArr = response.getJSONArray("folders");
                    for (int i = 0; i < catsArr.length(); i++) {
                        Category cat = Category.fromJson(catsArr.getJSONObject(i));
                        folders.add(cat);
                    }
                }

                if (response.has("posts") && !response.isNull("posts")){
                    JSONArray postsArr = response.getJSONArray("posts");
                    for (int i = 0; i < postsArr.length(); i++) {
                        Post post = Post.fromJson(postsArr.getJSONObject(i));
                        posts.add(post);
                    }
                }
            } catch (JSONException jsonError) {
                // A JSONException in any part fails the whole load; entries already added to
                // folders or posts are not delivered, because onSavedPostsError gets only the
                // message.
                success = false;
                CrashReporter.logException(jsonError);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (success)
            listener.onPostsLoaded(currentFolder, folders, posts);
        else
            listener.onSavedPostsError(errorMessage);
    }
}

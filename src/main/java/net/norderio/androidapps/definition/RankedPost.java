/*
 * Reads one ranking entry from JSON and exposes it read-only: there are no setters, so the id,
 * title, like count and image stay as parsed.
 */
package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a post in the ranking.
 */
public class RankedPost {

    private int id;
    private String title;
    private int likes;
    private Image image;

    /**
     * "id", "title", "likes" and "image" are all required.
     */
    public static RankedPost fromJson(JSONObject json) throws JSONException {
        // A missing key makes its getter throw JSONException before the post is returned, so no
        // half-filled entry escapes.
        RankedPost post = new RankedPost();
        post.id = json.getInt("id");
        post.title = json.getString("title");
        post.likes = json.getInt("likes");
        post.image = Image.fromJson(json.getJSONObject("image"));
        return post;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getLikes() {
        return likes;
    }

    public Image getImage() {
        return image;
    }
}

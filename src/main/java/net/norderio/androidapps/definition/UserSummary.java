/*
 * Holds the public fields that every user view shares and parses them from server JSON.
 * fillFromJson writes into a given object and returns that same object. UserProfile.fromJson uses
 * this to fill its subclass instance before adding the profile keys, while fromJson applies it to
 * a fresh UserSummary. Each of the six keys is optional.
 */
package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a user with minimum information (public information).
 */
public class UserSummary {

    private int id;
    private String nick;
    private Image image;
    private boolean following;
    private int score;
    private int badge;

    public UserSummary() {
        // id stays -1 when the JSON has no id or its value is JSON null, so -1 means no id was
        // read.
        this.id = -1;
        this.following = false;
        this.badge = 0;
    }

    /**
     * Create a new instance of user summary from json format.
     *
     * @return the new instance of user summary.
     * @throws JSONException if there is an error in the json format as defined.
     */
    public static UserSummary fromJson(final JSONObject json) throws JSONException {
        return fillFromJson(json, new UserSummary());
    }

    /**
     * Fill an user summary by using json data.
     */
    public static UserSummary fillFromJson(final JSONObject json, UserSummary user) throws JSONException {
        // The id is fetched with getString and then parsed, so numeric text such as "42" gives 42.
        // Text that is not an integer throws NumberFormatException, not JSONException.
        if (json.has("id") && !json.isNull("id"))
            user.setId(Integer.parseInt(json.getString("id")));

        if (json.has("nick") && !json.isNull("nick"))
            user.setNick(json.getString("nick"));

        if (json.has("image") && !json.isNull("image"))
            user.setImage(Image.fromJson(json.getJSONObject("image")));

        // Only the value 1 means following; any other integer leaves the flag false.
        if (json.has("is_following") && !json.isNull("is_following"))
            user.setFollowing(json.getInt("is_following") == 1);

        if (json.has("score") && !json.isNull("score"))
            user.setScore(json.getInt("score"));

        if (json.has("badge") && !json.isNull("badge"))
            user.setBadge(json.getInt("badge"));

        return user;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * A null image or an image with an empty url both count as no image. UserProfile.hasImageHd
     * uses the same rule.
     */
    public boolean hasImage() {
        return this.image != null && !this.image.getUrl().isEmpty();
    }

    public boolean isFollowing() {
        return this.following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getScore() {
        return this.score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * True only when badge is exactly 1. For example, a badge of 2 gives false, and so does the
     * constructor's default of 0.
     */
    public boolean hasBadge() {
        return this.badge == 1;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}

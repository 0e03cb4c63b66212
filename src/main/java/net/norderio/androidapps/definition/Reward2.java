package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a reward for a user that can be obtained or not.
 */
public class Reward2 {

    private int id;
    private String name;
    private String description;
    private Image image;
    private boolean claimed;

    /**
     * claimed starts false and fromJson never sets it; only setClaimed changes it.
     */
    public Reward2() {
        this.claimed = false;
    }

    /**
     * Create a new instance of reward from a json format.
     *
     * @throws JSONException if the json does not have the expected format as defined.
     */
    public static Reward2 fromJson(final JSONObject json) throws JSONException {
        // id, name, description and image are all required. The image must be a JSON object with
        // at least a url key, or JSONException is thrown.
        Reward2 reward = new Reward2();
        reward.setId(json.getInt("id"));
        reward.setName(json.getString("name"));
        reward.setDescription(json.getString("description"));
        reward.setImage(Image.fromJson(json.getJSONObject("image")));

        return reward;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }
}

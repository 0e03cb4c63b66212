package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines one step of a post with steps.
 */
public class Step {

    private int index;
    private String title;
    private String description;
    private Image image;

    /**
     * "description" is required; "title" and "image" are optional. index counts from 1.
     */
    public static Step fromJson(JSONObject json, int index) throws JSONException {
        Step step = new Step();
        step.index = index;
        if (json.has("title") && !json.isNull("title"))
            step.title = json.getString("title");
        step.description = json.getString("description");
        if (json.has("image") && !json.isNull("image"))
            step.image = Image.fromJson(json.getJSONObject("image"));
        return step;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Null when the step has no title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * HTML text.
     */
    public String getDescription() {
        return description;
    }

    public boolean hasImage() {
        return image != null;
    }

    public Image getImage() {
        return image;
    }
}

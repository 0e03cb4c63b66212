package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines an option of an option group.
 */
public class Option extends BaseItem {

    private int value;
    private String description;
    private Image image;
    private boolean selected;


    public Option() {
        super();
        this.selected = false;
    }

    /**
     * Create a new instance of the class from a json format.
     *
     * @param json the json entry.
     * @return the new class.
     * @throws JSONException if the expected data is not present in the json as defined.
     */
    public static Option fromJson(final JSONObject json) throws JSONException {
        Option option = new Option();

        // value may be a JSON number or a numeric string; any other type leaves it at 0.
        // description is required. image is optional and stays null when absent.
        Object valueCandidate = json.get("value");
        if (valueCandidate instanceof Integer)
            option.setValue(((Integer) valueCandidate).intValue());
        else if (valueCandidate instanceof String)
            option.setValue(Integer.parseInt((String) valueCandidate));

        option.setDescription(json.getString("description"));

        if (json.has("image") && !json.isNull("image"))
            option.setImage(Image.fromJson(json.getJSONObject("image")));

        return option;
    }


    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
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

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selection is one-way: nothing in this class clears it, and fromJson always starts
     * unselected.
     */
    public void select() {
        this.selected = true;
    }
}

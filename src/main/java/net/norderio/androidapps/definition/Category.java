package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a category.
 */
public class Category {

    private int id;
    private String name;

    /**
     * Create a new instance from a json format.
     *
     * @param json the json object.
     * @return the new class instance.
     * @throws JSONException if the json representation is not the expected one.
     */
    public static Category fromJson(final JSONObject json) throws JSONException {
        // Both id and name are required. A missing key, or an id that cannot be read as an int,
        // throws JSONException.
        Category category = new Category();
        category.setId(json.getInt("id"));
        category.setName(json.getString("name"));

        return category;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

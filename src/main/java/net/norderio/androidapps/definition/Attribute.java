package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines an attribute for a user in the server.
 */
public class Attribute {

    /**
     * The index is fixed at construction and is the only field that cannot change afterwards.
     */
    private final int index;
    private String label;
    private String value;

    /**
     * Create a new instance.
     *
     * @param index the index of attribute.
     */
    public Attribute(int index) {
        this.index = index;
    }

    /**
     * Create a new instance of the class with json format information.
     *
     * @param json  the json entry.
     * @param index the index of attribute.
     * @return the new attribute if success.
     * @throws JSONException if the json is not formatted like expected.
     */
    public static Attribute fromJson(JSONObject json, int index) throws JSONException {
        // Both label and value are required, and a missing key throws JSONException. The index is
        // not read from the json; the caller supplies it.
        Attribute attribute = new Attribute(index);
        attribute.setLabel(json.getString("label"));
        attribute.setValue(json.getString("value"));

        return attribute;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

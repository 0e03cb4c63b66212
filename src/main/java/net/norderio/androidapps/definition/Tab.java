package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a tab.
 */
public class Tab {

    private String key;
    private String label;
    /**
     * A Boolean that stays null when active arrives as neither a number nor a string.
     */
    private Boolean active;

    /**
     * Create an instance from a json data.
     *
     * @param key  the identifier of the tab.
     * @param json the json entry.
     * @return the new instance or null if there is an error in the json format.
     * @throws JSONException if there is an error in the json format as defined.
     */
    public static Tab fromJson(final String key, final JSONObject json) throws JSONException {
        Tab tab = new Tab();
        tab.setKey(key);
        tab.setLabel(json.getString("label"));

        // When label or active is JSON null, the whole tab is rejected and null is returned, so
        // callers must check the result.
        if (json.isNull("label") || json.isNull("active"))
            return null;

        // Only the number 1 or the string "1" means active; any other number or string gives
        // false.
        Object activeCandidate = json.get("active");
        if (activeCandidate instanceof Integer)
            tab.setActive(((Integer) activeCandidate).intValue() == 1);
        else if (activeCandidate instanceof String)
            tab.setActive(activeCandidate.equals("1"));

        return tab;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}

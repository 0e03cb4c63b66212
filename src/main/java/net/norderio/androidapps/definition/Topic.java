/*
 * Pairs a fixed key and display name with a selection flag, which starts false and is the only
 * mutable part.
 */
package net.norderio.androidapps.definition;

/**
 * Defines a topic of interest that the user can select.
 */
public class Topic {

    private final String key;
    private final String name;
    private boolean selected;

    public Topic(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

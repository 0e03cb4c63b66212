/*
 * Builds a group of options from server JSON, and returns null when there are no options to show.
 * Each entry goes through Option.fromJson. An entry that fails to parse is logged through
 * CrashReporter and dropped, and the rest of the group is kept. The copy constructor lets a caller
 * hold its own answered flag and option list.
 */
package net.norderio.androidapps.definition;

import java.util.ArrayList;

import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a group of options.
 */
public class OptionGroup {

    private String name;
    private String description;
    private Boolean answered = false;
    private ArrayList<Option> options;


    public OptionGroup() {
        this.options = new ArrayList<>();
    }

    /**
     * The list is new, but it holds the same Option objects. So calling Option.select on an option
     * of one group is also seen by the other group.
     */
    public OptionGroup(OptionGroup original) {
        this.name = original.getName();
        this.description = original.getDescription();
        this.options = new ArrayList<>(original.getOptions());
        this.answered = original.isAnswered();
    }

    /**
     * Create an instance of the class from a json entry.
     */
    public static OptionGroup fromJson(final JSONObject json) throws JSONException {
        OptionGroup optionGroup = new OptionGroup();

        // A missing, null or empty options key makes fromJson return null instead of an empty
        // group, so callers must check for null.
        if (!json.has("options") || json.isNull("options"))
            return null;

        JSONArray options = json.getJSONArray("options");
        if (options.length() == 0)
            return null;

        ArrayList<Option> validOptions = new ArrayList<>();

        // If every entry fails to parse, the group is still returned with an empty options list,
        // because the check above only looked at the array length.
        for (int i = 0; i < options.length(); i++) {
            try {
                validOptions.add(Option.fromJson(options.getJSONObject(i)));
            } catch (JSONException ex) {
                CrashReporter.logException(ex);
            }
        }

        optionGroup.setOptions(validOptions);
        optionGroup.setName(json.getString("name"));
        optionGroup.setDescription(json.getString("description"));

        return optionGroup;
    }


    public String getName() {
        return name;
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

    public ArrayList<Option> getOptions() {
        return this.options;
    }
    /**
     * Copies the argument's elements into the group's own list, so later changes to the argument
     * do not reach the group. getOptions, in contrast, hands out that live list.
     */
    public void setOptions(ArrayList<Option> options) {
        this.options.clear();
        this.options.addAll(options);
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}

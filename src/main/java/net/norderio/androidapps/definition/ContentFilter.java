package net.norderio.androidapps.definition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vote results of a choice post: the number of votes of each choice.
 */
public class ContentFilter {

    private final int[] votes;

    /**
     * Rebuilds the results from toString(), e.g. "12,5,0"; an empty label means no votes.
     */
    public ContentFilter(String label) {
        String[] parts = label.isEmpty() ? new String[0] : label.split(",");
        votes = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            votes[i] = Integer.parseInt(parts[i]);
    }

    private ContentFilter(int[] votes) {
        this.votes = votes;
    }

    /**
     * "choices" is required: the vote count of each choice, in order.
     */
    public static ContentFilter fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("choices");
        int[] votes = new int[array.length()];
        for (int i = 0; i < votes.length; i++)
            votes[i] = array.getInt(i);
        return new ContentFilter(votes);
    }

    /**
     * 0 for a choice without results.
     */
    public int getVotes(int choice) {
        return choice < votes.length ? votes[choice] : 0;
    }

    public int getTotalVotes() {
        int total = 0;
        for (int count : votes)
            total += count;
        return total;
    }

    @Override
    public String toString() {
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < votes.length; i++)
            label.append(i == 0 ? "" : ",").append(votes[i]);
        return label.toString();
    }
}

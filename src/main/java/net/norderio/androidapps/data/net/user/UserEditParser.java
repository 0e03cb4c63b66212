/*
 * Loads the data for the profile editing screen in one GET request: the user's profile, exactly
 * three favourite experiences as parallel name and image arrays, and a list of topics. Topics
 * listed in "selected_topics" are marked selected. doInBackground parses the profile first and the
 * optional parts after it. onPostExecute chooses onLoaded or onFailure by whether profile is set,
 * not by the success flag.
 */
package net.norderio.androidapps.data.net.user;

import android.util.Log;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Topic;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditParser extends ApiParser {
    private UserEditCallback callback;
    private UserProfile profile;
    /**
     * Parallel to experienceImages: index i of both arrays describes the same experience. Both
     * stay null unless the server sends exactly three entries.
     */
    private String[] experienceNames;
    private Image[] experienceImages;
    /**
     * Null rather than empty when "topics" is missing, null or an empty array, so the callback
     * receives null in those cases.
     */
    private ArrayList<Topic> topics;

    public UserEditParser(UserEditCallback callback) {
        super("user/edit/", requestType.GET, true);

        // A null profile is the failure signal read in onPostExecute.
        this.profile = null;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            try {
                // Required and parsed first: once it succeeds, a later parsing error still sets
                // success to false, but onPostExecute calls onLoaded because profile is non-null,
                // with the later fields possibly null or partly filled.
                this.profile = UserProfile.fromJson(this.response.getJSONObject("profile"));

                if (this.response.has("experiences") && !this.response.isNull("experiences")) {
                    JSONArray experiences = this.response.getJSONArray("experiences");
                    // Any other length skips both arrays; e.g. two entries leave experienceNames
                    // and experienceImages null.
                    if (experiences.length() == 3) {
                        this.experienceNames = new String[3];
                        this.experienceImages = new Image[3];
                        // Each entry needs both "name" and an "image" object; a missing one throws
                        // after profile is already set.
                        this.experienceNames[0] = experiences.getJSONObject(0).getString("name");
                        this.experienceNames[1] = experiences.getJSONObject(1).getString("name");
                        this.experienceNames[2] = experiences.getJSONObject(2).getString("name");

                        this.experienceImages[0] = Image.fromJson(experiences.getJSONObject(0).getJSONObject("image"));
                        this.experienceImages[1] = Image.fromJson(experiences.getJSONObject(1).getJSONObject("image"));
                        this.experienceImages[2] = Image.fromJson(experiences.getJSONObject(2).getJSONObject("image"));
                    }
                }

                if (this.response.has("topics") && !this.response.isNull("topics")) {
                    JSONArray topics = this.response.getJSONArray("topics");
                    if (topics.length() > 0) {
                        this.topics = new ArrayList<Topic>();
                        for (int i = 0; i < topics.length(); i++) {
                            JSONObject topicObj = topics.getJSONObject(i);
                            // Every topic object needs both "topic" and "name" strings, or the
                            // JSONException stops parsing with the topic list partly filled.
                            this.topics.add(new Topic(topicObj.getString("topic"), topicObj.getString("name")));
                        }

                        // Read only when at least one topic was parsed, since there is nothing to
                        // mark otherwise.
                        if (this.response.has("selected_topics") && !this.response.isNull("selected_topics")) {
                            JSONArray selectedTopics = this.response.getJSONArray("selected_topics");
                            for (int i = 0; i < selectedTopics.length(); i++) {
                                // Each selected key is compared with every topic's key, so unknown
                                // keys are ignored and repeats are harmless; e.g. topics a, b, c
                                // with selected ["b", "z"] mark only b.
                                for (Topic t : this.topics) {
                                    if (t.getKey().equals(selectedTopics.getString(i))) {
                                        t.setSelected(true);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                this.success = false;
                // This fixed message replaces any server message and is logged before the
                // exception itself.
                this.errorMessage = "Error parsing user/edit";
                CrashReporter.logMessage(Log.ERROR, this.errorMessage);
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.profile != null) {
            // topics and the experience arrays may each be null here, so the callback must handle
            // null for them.
            this.callback.onLoaded(this.profile, this.topics, this.experienceNames, this.experienceImages);
        } else {
            this.callback.onFailure(this.errorMessage);
        }
    }

    public interface UserEditCallback {
        void onLoaded(UserProfile user, ArrayList<Topic> topics, String[] favExpNames, Image[] favExpImages);
        void onFailure(String errorMessage);
    }
}

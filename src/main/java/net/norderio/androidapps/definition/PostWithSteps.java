/*
 * Builds a post whose body is a list of steps. Post.fillFromJson fills the shared keys, then each
 * entry of "steps" becomes a Step numbered from 1. isMultiStep and getStepCount expose that list
 * to code that only knows Post.
 */
package net.norderio.androidapps.definition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post made of numbered steps (template 4).
 */
public class PostWithSteps extends Post {

    private final ArrayList<Step> steps = new ArrayList<>();

    /**
     * The post keys plus a required "steps" array.
     */
    public static PostWithSteps fromJson(JSONObject json) throws JSONException {
        PostWithSteps post = (PostWithSteps) fillFromJson(json, new PostWithSteps());
        JSONArray array = json.getJSONArray("steps");
        for (int i = 0; i < array.length(); i++)
            post.steps.add(Step.fromJson(array.getJSONObject(i), i + 1));
        return post;
    }

    public ArrayList<Step> getSteps() {
        return steps;
    }

    @Override
    public boolean isMultiStep() {
        return true;
    }

    @Override
    public int getStepCount() {
        return steps.size();
    }
}

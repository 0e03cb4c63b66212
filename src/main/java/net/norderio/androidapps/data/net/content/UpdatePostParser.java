/*
 * Edits a post's title and description with a POST to content/update and turns the outcome into
 * either rewards or a map of field errors for an UpdatePostListener. After the base request,
 * executeRequest looks for a non-null error object in the response. If it finds one, it marks the
 * request failed and copies its title and description messages into the errors map. deliverResult
 * then reports either the medals and points or that map.
 */
package net.norderio.androidapps.data.net.content;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePostParser extends ApiParser {

    private final UpdatePostListener listener;
    /**
     * Keys are title, description or other, each mapped to its error message.
     */
    private final SimpleArrayMap<String, String> errors;

    protected Void doInBackground(Void... params) {
        return executeRequest(params);
    }

    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    public UpdatePostParser(UpdatePostListener listener, int postId,
                            String title, String description) {
        super("content/update", requestType.POST, true);

        this.listener = listener;

        addIntParam("post_id", postId);
        addParam("title", title);
        addParam("description", description);

        errors = new SimpleArrayMap<>();
    }

    @Override
    protected Void executeRequest(Void... params) {
        super.executeRequest(params);

        if (success) {
            // Check for validation errors in the response
            if (response.has("error") && !response.isNull("error")) {
                // An error object fails the update even though the base request reported success.
                success = false;

                try {
                    JSONObject jsonErrors = response.getJSONObject("error");

                    if (jsonErrors.has("title")) {
                        errors.put("title", jsonErrors.getString("title"));
                    }

                    if (jsonErrors.has("description")) {
                        errors.put("description", jsonErrors.getString("description"));
                    }
                } catch (JSONException e) {
                    CrashReporter.logException(e);
                }
            }
        }

        return null;
    }

    protected void deliverResult(Void aVoid) {
        if (success) {
            listener.onUpdated(getMedals(), getPoints());
        } else {
            // When no field error was collected, the base errorMessage is stored under other so
            // the listener still receives it. For example, an error object holding only title
            // yields just the title entry, and errorMessage is not added.
            if (!TextUtils.isEmpty(errorMessage) && errors.size() == 0) {
                errors.put("other", errorMessage);
            }

            listener.onErrors(errors);
        }
    }

    public interface UpdatePostListener {
        void onUpdated(ArrayList<Reward2> medals, Points points);
        void onErrors(SimpleArrayMap<String, String> errors);
    }
}

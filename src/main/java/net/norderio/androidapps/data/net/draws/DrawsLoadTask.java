/*
 * Fetches the draw listing and splits it into the current draw, future draws, previous draws, the
 * user's points and the user's mail. The background step parses the reply into fields. The result
 * step hands them all to onDrawsLoaded, or calls onError when the request or the parsing failed.
 */
package net.norderio.androidapps.data.net.draws;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Contest;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class DrawsLoadTask extends ApiParser {
    private final DrawsListener listener;
    /**
     * Null when the reply has no current draw, and the listener must allow that.
     */
    private Contest currentDraw;
    /**
     * Both lists are filled in place and passed to the listener as these same objects.
     */
    private final ArrayList<Contest> futureDraws = new ArrayList<>();
    private final ArrayList<Contest> previousDraws = new ArrayList<>();
    private int userPoints;
    private String userMail;

    public interface DrawsListener {
        void onDrawsLoaded(Contest currentDraw,
                           ArrayList<Contest> futureDraws,
                           ArrayList<Contest> previousDraws,
                           int userRemainingPoints,
                           String currentMail);

        void onError(String errorMessage);
    }

    public DrawsLoadTask(DrawsListener listener) {
        super("draws/get", requestType.GET, true);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);
        if (success) {
            try {
                if (response.has("current") && !response.isNull("current")) {
                    currentDraw = Contest.fromJson(response.getJSONObject("current"));
                }
                // Unlike current, the future and previous arrays are required. getJSONArray throws
                // when either is missing or null, and the whole load then ends in onError.
                JSONArray futureDrawsArray = response.getJSONArray("future");
                for (int i = 0; i < futureDrawsArray.length(); i++) {
                    futureDraws.add(Contest.fromJson(futureDrawsArray.getJSONObject(i)));
                }
                JSONArray previousDrawsArray = response.getJSONArray("previous");
                for (int i = 0; i < previousDrawsArray.length(); i++) {
                    previousDraws.add(Contest.fromJson(previousDrawsArray.getJSONObject(i)));
                }
                if (response.has("user_points") && !response.isNull("user_points")) {
                    userPoints = response.getInt("user_points");
                } else {
                    // A missing or null points value counts as 0 instead of failing the load.
                    userPoints = 0;
                }
                if (response.has("user_mail") && !response.isNull("user_mail")) {
                    // userMail stays null when the reply has no mail.
                    userMail = response.getString("user_mail");
                }
            } catch (JSONException e) {
                // Entries parsed before the failure remain in the lists, but with success false
                // they are never delivered.
                success = false;
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (success) {
            listener.onDrawsLoaded(currentDraw, futureDraws, previousDraws, userPoints, userMail);
        } else {
            listener.onError(errorMessage);
        }
    }
}

/*
 * Loads the current user's points total and points history in one GET request. doInBackground
 * reads the required "user_points" integer and the optional "user_log" array of PointsEntry
 * objects. onPostExecute passes both to onLog on success, or the error message to onFailure.
 */
package net.norderio.androidapps.data.net.user;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.PointsEntry;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class PointsLogParser extends ApiParser {
    private PointsLogCallback callback;
    private ArrayList<PointsEntry> log;
    private int points;

    public PointsLogParser(PointsLogCallback callback) {
        super("user/pointslog", requestType.GET, true);

        this.callback = callback;
        this.log = new ArrayList<PointsEntry>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            try {
                // Read first and required: without "user_points" the whole result fails, even if a
                // log is present.
                this.points = this.response.getInt("user_points");

                // A missing or null log is not an error; onLog then receives the points with an
                // empty list.
                if (this.response.has("user_log") && !this.response.isNull("user_log")) {
                    JSONArray entries = this.response.getJSONArray("user_log");
                    for (int i = 0; i < entries.length(); i++) {
                        // A single malformed entry fails the whole result, discarding the entries
                        // parsed before it.
                        this.log.add(PointsEntry.fromJson(entries.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                CrashReporter.logException(e);
                this.success = false;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.success) {
            this.callback.onLog(this.points, this.log);
        } else {
            this.callback.onFailure(this.errorMessage);
        }
    }

    public interface PointsLogCallback {
        void onLog(int points, ArrayList<PointsEntry> log);
        void onFailure(String errorMessage);
    }
}

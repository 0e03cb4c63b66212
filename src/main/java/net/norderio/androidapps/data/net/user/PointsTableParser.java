/*
 * Loads a table of Points rows and the current user's points total using a POST without
 * parameters. doInBackground parses the required "points" array and then the required
 * "user_points" integer. The callback gets both on success, or the error message on failure.
 */
package net.norderio.androidapps.data.net.user;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class PointsTableParser extends ApiParser {
    private final PointsTableCallback callback;
    private final ArrayList<Points> pointsList;
    private int userPoints;

    public PointsTableParser(PointsTableCallback callback) {
        super("user/pointstable", requestType.POST, true);

        this.pointsList = new ArrayList<Points>();
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            try {
                // "points" is required; a missing key or a bad row throws and the result becomes a
                // failure.
                JSONArray points = this.response.getJSONArray("points");
                for (int i = 0; i< points.length(); i++) {
                    this.pointsList.add(Points.fromJson(points.getJSONObject(i)));
                }

                // Read after the table, so a missing "user_points" fails the result even when
                // every row parsed; the field keeps 0 in that case but is not passed on.
                this.userPoints = this.response.getInt("user_points");
            } catch (JSONException e) {
                this.success = false;
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.success) {
            this.callback.onLoaded(this.pointsList, this.userPoints);
        } else {
            this.callback.onFailure(this.errorMessage);
        }
    }

    public interface PointsTableCallback {
        void onLoaded(ArrayList<Points> points, int userPoints);
        void onFailure(String errorMessage);
    }
}

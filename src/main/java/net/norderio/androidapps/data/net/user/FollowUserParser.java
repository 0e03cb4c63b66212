/*
 * Posts a follow request for the given user's nick and reports the resulting follow state to the
 * callback. doInBackground runs the base request and reads the "following" flag. onPostExecute
 * passes back the same UserSummary, with medals and points taken from ApiParser's getters, so the
 * caller can match the result to the user it acted on.
 */
package net.norderio.androidapps.data.net.user;

import android.util.Log;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class FollowUserParser extends ApiParser {
    private UserSummary user;
    private FollowUserCallback callback;

    private boolean following;

    public FollowUserParser(FollowUserCallback callback, UserSummary user) {
        super("user/follow/", requestType.POST, true);

        this.callback = callback;
        this.user = user;

        this.addParam("nick", user.getNick());
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            try {
                // "following" is required: a missing key throws and turns the result into a
                // failure. Only the value 1 counts as following; 0 or any other number gives
                // false.
                this.following = this.response.getInt("following") == 1;
            } catch (JSONException e) {
                this.success = false;
                // A parsing error replaces any server message with this fixed text, which is both
                // logged and passed to onFailure.
                this.errorMessage = "Error parsing user/follow";
                CrashReporter.logMessage(Log.ERROR, this.errorMessage);
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.success) {
            this.callback.onFollowChanged(this.user, this.following, this.getMedals(), this.getPoints());
        } else {
            this.callback.onFailure(this.user, this.errorMessage);
        }
    }

    public interface FollowUserCallback {
        void onFollowChanged(UserSummary user, boolean following, ArrayList<Reward2> medals, Points points);

        void onFailure(UserSummary user, String error);
    }
}

/*
 * Registers a new account with email and password through login/signup, and also sends the device
 * id and country. When the request succeeds, the background step requires both a profile object
 * and the session config in the reply. The result step passes them with medals and points to
 * onSignedUp, or passes an error message to onError.
 */
package net.norderio.androidapps.data.net.login;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.AppConfig;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.DeviceInfo;

import org.json.JSONException;

public class SignupTask extends ApiParser {
    private final SignupListener listener;
    private UserProfile profile;
    private AppConfig session;

    public interface SignupListener {
        void onSignedUp(UserProfile profile,
                        AppConfig session,
                        ArrayList<Reward2> medals,
                        Points pointsGranted);

        void onError(String errorMessage);
    }

    public SignupTask(SignupListener listener,
                      String email,
                      String password) {
        super("login/signup", requestType.POST, false);
        this.listener = listener;
        addParam("email", email);
        addParam("password", password);
        addParam("device_id", DeviceInfo.getAndroidId());
        addParam("country", DeviceInfo.getCountryCode());
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);
        if (success) {
            try {
                // Both parses must succeed, so a JSONException from either one turns the whole
                // signup into an error.
                profile = UserProfile.fromJson(response.getJSONObject("profile"));
                session = AppConfig.fromJson(response);
            } catch (JSONException e) {
                success = false;
                // This fixed text replaces the base error message and is what onError reports.
                errorMessage = "Error parsing login/signup";
                CrashReporter.logMessage(android.util.Log.ERROR, errorMessage);
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (success) {
            listener.onSignedUp(profile, session, getMedals(), getPoints());
        } else {
            listener.onError(errorMessage);
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported through onError with the text "cancelled", because this
        // listener has no cancel callback. The null check skips the report when no listener was
        // given.
        if (listener != null) {
            listener.onError("cancelled");
        }
    }

}

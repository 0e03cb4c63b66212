/*
 * Logs a user in with email and password through login/authorize, or with a social account through
 * login/social, and sends the device id and country in both cases. The background step parses the
 * profile and then either a ban message or the session config. The result step chooses onBanned,
 * onLoggedIn or onError from these, and it decides by its own loggedIn flag, not by success.
 * Cancellation goes to a separate callback, onAuthorizeCancelled.
 */
package net.norderio.androidapps.data.net.login;

import android.text.TextUtils;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.AppConfig;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.DeviceInfo;

import org.json.JSONException;

public class LoginAuthorizeTask extends ApiParser {
    private final AuthorizeListener listener;
    private UserProfile profile;
    private AppConfig session;
    /**
     * True only when the request succeeded and the profile parsed along with the session or ban
     * data. onPostExecute branches on this flag instead of on success.
     */
    private boolean loggedIn = false;
    private String bannedMessage = null;

    public interface AuthorizeListener {
        void onLoggedIn(UserProfile profile,
                        AppConfig session,
                        ArrayList<Reward2> medals,
                        Points pointsGranted);

        void onBanned(UserProfile profile, String bannedMessage);

        void onError(String errorMessage);

        void onAuthorizeCancelled();
    }

    public LoginAuthorizeTask(AuthorizeListener listener,
                              String email,
                              String password) {
        super("login/authorize", requestType.POST, false);
        this.listener = listener;
        addParam("email", email);
        addParam("password", password);
        addParam("device_id", DeviceInfo.getAndroidId());
        addParam("country", DeviceInfo.getCountryCode());
    }

    /**
     * googleId holds the account id for either provider, and socialProvider decides whether it is
     * sent as google_id or fb_id. Any other provider value sends no id at all.
     */
    public LoginAuthorizeTask(AuthorizeListener listener,
                              String googleId,
                              String email,
                              String photo,
                              int socialProvider) {
        super("login/social", requestType.GET, false);
        this.listener = listener;
        addParam("email", email);
        addParam("country", DeviceInfo.getCountryCode());
        // 1 = Google, 2 = Facebook
        if (socialProvider == 1) {
            addParam("google_id", googleId);
        } else if (socialProvider == 2) {
            addParam("fb_id", googleId);
        }
        addParam("image", photo);
        addParam("device_id", DeviceInfo.getAndroidId());
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);
        if (success) {
            try {
                // It is set before parsing so that any JSONException below can clear it again.
                loggedIn = true;
                profile = UserProfile.fromJson(response.getJSONObject("profile"));
                // A banned account still gets its profile, but the session is not parsed, so
                // session stays null in that case.
                if (response.has("banned") && !response.isNull("banned")) {
                    bannedMessage = response.getString("banned");
                } else {
                    session = AppConfig.fromJson(response);
                }
            } catch (JSONException e) {
                loggedIn = false;
                // This fixed text replaces whatever message the base request left, and onError
                // receives it.
                errorMessage = "Error parsing login/authorize";
                CrashReporter.logMessage(android.util.Log.ERROR, errorMessage);
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (loggedIn) {
            if (!TextUtils.isEmpty(bannedMessage)) {
                listener.onBanned(profile, bannedMessage);
            } else {
                listener.onLoggedIn(profile, session, getMedals(), getPoints());
            }
        } else {
            listener.onError(errorMessage);
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation has its own callback instead of going through onError.
        listener.onAuthorizeCancelled();
    }
}

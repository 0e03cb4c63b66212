package net.norderio.androidapps.definition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session settings sent with the init, login and signup responses.
 */
public class AppConfig {

    private boolean nickEmailRequired;
    private boolean profileIncomplete;
    private boolean maintenance;

    /**
     * A logged-out session uses (true, true): the profile wizard starts with nick and email.
     */
    public AppConfig(boolean nickEmailRequired, boolean profileIncomplete) {
        this.nickEmailRequired = nickEmailRequired;
        this.profileIncomplete = profileIncomplete;
    }

    /**
     * Reads the top level of the response; "nick_email_required", "profile_incomplete" and
     * "maintenance" are optional 0/1 flags.
     */
    public static AppConfig fromJson(JSONObject json) throws JSONException {
        AppConfig config = new AppConfig(json.optInt("nick_email_required") != 0,
                json.optInt("profile_incomplete") != 0);
        config.maintenance = json.optInt("maintenance") != 0;
        return config;
    }

    public boolean isNickEmailRequired() {
        return nickEmailRequired;
    }

    public boolean isProfileIncomplete() {
        return profileIncomplete;
    }

    public boolean isMaintenance() {
        return maintenance;
    }

    /**
     * Called once the nick and email are saved.
     */
    public void refresh() {
        nickEmailRequired = false;
    }

    /**
     * Called once the level and topics are saved, which completes the profile.
     */
    public void refreshUser() {
        profileIncomplete = false;
    }
}

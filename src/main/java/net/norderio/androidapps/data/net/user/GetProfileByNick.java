/*
 * Loads a user profile by nick and separates four failure cases for the caller. A successful body
 * yields a UserProfile, a blocked failure is refined by the can_unblock flag, and otherwise a 404
 * error code means the user does not exist.
 */
package net.norderio.androidapps.data.net.user;

import android.util.Log;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class GetProfileByNick extends ApiParser {
  private UserProfile profile = null;
  private final ProfileByNickCallback callback;
  private boolean canUnblock = false;

  public interface ProfileByNickCallback {
    void onProfileLoaded(UserProfile profile);
    void onNotFound();
    void onCanUnblock(String errorMessage);
    void onCannotUnblock(String errorMessage);
    void onProfileError(String errorMessage);
  }

  public GetProfileByNick(final String nick, ProfileByNickCallback callback) {
    super("user/profile/nick/" + nick, requestType.GET, true);
    this.callback = callback;
  }

  @Override
  protected Void doInBackground(Void... params) {
    super.doInBackground(params);
    if (success) {
      try {
        profile = UserProfile.fromJson(response.getJSONObject("profile"));
      } catch (JSONException e) {
        success = false;
        errorMessage = "Error parsing /user/profile/nick";
        CrashReporter.logMessage(Log.ERROR, errorMessage);
        CrashReporter.logException(e);
      }
    } else if (blocked && response.has("can_unblock") && !response.isNull("can_unblock")) {
      try {
        canUnblock = response.getInt("can_unblock") != 0;
      } catch (JSONException e) {
        success = false;
        CrashReporter.logException(e);
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    if (success) {
      callback.onProfileLoaded(profile);
    } else if (blocked) {
      if (canUnblock) {
        callback.onCanUnblock(errorMessage);
      } else {
        callback.onCannotUnblock(errorMessage);
      }
    } else if (errorCode == 404) {
      callback.onNotFound();
    } else {
      callback.onProfileError(errorMessage);
    }
  }
}

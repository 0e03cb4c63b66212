/*
 * Requests suggested user profiles for the given ids, optionally narrowed to nearby users and
 * extended with Facebook ids. Each returned JSON object becomes a UserProfile, and the list
 * reaches the callback only if all parsing finishes.
 */
package net.norderio.androidapps.data.net.user;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class SuggestUsers extends ApiParser {
  private final SuggestUsersCallback callback;
  private final ArrayList<UserProfile> users = new ArrayList<>();

  public interface SuggestUsersCallback {
    void onUsersLoaded(ArrayList<UserProfile> users);
    void onSuggestError(String errorMsg);
  }

  public SuggestUsers(SuggestUsersCallback callback, String ids, String facebookIds, boolean limitLocation) {
    super("user/suggest", requestType.GET, true);
    this.callback = callback;
    addParam("ids", ids);
    // just_near is sent as 1 when limiting by location and is omitted otherwise, never sent as 0;
    // facebook_ids is likewise left out when null.
    if (limitLocation) {
      addIntParam("just_near", 1);
    }
    if (facebookIds != null) {
      addParam("facebook_ids", facebookIds);
    }
  }

  @Override
  protected Void doInBackground(Void... params) {
    super.doInBackground(params);
    if (success) {
      try {
        JSONArray jsonUsers = response.getJSONArray("users");
        for (int i = 0; i < jsonUsers.length(); i++) {
          UserProfile item = UserProfile.fromJson(jsonUsers.getJSONObject(i));
          // Profiles without a nick are skipped rather than failing the request.
          if (item.getNick() != null) {
            users.add(item);
          }
        }
      } catch (JSONException e) {
        // One bad element fails the request, and the profiles parsed so far are discarded.
        success = false;
        CrashReporter.logException(e);
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    if (success) {
      callback.onUsersLoaded(users);
    } else {
      callback.onSuggestError(errorMessage);
    }
  }
}

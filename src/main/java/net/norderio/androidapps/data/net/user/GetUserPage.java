/*
 * Loads one page of a user-related list for the given nick, together with that user's profile. The
 * type string picks the endpoint and, kept in a field, also names the array read from the
 * response, so one class serves several kinds of list.
 */
package net.norderio.androidapps.data.net.user;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class GetUserPage extends ApiParser {
  private final UserPageCallback callback;
  private String type;
  private ArrayList<UserSummary> items = new ArrayList<>();
  private UserProfile profile;

  public interface UserPageCallback {
    void onLoaded(ArrayList<UserSummary> items, UserProfile userProfile);
    void onUserPageError(String errorMsg);
  }

  public GetUserPage(UserPageCallback callback, String type, String nick, int page) {
    super("user/" + type, requestType.GET, true);
    this.callback = callback;
    this.type = type;
    addParam("nick", nick);
    // For type T and page 2, the request goes to user/T with the nick and page=2 as parameters.
    addIntParam("page", page);
  }

  @Override
  protected Void doInBackground(Void... params) {
    super.doInBackground(params);
    if (success) {
      try {
        // the list comes back under a key named like the requested type
        JSONArray jsonItems = response.getJSONArray(type);
        for (int i = 0; i < jsonItems.length(); i++) {
          UserSummary item = UserSummary.fromJson(jsonItems.getJSONObject(i));
          // Summaries without a nick are dropped, so the delivered list can be shorter than the
          // array.
          if (item.getNick() != null) {
            items.add(item);
          }
        }
        // A missing profile object fails the whole page even when the list parsed, and the
        // collected items are then not delivered.
        profile = UserProfile.fromJson(response.getJSONObject("profile"));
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
      callback.onLoaded(items, profile);
    } else {
      callback.onUserPageError(errorMessage);
    }
  }
}

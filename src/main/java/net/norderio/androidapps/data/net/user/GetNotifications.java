/*
 * Fetches the current user's notifications, passing the stored token as a parameter, and turns
 * each JSON entry into a Promotion. The token is read once when the object is built, so a later
 * change to the stored token does not affect this request.
 */
package net.norderio.androidapps.data.net.user;

import android.util.Log;

import java.util.ArrayList;

import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Promotion;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class GetNotifications extends ApiParser {
  private final ArrayList<Promotion> notifications;
  private final NotificationsCallback callback;

  public interface NotificationsCallback {
    void onNotificationsLoaded(ArrayList<Promotion> notifications);
    void onNotificationsError(String error);
  }

  public GetNotifications(NotificationsCallback callback) {
    super("user/notifications", requestType.GET, false);
    this.callback = callback;
    addParam("token", UserDataSource.getToken());
    notifications = new ArrayList<>();
  }

  @Override
  protected Void doInBackground(Void... params) {
    super.doInBackground(params);
    if (success) {
      try {
        // A missing notifications array or any bad element throws, which marks the whole request
        // as failed.
        JSONArray jsonList = response.getJSONArray("notifications");
        for (int i = 0; i < jsonList.length(); i++) {
          notifications.add(Promotion.fromJson(jsonList.getJSONObject(i)));
        }
      } catch (JSONException e) {
        // Entries added before the failure stay in the list but are never delivered, because
        // onPostExecute then takes the error branch with this fixed message.
        success = false;
        errorMessage = "Error parsing /user/notifications";
        CrashReporter.logMessage(Log.ERROR, errorMessage);
        CrashReporter.logException(e);
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    if (success) {
      callback.onNotificationsLoaded(notifications);
    } else {
      callback.onNotificationsError(errorMessage);
    }
  }
}

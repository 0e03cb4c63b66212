/*
 * Either loads or saves notification settings, depending on the request type given to the
 * constructor. For GET it reads the "notifications" object, whose keys are setting names, into a
 * list of Tab objects. For POST it sends one setting as a 0/1 integer parameter and reports
 * onSaved. onPostExecute uses the method stored by ApiParser to pick the callback method.
 */
package net.norderio.androidapps.data.net.user;

import java.util.ArrayList;
import java.util.Iterator;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Tab;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsParser extends ApiParser {
    private final NotificationSettingsCallback callback;
    private ArrayList<Tab> notifications;


    public interface NotificationSettingsCallback {
        void onSaved();
        void onLoaded(ArrayList<Tab> notifications);
        void onFailure(String errorMessage);
    }

    public NotificationSettingsParser(NotificationSettingsCallback callback, requestType type, String notificationType, boolean active) {
        super("/user/managenotifications", type, true);

        this.callback = callback;

        // The list is created only for GET; for other types it stays null, which is fine because
        // only the GET path reads or fills it.
        if (type == requestType.GET) {
            this.notifications = new ArrayList<Tab>();
        } else if (type == requestType.POST) {
            // The parameter name is the notification type itself, e.g. type "t" with active true
            // sends t=1.
            this.addIntParam(notificationType, active ? 1 : 0);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.method == requestType.GET && this.success) {
            try {
                JSONObject notifications = this.response.getJSONObject("notifications");
                Iterator<String> it = notifications.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    // Each key of the notifications object is passed as the Tab's name together
                    // with its JSON object; entries for which Tab.fromJson returns null are
                    // dropped.
                    Tab t = Tab.fromJson(name, notifications.getJSONObject(name));
                    if (t != null) {
                        this.notifications.add(t);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry fails the whole load, even if earlier tabs were already added.
                this.success = false;
                CrashReporter.logException(e);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.success) {
            // When the request succeeded with a method other than GET or POST, neither branch
            // matches and no callback method is called.
            if (this.method == requestType.GET) {
                this.callback.onLoaded(this.notifications);
            } else if (this.method == requestType.POST) {
                this.callback.onSaved();
            }
        } else {
            this.callback.onFailure(this.errorMessage);
        }
    }
}

/*
 * Handles taps and dismissals of push notifications. Any broadcast resets the counter and joined
 * titles that MyFirebaseMessagingService uses to merge general notifications, so the next one
 * starts a fresh group. Only the "openPushNotification" action goes on to report the tracking code
 * and open the deep link.
 */
package net.norderio.androidapps.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.net.register.PushOpenedParser;
import net.norderio.androidapps.ui.activities.SplashActivity;
import net.norderio.androidapps.util.DeepLinks;

public class OpenPushNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("notifications", Context.MODE_PRIVATE)
                .edit()
                .putInt("numberPushNotifications", 0)
                .putString("multiTitle", "")
                .apply();

        if ("openPushNotification".equals(intent.getAction())) {
            if (intent.hasExtra("trackingCode")) {
                new PushOpenedParser(intent.getStringExtra("trackingCode")).execute();
            }

            if (intent.hasExtra("deeplink")) {
                Intent deeplinkIntent;

                // The link is resolved here only once features are loaded and the app is not in
                // maintenance; otherwise SplashActivity gets the raw link as an extra and starts
                // the app normally.
                if (AppApplication.isFeaturesLoaded() && !AppApplication.getConfig().isMaintenance()) {
                    deeplinkIntent = DeepLinks.buildIntent(context, intent.getStringExtra("deeplink"));
                } else {
                    deeplinkIntent = new Intent(context, SplashActivity.class);
                    deeplinkIntent.setAction(Intent.ACTION_MAIN);
                    deeplinkIntent.putExtra("deeplink", intent.getStringExtra("deeplink"));
                }

                if (deeplinkIntent != null) {
                    // A new task is required because the activity is started from a receiver
                    // context, not from an activity.
                    deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(deeplinkIntent);
                }
            }
        }
    }
}

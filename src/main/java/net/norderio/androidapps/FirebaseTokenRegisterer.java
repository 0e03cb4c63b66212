/*
 * Decides at construction whether to register this device's push token with the backend through
 * RegisterDeviceParser, using the "install" preferences. A new token is sent and stored at once,
 * while the stored token is resent if the last registration did not succeed or the app's
 * versionCode changed since the last run. The callbacks record the outcome in the
 * "deviceRegistered" flag, which the next construction reads to decide on a retry.
 */
package net.norderio.androidapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import net.norderio.androidapps.data.net.register.RegisterDeviceParser;
import net.norderio.androidapps.util.CrashReporter;

public class FirebaseTokenRegisterer implements RegisterDeviceParser.InstallSourceCallback {
    private final Context ctx;

    public FirebaseTokenRegisterer(Context context) {
        ctx = context;
        SharedPreferences preferences = ctx.getSharedPreferences("install", Context.MODE_PRIVATE);
        // The token can be null when it is not yet available, in which case the first branch is
        // skipped.
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        String oldFirebaseToken = preferences.getString("FirebaseToken", "");
        if (firebaseToken != null && ! firebaseToken.equals(oldFirebaseToken)) {
            CrashReporter.logMessage(Log.DEBUG, "FirebaseTokenRegisterer: FirebaseToken != oldFirebaseToken. Sending token: " + firebaseToken);
            new RegisterDeviceParser(this, firebaseToken).execute();
            // The token is stored before the result arrives, so success or failure is tracked only
            // through "deviceRegistered", set by the callbacks.
            preferences.edit().putString("FirebaseToken", firebaseToken).apply();
        } else if (! preferences.getBoolean("deviceRegistered", false)) {
            CrashReporter.logMessage(Log.DEBUG, "FirebaseTokenRegisterer: FirebaseToken not available or last attempt not worked. Sending token: " + oldFirebaseToken);
            new RegisterDeviceParser(this, oldFirebaseToken).execute();
        } else if (preferences.getInt("app_version", -1) != AppApplication.getAppVersionCode()) {
            CrashReporter.logMessage(Log.DEBUG, "FirebaseTokenRegisterer: FirebaseToken not available or last attempt not worked. Sending token: " + oldFirebaseToken);
            new RegisterDeviceParser(this, oldFirebaseToken).execute();
        }
        // The current versionCode is recorded on every construction, so the version branch
        // triggers once per change.
        preferences.edit().putInt("app_version", AppApplication.getAppVersionCode()).apply();
    }

    @Override
    public void onInstallSource(String installSource) {
        CrashReporter.logMessage(Log.INFO, "FirebaseTokenRegisterer: Device registered successfully");
        ctx.getSharedPreferences("install", Context.MODE_PRIVATE).edit().putBoolean("deviceRegistered", true).apply();
        if (installSource != null) {
            // A non-null install source is set as tracker custom dimension 2, so it rides along
            // with later hits.
            AppApplication.setCustomDimension(2, installSource);
        }
    }

    @Override
    public void onError(String error) {
        CrashReporter.logMessage(Log.ERROR, "FirebaseTokenRegisterer: Error registering device: " + error);
        // Clearing the flag makes the next construction resend the stored token.
        ctx.getSharedPreferences("install", Context.MODE_PRIVATE).edit().putBoolean("deviceRegistered", false).apply();
    }
}

/*
 * Reacts to a new Firebase messaging token by saving it in the "install" preferences and
 * registering the device with RegisterDeviceParser. The parser answers through onInstallSource or
 * onError, which set the "deviceRegistered" flag so the registration outcome is kept.
 */
package net.norderio.androidapps.services;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.net.register.RegisterDeviceParser;
import net.norderio.androidapps.util.CrashReporter;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements RegisterDeviceParser.InstallSourceCallback {
    @Override
    public void onTokenRefresh() {
        CrashReporter.logMessage(Log.DEBUG, "new token!");

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        registerDevice(refreshedToken);
    }

    private void registerDevice(String pushToken) {
        CrashReporter.logMessage(Log.INFO, "Firebase token refreshed, registering device with Firebase token: " + pushToken);

        // The token is stored before registration starts, so it is kept even if registering fails.
        AppApplication.getContext()
                .getSharedPreferences("install", Context.MODE_PRIVATE)
                .edit()
                .putString("FirebaseToken", pushToken)
                .apply();

        new RegisterDeviceParser(this, pushToken).execute();
    }

    @Override
    public void onInstallSource(String installSource) {
        CrashReporter.logMessage(Log.INFO, "Device registered successfully");

        AppApplication.getContext()
                .getSharedPreferences("install", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("deviceRegistered", true)
                .apply();

        // Custom dimension 2 is set only when the server returns an install source; the install
        // referrer receiver writes the same slot.
        if (installSource != null) {
            AppApplication.setCustomDimension(2, installSource);
        }
    }

    @Override
    public void onError(String error) {
        CrashReporter.logMessage(Log.ERROR, "Error registering device: " + error);

        // False is written explicitly, overwriting an earlier success.
        AppApplication.getContext()
                .getSharedPreferences("install", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("deviceRegistered", false)
                .apply();
    }
}

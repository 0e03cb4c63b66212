/*
 * Stores an install referrer from an incoming broadcast and sends it through ReferrerParser, which
 * answers this receiver through one of two callbacks. The referrer string and the
 * "referrerRegisterError" flag live in the "install" preferences, so later code can tell whether
 * sending succeeded.
 */
package net.norderio.androidapps.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.net.register.ReferrerParser;
import net.norderio.androidapps.util.CrashReporter;

public class InstallBroadcastReceiver extends WakefulBroadcastReceiver implements ReferrerParser.ReferrerCallback {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");

        // Broadcasts without a "referrer" extra are ignored, and stored values stay untouched.
        if (referrer != null) {
            CrashReporter.logMessage(Log.INFO, "Sending installation referrer: " + referrer);

            AppApplication.getContext()
                    .getSharedPreferences("install", Context.MODE_PRIVATE)
                    .edit()
                    .putString("referrer", referrer)
                    .apply();

            // The referrer is saved before the send starts, so it is kept even when the send
            // fails.
            new ReferrerParser(this, referrer).execute();
        }
    }

    @Override
    public void onReferrerSource(String referrerSource) {
        CrashReporter.logMessage(Log.INFO, "Installation referrer sent successfully");

        AppApplication.getContext()
                .getSharedPreferences("install", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("referrerRegisterError", false)
                .apply();

        // Custom dimension 2 is set only when the server returned a source; the error flag is
        // cleared either way.
        if (referrerSource != null) {
            AppApplication.setCustomDimension(2, referrerSource);
        }
    }

    @Override
    public void onError(String error) {
        CrashReporter.logMessage(Log.ERROR, "Error sending installation referrer: " + error);

        AppApplication.getContext()
                .getSharedPreferences("install", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("referrerRegisterError", true)
                .apply();
    }
}

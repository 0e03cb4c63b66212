/*
 * On each broadcast, records "bootCompletedIntentReceived" in the "manufacturer" preferences, then
 * schedules the periodic chat job again for a logged-in user.
 */
package net.norderio.androidapps.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.services.ChatJob;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppApplication.getContext()
                .getSharedPreferences("manufacturer", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("bootCompletedIntentReceived", true)
                .apply();

        // Logged-out users get no job, and ChatJob cancels itself if it runs without a login.
        if (UserDataSource.isLoggedIn()) {
            ChatJob.scheduleChatJob();
        }
    }
}

/*
 * Once per process, and at most once a day, offers Xiaomi and Huawei users a dialog that opens the
 * vendor's autostart or protected-apps settings screen. checkBootPermissions keeps its timing and
 * opt-out state in the "manufacturer" preferences. It records the check time, then picks a vendor
 * handler from Build.MANUFACTURER, but only while bootCompletedIntentReceived and
 * skipProtectedAppsMessage are both false. Each handler first checks that the vendor component
 * exists: if it does, the dialog is shown, and if not, skipProtectedAppsMessage is set.
 */
package net.norderio.androidapps.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.BaseActivity;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.List;

public class BootPermissionPrompt {
    /**
     * Static, so after the first call in a process every later call returns at once, whether or
     * not the daily check ran.
     */
    private static boolean initialized = false;

    public static void checkBootPermissions(final BaseActivity activity) {
        if (!initialized) {
            final SharedPreferences prefs = activity.getSharedPreferences("manufacturer", Context.MODE_PRIVATE);
            DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            String lastCheck = prefs.getString("lastCheckBootPermissions", "");
            boolean doCheck = true;
            // An empty stored string means no check has been recorded yet, so doCheck stays true.
            if (!lastCheck.isEmpty()) {
                DateTime lastCheckTime = dtf.parseDateTime(lastCheck);
                // daysBetween counts whole days, so a check 23 hours ago gives 0 and is skipped,
                // while one 25 hours ago gives 1 and runs. The stored text must match the pattern
                // used by print below, or parseDateTime throws.
                int days = Days.daysBetween(lastCheckTime, DateTime.now()).getDays();
                doCheck = days >= 1;
            }
            if (doCheck) {
                // The time is saved before the flags are read, so the next check waits a day even
                // when no dialog is shown.
                prefs.edit().putString("lastCheckBootPermissions", dtf.print(DateTime.now())).apply();
                // Manufacturers other than the two named fall through both branches and get no
                // prompt.
                if (!prefs.getBoolean("bootCompletedIntentReceived", false) && !prefs.getBoolean("skipProtectedAppsMessage", false))
                    if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER))
                        handleXiaomiPrompt(activity, prefs);
                    else if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER))
                        handleHuaweiPrompt(activity, prefs);
            }
            initialized = true;
        }
    }

    private static void handleXiaomiPrompt(final BaseActivity activity, final SharedPreferences prefs) {
        // Work with Xiaomi devices
        final Intent intent = new Intent();
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // When the screen does not resolve, the skip flag stops every later check at the flag
        // test.
        if (isActivityAvailable(intent, activity))
            showDontShowAgainDialog(activity, prefs, intent);
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("skipProtectedAppsMessage", true);
            editor.apply();
        }
    }

    private static void handleHuaweiPrompt(final BaseActivity activity, final SharedPreferences prefs) {
        // Work with Huawei devices
        final Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        if (isActivityAvailable(intent, activity))
            showDontShowAgainDialog(activity, prefs, intent);
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("skipProtectedAppsMessage", true);
            editor.apply();
        }
    }

    private static boolean isActivityAvailable(final Intent intent, final BaseActivity activity) {
        List<ResolveInfo> list =
                activity.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // A non-empty result means the explicit component exists on this device and accepts the
        // default category.
        return list.size() > 0;
    }

    private static void showDontShowAgainDialog(final BaseActivity activity, final SharedPreferences prefs, final Intent intent) {
        final AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(activity);
        dontShowAgain.setText(R.string.generic_dont_show_again);
        // Each toggle writes the flag at once, whichever button later closes the dialog, so
        // ticking and then unticking leaves it false.
        dontShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("skipProtectedAppsMessage", isChecked);
            editor.apply();
        });

        // Cancel only dismisses, so the prompt can return on a later day unless the box was
        // ticked.
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.boot_permissions_title)
                .setMessage(activity.getString(R.string.boot_permissions_explanation, activity.getString(R.string.app_name)))
                .setView(dontShowAgain)
                .setPositiveButton(R.string.boot_permissions_action, (dialog, which) -> activity.startActivity(intent))
                .setNegativeButton(R.string.generic_cancel, null).show();
    }
}

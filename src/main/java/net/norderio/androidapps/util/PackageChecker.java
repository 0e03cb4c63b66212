package net.norderio.androidapps.util;

import android.content.pm.PackageManager;

import net.norderio.androidapps.AppApplication;

/**
 * Tells whether another app is installed, to dim the share targets that are not.
 */
public class PackageChecker {
    public static boolean isInstalled(String pkg) {
        try {
            AppApplication.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

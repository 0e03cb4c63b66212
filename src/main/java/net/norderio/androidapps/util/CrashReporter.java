/*
 * Thin static wrappers that hand log messages and caught throwables straight to Crashlytics.
 */
package net.norderio.androidapps.util;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {
    public static void logMessage(int logLevel, String message) {
        Crashlytics.log(message);
    }

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}

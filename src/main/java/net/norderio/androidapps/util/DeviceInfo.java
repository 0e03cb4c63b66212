package net.norderio.androidapps.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

import net.norderio.androidapps.AppApplication;

public class DeviceInfo {
    public static String getAndroidId() {
        return Settings.Secure.getString(AppApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getCountryCode() {
        final TelephonyManager tm = (TelephonyManager)AppApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        if (countryCode == null || countryCode.isEmpty())
            countryCode = Locale.getDefault().getCountry();
        return countryCode.toUpperCase();
    }
}

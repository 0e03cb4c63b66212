/*
 * Chooses the interface language and applies it to a context. A saved preference wins over the
 * device language; if that language is not in R.array.locales, the code falls back to "es" for
 * "ca", "eu" and "gl", then to "en" if listed, else "es". Applying saves the chosen language
 * first, so later calls read the saved value, then updates the configuration through
 * createConfigurationContext on newer API levels or by mutating the shared Resources on older
 * ones. Both paths also change the default Locale.
 */
package net.norderio.androidapps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.util.Locale;

public class LocaleHelper {

    public static Context applyLocale(Context context) {
        String deviceLocale = Locale.getDefault().getLanguage();
        // The device language is used only when nothing has been saved yet.
        String defaultLocale = getSavedLanguage(context, deviceLocale);
        String[] locales = context.getResources().getStringArray(R.array.locales);
        boolean hasEnglish = false;
        // A match returns at once, so hasEnglish matters only when no entry matched and the whole
        // array has been scanned.
        for (String locale:locales) {
            if (locale.equals(defaultLocale)) {
                return applyLocaleTo(context, defaultLocale);
            }
            if (locale.equals("en")) {
                hasEnglish = true;
            }
        }
        // Try to fall back on Spanish if current locale is not available
        if (defaultLocale.equals("ca") || defaultLocale.equals("eu") || defaultLocale.equals("gl")) {
            return applyLocaleTo(context, "es");
        }
        // Otherwise use English if available, else Spanish
        return applyLocaleTo(context, hasEnglish ? "en" : "es");
    }

    /**
     * Returns the saved language, or the device language if none is saved, without checking it
     * against the supported list.
     */
    public static Locale getCurrentLocale(Context context) {
        String deviceLocale = Locale.getDefault().getLanguage();
        String defaultLocale = getSavedLanguage(context, deviceLocale);
        return new Locale(defaultLocale);
    }

    public static Context applyLocaleTo(Context context, String language) {
        // Saving first makes the fallback choice stick, so the next applyLocale call reads it back
        // as the saved language.
        saveLanguage(context, language);
        // SDK_INT above JELLY_BEAN means API 17 or later, where a new configured context is
        // returned; older levels change the existing resources and return the same context.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            return updateResourcesNewApi(context, language);
        } else {
            return updateResourcesLegacy(context, language);
        }
    }

    private static String getSavedLanguage(@NonNull Context context, String defaultLanguage) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("Locale.Helper.Selected.Language", defaultLanguage);
    }

    private static void saveLanguage(@NonNull Context context, String language) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString("Locale.Helper.Selected.Language", language).apply();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context updateResourcesNewApi(Context context, String language) {
        Locale locale = new Locale(language);
        // Changing the default Locale also changes what Locale.getDefault returns on later calls,
        // including the device language read by this class.
        Locale.setDefault(locale);

        // The configuration object belonging to the current resources is changed in place before a
        // new context is built from it.
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return context.createConfigurationContext(config);
    }

    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLayoutDirection(locale);
        }
        // updateConfiguration changes the shared Resources object, so every holder of these
        // resources sees the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}

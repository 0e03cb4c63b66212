/*
 * Process-wide application object that owns static state shared across the app. The constructor
 * stores the instance so the static getContext works; onCreate then sets up the analytics tracker,
 * the app events logger, crash reporting, debug StrictMode, the job manager and notification
 * channels. The tracking helpers send each screen or event to both the tracker and the events
 * logger, so they rely on onCreate having run. Data loaded elsewhere is copied in through
 * initData, read through getters, with extras and points handed out only once, and dropped again
 * by uninitialize.
 */
package net.norderio.androidapps;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobManagerCreateException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.twitter.sdk.android.core.Twitter;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.definition.AppConfig;
import net.norderio.androidapps.definition.Contest;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.services.ChatJob;
import net.norderio.androidapps.services.MyFirebaseMessagingService;
import net.norderio.androidapps.ui.activities.SplashActivity;
import net.norderio.androidapps.util.CrashReporter;

public class AppApplication extends MultiDexApplication {
    /**
     * Assigned in the constructor, before onCreate, so getContext works from the earliest
     * application callbacks.
     */
    private static AppApplication instance;
    private static com.android.billingclient.api.BillingClient billingClient;
    private static Tracker tracker;
    private static AppEventsLogger eventsLogger;

    private static GoogleApiClient googleApiClient;
    private static ArrayList<Post> products;
    private static ArrayList<UserSummary> listItems;
    private static Contest settings;
    private static ArrayList<Reward2> extras;
    private static Points points;
    private static SimpleArrayMap<String, Boolean> features;
    /**
     * Starts as an AppConfig built with (true, true) and keeps that value until setConfig replaces
     * it.
     */
    private static AppConfig config = new AppConfig(true, true);
    private static int appVersion;
    /**
     * Consulted only by isFeatureEnabled, and only for the "show_ads" key.
     */
    private static boolean adsDisabled;
    private static float density;
    private static Post userProfile;
    private static Points userPoints;

    public static AppApplication getInstance() {
        return instance;
    }

    public AppApplication() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before anything else runs, so resources resolved through this
        // application use the language chosen by LocaleHelper.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);
        Twitter.initialize(this);

        // The tracker is created here; trackScreen, trackEvent and setCustomDimension dereference
        // it, so calling them before onCreate would find it null.
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        tracker.enableAdvertisingIdCollection(true);
        // For one specific package name the tracker's app name gets the saved locale appended, so
        // a saved "es" gives "BeautyTips es".
        if (getContext().getPackageName().equals("net.norderio.trucosdebelleza")) {
            tracker.setAppName("BeautyTips " + LocaleHelper.getCurrentLocale(getContext()).toString());
        }
        // Initializes the SDK only when it isn't yet, so a second initialization is avoided.
        if (! FacebookSdk.isInitialized()) { FacebookSdk.sdkInitialize(getApplicationContext()); }
        eventsLogger = AppEventsLogger.newLogger(getContext());
        density = getResources().getDisplayMetrics().density;

        // Crash reporting is disabled in debug builds, so development crashes are not sent.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(BuildConfig.DEBUG).build()).build());

        // StrictMode runs only for the "debug" build type, and every violation is logged rather
        // than crashing the app.
        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
        getContext().setTheme(R.style.AppTheme_NoActionBar);

        // If the job manager cannot be created the exception is only reported and startup
        // continues without scheduled jobs.
        try {
            JobManager.create(this).addJobCreator(new JobCreator() {
                @Override
                public Job create(String tag) {
                    // Only the "chat_service_tag" tag yields a job, a ChatJob; any other tag
                    // returns null, meaning this creator builds nothing for it.
                    switch (tag) {
                        case "chat_service_tag": return new ChatJob();
                        default: return null;
                    }
                }
            });
        } catch (JobManagerCreateException exc) {
            CrashReporter.logException(exc);
        }
        // Notification channels are registered at startup so they exist before any notification is
        // posted.
        MyFirebaseMessagingService.createNotificationChannels(getContext());
    }

    public static Context getContext() {
        return getInstance().getApplicationContext();
    }

    public static void trackScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        CrashReporter.logMessage(Log.DEBUG, "GA Screen: " + screenName);
    }

    /**
     * Sends the event to the tracker and to the events logger; the logger name joins the parts
     * with underscores, so category "menu" and action "open" give "menu_open".
     */
    public static void trackEvent(String category, String action) {
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
        CrashReporter.logMessage(Log.DEBUG, "GA Event: " + category + " " + action);
        eventsLogger.logEvent(category + "_" + action);
    }

    /**
     * Same as the two-part version plus a label, which is appended to the logger name too: "menu",
     * "open", "top" gives "menu_open_top".
     */
    public static void trackEvent(String category, String action, String label) {
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
        CrashReporter.logMessage(Log.DEBUG, "GA Event: " + category + " " + action + " " + label);
        eventsLogger.logEvent(category + "_" + action + "_" + label);
    }

    public static void setCustomDimension(int dimension, String value) {
        // Builds the tracker's custom dimension key from the number, so dimension 2 sets "&cd2";
        // the value stays on the tracker and rides along with later hits.
        tracker.set("&cd" + dimension, value);
    }

    /**
     * Copies loaded data into the static fields. A null products, listItems, settings or points
     * argument leaves the previous value in place, while features and extras are copied without a
     * null check.
     */
    public static void initData(
            SimpleArrayMap<String, Boolean> _features,
            ArrayList<Post> _products,
            ArrayList<UserSummary> _listItems,
            Contest _settings,
            int _appVersion,
            Points _points,
            ArrayList<Reward2> _extras) {
        features = new SimpleArrayMap<>(_features);
        if (_products != null) { products = new ArrayList<>(_products); }
        appVersion = _appVersion;
        if (_listItems != null) { listItems = new ArrayList<>(_listItems); }
        if (_settings != null) {
            // The contest is copied field by field into a fresh object, so later changes to the
            // caller's object don't reach the stored settings.
            settings = new Contest();
            settings.setDescription(_settings.getDescription());
            settings.setParticipations(_settings.getParticipations());
            settings.setId(_settings.getId());
            settings.setWinner(_settings.getWinner());
            settings.setImage(_settings.getImage());
            settings.setName(_settings.getName());
            settings.setDateFrom(_settings.getDateFrom());
            settings.setDateTo(_settings.getDateTo());
        }
        if (_points != null) {
            points = new Points();
            points.setDaily(_points.getDaily());
            points.setDescription(_points.getDescription());
            points.setPoints(_points.getPoints());
        }
        extras = new ArrayList<>(_extras);
    }

    /**
     * True after initData and false again after uninitialize sets the map to null.
     */
    public static boolean isFeaturesLoaded() {
        return features != null;
    }

    public static boolean isFeatureEnabled(String featureKey) {
        if (features == null) {
            // Something went wrong and features are not loaded
            CrashReporter.logMessage(Log.ERROR, "features == null. Requested feature: " + featureKey);
            return false;
        }
        // The ads switch overrides the server flag for "show_ads" only; any key absent from the
        // map counts as disabled.
        if (featureKey.equals("show_ads") && adsDisabled) { return false; }
        return features.containsKey(featureKey) && features.get(featureKey);
    }

    public static void setGoogleApiClient(GoogleApiClient googleApiClient_) {
        googleApiClient = googleApiClient_;
    }

    public static GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public static ArrayList<Post> getProducts() {
        return products;
    }

    public static ArrayList<UserSummary> getListItems() {
        return listItems;
    }

    // Hands out the extras once and clears them
    public static ArrayList<Reward2> getExtras() {
        // One-shot handover: a second call returns null until initData stores extras again.
        final ArrayList<Reward2> extras_ = extras;
        extras = null;
        return extras_;
    }

    // Hands out the points once and clears them
    public static Points getPoints() {
        final Points points_ = points;
        points = null;
        return points_;
    }

    public static void setConfig(AppConfig config_) {
        config = config_;
    }

    public static AppConfig getConfig() {
        return config;
    }

    public static int getAppVersionCode() {
        try {
            // Reads the installed package's versionCode, returning 0 if the package lookup fails;
            // this is separate from the appVersion field set by initData.
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Stores the version passed in by callers; it is not the package versionCode returned by
     * getAppVersionCode.
     */
    public static void setAppVersion(int values_version) {
        appVersion = values_version;
    }

    public static int getAppVersion() {
        return appVersion;
    }

    public static void setAdsDisabled(boolean areAdsDisabled) {
        adsDisabled = areAdsDisabled;
    }

    public static void setBillingClient(com.android.billingclient.api.BillingClient newBillingClient) {
        billingClient = newBillingClient;
    }

    public static com.android.billingclient.api.BillingClient getBillingClient() {
        return billingClient;
    }

    public static void closeApp(Activity activity) {
        CrashReporter.logMessage(Log.INFO, "Closing App");
        // Finishes every activity in the task first, then kills the process.
        activity.finishAffinity();
        System.exit(0);
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending restart intent. The RTC
     * alarm fires 100 ms later and opens SplashActivity in a new process, since System.exit has
     * already ended this one.
     */
    public static void restartApp(Activity activity) {
        // Start SplashActivity 100 milliseconds from now and then kill the app
        CrashReporter.logMessage(Log.INFO, "Restarting App");
        activity.finishAffinity();
        PendingIntent intent = PendingIntent.getActivity(getContext(), 0, new Intent(getContext(), SplashActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        System.exit(0);
    }

    /**
     * Drops the loaded data and the billing client; listItems, the user profile, the user points,
     * the config and the tracker are left as they are, and isFeaturesLoaded returns false
     * afterwards.
     */
    public static void uninitialize() {
        CrashReporter.logMessage(Log.INFO, "uninitialize App");
        LocalDataStore.clearCaches();
        products = null;
        settings = null;
        extras = null;
        points = null;
        features = null;
        billingClient = null;
        System.gc();
    }

    public static float getDensity() {
        return density;
    }

    public static Post getUserProfile() {
        return userProfile;
    }

    public static Points getUserPoints() {
        return userPoints;
    }

    /**
     * Kept apart from the points field, so getPoints' one-shot clearing does not touch the user's
     * points.
     */
    public static void setUserData(Post profile, Points points) {
        userProfile = profile;
        userPoints = points;
    }

}

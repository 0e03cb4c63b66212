/*
 * Runs app start-up for the splash screen and then sends the user on to the next screen.
 * handleLaunch resets launch flags, builds the shared Google client once, starts push-token
 * registration and retries a referrer upload that failed before. It then sends the stored
 * catalogue versions, notification state, last splash id, timeline filter and location to
 * InitParser. onInitLoaded either shows the server's splash dialog, or saves or clears the
 * session, picks the app config, opens the profile-creation or main screen with the launch data
 * copied across, and checks for deferred deep links.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.FirebaseTokenRegisterer;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.db.CacheDatabaseHelper;
import net.norderio.androidapps.data.net.InitParser;
import net.norderio.androidapps.data.net.register.ReferrerParser;
import net.norderio.androidapps.definition.AppConfig;
import net.norderio.androidapps.definition.Splash;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.services.ChatJob;
import net.norderio.androidapps.services.MyFirebaseInstanceIDService;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.SplashActivity;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.DeepLinks;

public class SplashPresenter implements InitParser.InitListener, ReferrerParser.ReferrerCallback {

    private final SplashActivity activity;
    /**
     * Sent with the init request, so setLocation has to run before handleLaunch for the location
     * to be used; otherwise null is sent.
     */
    private Location lastLocation;
    /**
     * Kept so that onInitLoaded can copy the original launch data and look for a dynamic link
     * after the asynchronous init returns.
     */
    private Intent launchIntent;

    public SplashPresenter(SplashActivity activity) {
        this.activity = activity;
    }

    public void handleLaunch(Intent intent) {
        launchIntent = intent;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences installPreferences = activity.getSharedPreferences("install", Context.MODE_PRIVATE);
        SharedPreferences versionPreferences = activity.getSharedPreferences("versions", Context.MODE_PRIVATE);
        SharedPreferences notificationPreferences = activity.getSharedPreferences("notifications", Context.MODE_PRIVATE);

        preferences.edit().putBoolean("mustReload", false).apply();

        installPreferences.edit().putBoolean("firstLaunch", false).apply();

        // The client is stored in AppApplication, so it is built only the first time this runs in
        // the process; enableAutoManage ties it to this activity, which also receives connection
        // failures.
        if (AppApplication.getGoogleApiClient() == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            com.google.android.gms.common.api.GoogleApiClient googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, activity)
                    .addApi((com.google.android.gms.common.api.Api) com.google.android.gms.appinvite.AppInvite.API)
                    .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            AppApplication.setGoogleApiClient(googleApiClient);
        }

        Intent serviceIntent = new Intent(activity, MyFirebaseInstanceIDService.class);
        activity.startService(serviceIntent);

        new FirebaseTokenRegisterer(activity);

        // onError sets this flag true and onReferrerSource sets it false, so the stored referrer
        // is sent again on every launch until one upload succeeds.
        if (installPreferences.getBoolean("referrerRegisterError", false)) {
            String referrer = installPreferences.getString("referrer", "");
            if (!TextUtils.isEmpty(referrer)) {
                // referrer not yet registered to server
                new ReferrerParser(this, referrer).execute();
            }
        }

        SQLiteDatabase db = new CacheDatabaseHelper(activity).getReadableDatabase();

        // Each version is 0 when it was never stored, and all four go to InitParser together with
        // the state read below.
        int categoryVersion = versionPreferences.getInt("cat_version", 0);
        int typeVersion = versionPreferences.getInt("types_version", 0);
        int medalVersion = versionPreferences.getInt("medals_version", 0);
        int filtersVersion = versionPreferences.getInt("filters_version", 0);

        db.close();

        String lastNotification = notificationPreferences.getString("lastNotification", "");
        int lastSplashId = installPreferences.getInt("lastSplashId", 0);

        // Pending push counters are reset on every launch.
        notificationPreferences.edit().putInt("numberPushNotifications", 0).putString("multiTitle", "").apply();

        SharedPreferences userPreferences = activity.getSharedPreferences("user", Context.MODE_PRIVATE);

        // The friends-only timeline setting from the user preferences, sent to the server with the
        // init request.
        boolean friends = userPreferences.getBoolean("timeline_only_friends", false);

        new InitParser(this, categoryVersion, typeVersion, medalVersion, filtersVersion, lastNotification, lastSplashId, friends, lastLocation).execute();
    }

    @Override
    public void onInitLoaded(UserProfile user, Splash splash, boolean notifications, AppConfig config) {
        // A splash marked as shown takes over: the dialog is shown and none of the session or
        // navigation steps below run here.
        if (splash != null && splash.isShown()) {
            activity.showSplashDialog(splash);
        } else {
            if (user != null) {
                // With an incomplete profile the user is saved without checking nick and token.
                // Otherwise both must be non-empty, and a user missing either is logged out as if
                // no user had been returned.
                if (config.isProfileIncomplete()) {
                    UserDataSource.saveUser(user);
                    CrashReporter.logMessage(Log.DEBUG, "Splash: User logged with incomplete profile");
                    AppApplication.setCustomDimension(1, "Yes");
                } else {
                    if (!TextUtils.isEmpty(user.getNick()) && !TextUtils.isEmpty(user.getToken())) {
                        UserDataSource.saveUser(user);
                        CrashReporter.logMessage(Log.DEBUG, "Splash: User logged: " + user.getNick());
                        AppApplication.setCustomDimension(1, "Yes");
                    } else {
                        CrashReporter.logMessage(Log.DEBUG, "Splash: Attempt to login invalid user, logging out");
                        LoginPresenter.clearSession();
                        AppApplication.setCustomDimension(1, "No");
                    }
                }

            } else {
                LoginPresenter.clearSession();
                AppApplication.setCustomDimension(1, "No");
            }

            // Logged-out sessions get a fixed config built from two true flags instead of the
            // server's config.
            if (UserDataSource.isLoggedIn()) {
                AppApplication.setConfig(config);
            } else {
                AppApplication.setConfig(new AppConfig(true, true));
            }

            Intent intent;
            // Incomplete profiles go to profile creation. The main screen gets NEW_TASK and
            // CLEAR_TOP, so a copy already in the task is brought forward and the activities above
            // it are closed.
            if (config.isProfileIncomplete()) {
                intent = new Intent(activity, CreateProfileActivity.class);
            } else {
                intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            if (splash != null) {
                intent.putExtra("splash", splash);
            }

            intent.putExtra("hasNotifications", notifications);
            // copyIntentData carries the launch data over to the next screen's intent. The logged
            // results map 1 to a deep link, 2 to a view intent and 3 to a share intent; any other
            // value logs nothing.
            int result = DeepLinks.copyIntentData(launchIntent, intent);
            if (result == 1) {
                CrashReporter.logMessage(Log.INFO, "SplashActivity started with deeplink intent");
            } else if (result == 2) {
                CrashReporter.logMessage(Log.INFO, "SplashActivity started with ACTION_VIEW intent");
            } else if (result == 3) {
                CrashReporter.logMessage(Log.INFO, "SplashActivity started with ACTION_SEND intent");
            }

            // Shared content goes through startWithStoragePermission; every other launch starts
            // the next screen directly.
            if (result != 3) {
                activity.startActivity(intent);
            } else {
                activity.startWithStoragePermission(intent);
            }

            //----------------------------------------------------------------------
            // Deferred deep link from an app invite
            //----------------------------------------------------------------------
            com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(launchIntent).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.dynamiclinks.PendingDynamicLinkData>() {
                @Override
                public void onSuccess(com.google.firebase.dynamiclinks.PendingDynamicLinkData dynamicLinkData) {
                    // A null result means there is no pending link, so nothing more opens;
                    // otherwise the link is turned into an intent and started on top of the screen
                    // opened above.
                    if (dynamicLinkData == null) {
                        return;
                    }

                    String uri = dynamicLinkData.getLink().toString();
                    CrashReporter.logMessage(Log.DEBUG, "AppInviteReferral link: " + uri);
                    Intent deeplinkIntent = DeepLinks.buildIntent(activity, uri);
                    // When buildIntent returns null, nothing is started.
                    if (deeplinkIntent != null) {
                        activity.startActivity(deeplinkIntent);
                    }
                }
            });

            //----------------------------------------------------------------------
            // Facebook deferred app link
            //----------------------------------------------------------------------
            com.facebook.applinks.AppLinkData.fetchDeferredAppLinkData(activity, new com.facebook.applinks.AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(com.facebook.applinks.AppLinkData applinkData) {
                    // The same conversion is applied to a deferred app link from the Facebook SDK,
                    // when one comes back.
                    if (applinkData != null) {
                        CrashReporter.logMessage(Log.INFO, "onDeferredAppLinkDataFetched " + applinkData.getTargetUri().toString());
                        Intent deeplinkIntent = DeepLinks.buildIntent(activity, applinkData.getTargetUri().toString());
                        if (deeplinkIntent != null) {
                            activity.startActivity(deeplinkIntent);
                        }
                    }
                }
            });

            // Checked after the session was saved or cleared above, so isLoggedIn reflects this
            // init response.
            if (AppApplication.isFeatureEnabled("chat") && UserDataSource.isLoggedIn()) {
                ChatJob.scheduleChatJob();
            }
        }
    }

    @Override
    public void onInitError(String message) {
        // An init failure shows an error dialog and opens no screen.
        activity.showErrorDialog(message);
    }

    @Override
    public void onReferrerSource(String source) {
        CrashReporter.logMessage(Log.INFO, "Splash: Installation referrer sent successfully");
        Context context = AppApplication.getContext();
        SharedPreferences installPreferences = context.getSharedPreferences("install", Context.MODE_PRIVATE);
        // Clearing the flag stops handleLaunch from sending the referrer again on later launches.
        installPreferences.edit().putBoolean("referrerRegisterError", false).apply();
        if (source != null) {
            // Custom dimension 2 records the install source; dimension 1, set in onInitLoaded,
            // records whether a user is logged in.
            AppApplication.setCustomDimension(2, source);
        }
    }

    @Override
    public void onError(String message) {
        CrashReporter.logMessage(Log.ERROR, "Splash: Error sending installation referrer: " + message);
        Context context = AppApplication.getContext();
        SharedPreferences installPreferences = context.getSharedPreferences("install", Context.MODE_PRIVATE);
        // Setting the flag makes the next handleLaunch retry with the referrer kept in the install
        // preferences.
        installPreferences.edit().putBoolean("referrerRegisterError", true).apply();
    }

    public void setLocation(Location location) {
        lastLocation = location;
    }
}

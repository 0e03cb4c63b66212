/*
 * Shared lifecycle for the app's screens. It wraps the base context with LocaleHelper, and it
 * sends the user back through SplashActivity when app features are not loaded, when a reload is
 * flagged, or when the last launch was a day or more ago. It also finishes screens that require a
 * login when no user is logged in. Subclasses set rootView from their layout and toggle the
 * protected flags; onResume then drives the MedalQueue and shows a pending points snackbar once.
 * It further offers non-cancelable message dialogs and applies the same slide transitions to every
 * start and finish.
 */
package net.norderio.androidapps.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.LocaleHelper;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.MedalQueue;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.UiHelper;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Base activity for the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate only after the features check passes, so it stays null on a screen that
     * finishes early; onSaveInstanceState guards for that.
     */
    protected MedalQueue medalQueue;
    /**
     * Not set here; subclasses assign it after setContentView, and setToolbarTitle and subclass
     * snackbars dereference it.
     */
    protected View rootView;
    /**
     * When false, the back key and the toolbar home button both do nothing.
     */
    protected boolean backAllowed = true;
    /**
     * Checked in onResume through finishIfNotLoggedIn.
     */
    protected boolean loginRequired = false;
    /**
     * Set to true on each path in this class that finishes the screen so that the app reloads.
     */
    protected boolean reloadRequired = false;
    /**
     * When true, onResume shows the intent's pendingPoints snackbar.
     */
    protected boolean handlePendingPoints = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before anything else is built, so no medalQueue is created and no orientation is
        // set on a screen that is about to close.
        if (!AppApplication.isFeaturesLoaded()) {
            // Reload required
            reloadRequired = true;
            finish();
            return;
        }
        medalQueue = new MedalQueue(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restart through the splash screen if the app was last launched a day or more ago
        String lastAppStartString = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("lastAppLaunch", "");
        // The stored text uses the pattern that SplashActivity writes in its onCreate; an empty
        // value, as before any splash launch, skips the check.
        if (!lastAppStartString.isEmpty()) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            DateTime lastAppStart = formatter.parseDateTime(lastAppStartString);
            // Days.daysBetween counts whole days, so a launch 23 hours ago gives 0 and keeps this
            // screen, while one 25 hours ago gives 1 and restarts.
            int days = Days.daysBetween(lastAppStart, DateTime.now()).getDays();
            CrashReporter.logMessage(Log.INFO, days + " days since last app launch");
            if (days >= 1) {
                // Simulate a full app restart via the splash screen
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (medalQueue != null) {
            medalQueue.onSaveInstanceState();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (backAllowed) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing through onBackPressed lets subclass overrides and backAllowed decide what
            // happens.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated here because the check in onCreate does not run again when an existing activity
        // is resumed.
        if (!AppApplication.isFeaturesLoaded()) {
            reloadRequired = true;
            finish();
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is read here but not cleared.
        if (prefs.getBoolean("mustReload", false)) {
            reloadRequired = true;
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
            finish();
        } else if (!finishIfNotLoggedIn()) {
            medalQueue.onResume();
            if (handlePendingPoints && getIntent().getParcelableExtra("pendingPoints") != null) {
                UiHelper.showPointsSnackbar((Points) getIntent().getParcelableExtra("pendingPoints"), this);
                // Removing the extra makes the snackbar appear once per intent rather than on
                // every resume.
                getIntent().removeExtra("pendingPoints");
            }
        }
    }

    /**
     * Finish the activity if the login is required but the user is not logged in.
     */
    protected boolean finishIfNotLoggedIn() {
        if (loginRequired && !UserDataSource.isLoggedIn()) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Show an error dialog for a given message, which will not finish the activity.
     */
    public void showMessageRes(int resId) {
        showDialog(getString(resId), false);
    }

    /**
     * Show an error dialog for a given message, which will not finish the activity.
     */
    public void showMessage(String message) {
        showDialog(message, false);
    }

    /**
     * Show an error dialog for a given message, with option to finish the activity.
     */
    public void showDialog(String message, final boolean mustFinish) {
        // No dialog is built once the activity is finishing; any progress dialog is dismissed
        // first so it does not sit behind the message.
        if (!isFinishing()) {
            UiHelper.dismissProgressDialog();
            // A null or empty message is replaced by the generic error text. The dialog closes
            // only through its OK button, which also finishes the activity when mustFinish is
            // true.
            new AlertDialog.Builder(this)
                    .setMessage(TextUtils.isEmpty(message) ? getString(R.string.error_generic) : message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.generic_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mustFinish) {
                                        finish();
                                    }
                                }
                            })
                    .show();
        }
    }

    // Getters & setters

    public MedalQueue getMedalQueue() {
        return medalQueue;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Requires rootView to be set and to contain a toolbar_text view.
     */
    public void setToolbarTitle(String title) {
        ((TextView) rootView.findViewById(R.id.toolbar_text)).setText(title);
    }

    //---------- Animations ----------

    @Override
    public void startActivity(Intent intent) {
        // Every start plays slide_left for the incoming screen and holds the outgoing one still;
        // finish uses the reverse pairing.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_left, R.anim.nothing);
    }

    @Override
    public void startActivityForResult(Intent intent, int code) {
        super.startActivityForResult(intent, code);
        overridePendingTransition(R.anim.slide_left, R.anim.nothing);
    }

    @Override
    public void finish() {
        // overridePendingTransition is called after super.finish so that the exit animation
        // applies.
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_right);
    }

    //---------- Points ----------

    public abstract void onPointsChanged(Points points, int giftType);
}

/*
 * Entry screen that receives launcher, deep-link and share intents. In onCreate it stores the
 * launch time that BaseActivity.onStart reads later, logs which kind of launch happened, passes
 * the last coarse location to SplashPresenter when that permission is granted, and starts the
 * billing client that decides whether ads are disabled. After a 200 ms delay it hands the intent
 * to the presenter. Later intents arrive through onNewIntent, which restarts the launch for
 * ACTION_MAIN or forwards view and share intents to MainActivity or to profile creation. The
 * started flag blocks dialogs while the screen is not visible, and pendingIntent carries a share
 * intent across the storage permission request.
 */
package net.norderio.androidapps.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.InAppPurchaseParser;
import net.norderio.androidapps.definition.Splash;
import net.norderio.androidapps.ui.presenters.SplashPresenter;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.DeepLinks;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Splash activity that handles the app launch intents.
 */
public class SplashActivity
        extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener, InAppPurchaseParser.InAppPurchaseCallback {

    /**
     * Created along with the activity, so the presenter lives exactly as long as this screen.
     */
    private final SplashPresenter presenter = new SplashPresenter(this);

    /**
     * True only between onStart and onStop; both dialog methods do nothing while it is false.
     */
    private boolean started;
    /**
     * Set just before a storage permission request with code 75 and cleared once that result is
     * handled.
     */
    private Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pattern must match the one BaseActivity.onStart parses, or parseDateTime there fails
        // on the stored text.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("lastAppLaunch", formatter.print(DateTime.now())).apply();
        CrashReporter.logMessage(Log.INFO, "SplashActivity: onCreate");
        // Tracking runs before the window is set up and uses the intent that started the activity.
        handleLaunchIntent(getIntent());
        // requestWindowFeature must be called before any content is added, which is why the window
        // setup comes ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only the last known location is requested. The listener runs later and can receive a
            // null Location when none is known, which is passed to the presenter as it is.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    presenter.setLocation(location);
                }
            });
        }
        setUpBilling();
        // Nothing waits for the location or billing callbacks, so they may arrive before or after
        // the presenter handles the intent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.handleLaunch(getIntent());
            }
        }, 200);
    }

    /**
     * Called from onCreate and again for each new ACTION_MAIN intent. Each call builds a new
     * client and passes it to AppApplication.setBillingClient.
     */
    private void setUpBilling() {
        // Initialize the billing client in the splash screen
        if ((getPackageName().equals("com.example.firstapp") ||
                getPackageName().equals("com.example.secondapp") || getPackageName().equals("net.norderio.androidapps")) &&
                com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Billing is set up only for the listed package names, and only when Play services
            // report SUCCESS. The client is stored in AppApplication so it outlives this screen.
            final BillingClient billingClient = BillingClient.newBuilder(this)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                            // Purchase updates and the initial query both go through
                            // handlePurchases, so the ad state follows whichever of them arrives
                            // last.
                            handlePurchases(responseCode, purchases);
                        }
                    }).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    // Owned in-app purchases are queried only once setup has finished; the
                    // response code passed along is the setup code, not the query's.
                    handlePurchases(responseCode, billingClient.queryPurchases("inapp").getPurchasesList());
                }

                @Override
                public void onBillingServiceDisconnected() {
                    /* NOP */
                }
            });
            AppApplication.setBillingClient(billingClient);
        }
    }

    /**
     * Decides the ad state from a billing response. With an OK code and a list, owning the "publi"
     * SKU disables ads, and owning none re-enables them and resets the sent flag. With any other
     * code or a null list it falls back to the stored paidNoAdsSent flag, so ads stay disabled
     * only for a user whose purchase was already reported.
     */
    private void handlePurchases(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            boolean paid = false;
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals("publi")) {
                    AppApplication.setAdsDisabled(true);
                    // Send the purchase to the server if it has not been sent yet
                    if (!getSharedPreferences("install", 0).getBoolean("paidNoAdsSent", false)
                            && UserDataSource.isLoggedIn()) {
                        // Reported only for a logged-in user while the flag is false; the flag
                        // becomes true in onSuccess, so a report that did not succeed is tried
                        // again on the next purchase check.
                        InAppPurchaseParser parser = new InAppPurchaseParser(this, "publi");
                        parser.execute();
                    }
                    paid = true;
                }
            }
            // paid becomes true if any purchase in the list has that SKU; an empty list leaves it
            // false.
            if (!paid) {
                AppApplication.setAdsDisabled(false);
                getSharedPreferences("install", 0).edit().putBoolean("paidNoAdsSent", false).apply();
            }
        } else {
            AppApplication.setAdsDisabled(
                    getSharedPreferences("install", 0).getBoolean("paidNoAdsSent", false));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Every new intent is tracked before it is routed; an action other than MAIN, VIEW or SEND
        // is only tracked.
        handleLaunchIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            CrashReporter.logMessage(Log.INFO, "SplashActivity: new ACTION_MAIN intent");
            // A new launcher intent repeats the cold-start steps without the delay: state is
            // cleared, billing is set up again and the presenter handles the intent at once.
            AppApplication.uninitialize();
            setUpBilling();
            presenter.handleLaunch(intent);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            CrashReporter.logMessage(Log.INFO, "SplashActivity: new ACTION_VIEW intent");
            Intent targetIntent;
            // A logged-in user without a nick is sent to profile creation, and the link data is
            // not passed on.
            if (UserDataSource.isLoggedIn() && TextUtils.isEmpty(UserDataSource.getNick())) {
                targetIntent = new Intent(this, CreateProfileActivity.class);
            } else {
                targetIntent = new Intent(this, MainActivity.class);
                targetIntent.setAction(Intent.ACTION_VIEW);
                targetIntent.setData(intent.getData());
            }
            startActivity(targetIntent);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            CrashReporter.logMessage(Log.INFO, "SplashActivity: new ACTION_SEND intent");
            // Same profile check as for links; on this path the shared stream is not passed on.
            if (UserDataSource.isLoggedIn() && TextUtils.isEmpty(UserDataSource.getNick())) {
                startActivity(new Intent(this, CreateProfileActivity.class));
            } else {
                Intent targetIntent = new Intent(this, MainActivity.class);
                targetIntent.setAction(Intent.ACTION_SEND);
                targetIntent.putExtra(Intent.EXTRA_STREAM,
                        (Parcelable) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                // Only the share path goes through the storage permission, since MainActivity
                // receives a stream to read.
                startWithStoragePermission(targetIntent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set after super.onStart and cleared before super.onStop, bracketing the visible period
        // that both dialog methods check.
        started = true;
    }

    @Override
    protected void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs AppApplication.uninitialize whenever this screen is destroyed.
        AppApplication.uninitialize();
    }

    public void showErrorDialog(String text) {
        // When the screen is not started, the error is dropped without a dialog; the OK button
        // closes the app.
        if (started) {
            new AlertDialog.Builder(this)
                    .setMessage(text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.generic_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Close the app, since it cannot be used
                                    AppApplication.closeApp(SplashActivity.this);
                                }
                            })
                    .show();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures reported to this listener end in the same app-closing dialog, using
        // the error message from the result.
        showErrorDialog(connectionResult.getErrorMessage());
    }

    public void showSplashDialog(final Splash splash) {
        if (started) {
            WebView webView = new WebView(this);
            webView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // With a null base URL, relative links and resources in the splash HTML have nothing
            // to resolve against.
            webView.loadDataWithBaseURL(null, splash.getContent(), "text/html; charset=utf-8", "UTF-8", null);
            webView.setBackgroundColor(Color.TRANSPARENT);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(webView);
            builder.setCancelable(false);

            // The call-to-action button appears only when the splash has an app URL. Both buttons
            // end by closing the app, after starting the deep link in the first case.
            if (splash.getAppUrl() != null) {
                builder.setPositiveButton(splash.getCallToAction(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = DeepLinks.buildIntent(
                                        SplashActivity.this, splash.getAppUrl());
                                startActivity(intent);

                                // Close the app, showing the deeplinked content
                                AppApplication.closeApp(SplashActivity.this);
                            }
                        });
            }
            builder.setNegativeButton(R.string.generic_close,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Just close the app
                            AppApplication.closeApp(SplashActivity.this);
                        }
                    });
            builder.show();

            // Tracked only when the dialog was actually shown, with the splash id in the screen
            // name.
            AppApplication.trackScreen("Splash/" + splash.getId());
        }
    }

    //---------- InAppPurchaseCallback ----------

    @Override
    public void onSuccess() {
        // Called when InAppPurchaseParser reports success, so handlePurchases stops sending the
        // purchase again.
        getSharedPreferences("install", 0).edit().putBoolean("paidNoAdsSent", true).apply();
    }

    //---------- Launch tracking ----------

    private void handleLaunchIntent(Intent intent) {
        // Branches are checked in order and only the first match is tracked. A "deeplink" extra
        // wins over a first launch, which wins over the intent action; firstLaunch defaults to
        // true and is not written here.
        if (intent.hasExtra("deeplink")) {
            AppApplication.setCustomDimension(3, "Push");
            AppApplication.trackEvent(
                    "Launch", "Push", DeepLinks.extractPathSegment(intent.getStringExtra("deeplink")));
        } else if (AppApplication.getContext()
                .getSharedPreferences("install", 0).getBoolean("firstLaunch", true)) {
            AppApplication.setCustomDimension(3, "First launch");
            AppApplication.trackEvent("Launch", "First launch");
        } else if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            AppApplication.setCustomDimension(3, "Launcher");
            AppApplication.trackEvent("Launch", "Launcher");
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            AppApplication.setCustomDimension(3, "Deeplink");
            AppApplication.trackEvent("Launch", "Deeplink");
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            AppApplication.setCustomDimension(3, "Share");
            AppApplication.trackEvent("Launch", "Share");
        }
    }

    //---------- Permissions management ----------

    /**
     * Start an activity that requires the storage permission, asking for it if necessary.
     *
     * @param intent the intent to be launched after ensuring permissions are granted.
     */
    public void startWithStoragePermission(final Intent intent) {
        // Three outcomes: if the permission is granted, the intent starts at once; if no rationale
        // is needed, the permission is requested directly; otherwise an explanation dialog asks
        // first. shouldShowRequestPermissionRationale is also false after a permanent denial; then
        // the request returns denied and onRequestPermissionsResult starts the intent without the
        // file.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Permissions OK
            startActivity(intent);
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // First time asking for this permission
            pendingIntent = intent;
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                    75);
        } else if (!isFinishing()) {
            new AlertDialog.Builder(this).setMessage(R.string.permissions_camera_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.generic_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    pendingIntent = intent;
                                    ActivityCompat.requestPermissions(SplashActivity.this,
                                            new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                                            75);
                                }
                            })
                    .setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Open the app without the shared file
                            intent.setAction(Intent.ACTION_VIEW);
                            // Here the action becomes ACTION_VIEW, whereas a denied permission
                            // result switches to ACTION_MAIN.
                            intent.removeExtra(Intent.EXTRA_STREAM);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other request codes, or arriving while no intent is waiting, are ignored.
        if (requestCode == 75 && pendingIntent != null) {
            // An empty grantResults array, which the platform delivers when the request is
            // interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Launch the share activity
                startActivity(pendingIntent);
            } else {
                // Open the app without the shared file
                pendingIntent.setAction(Intent.ACTION_MAIN);
                pendingIntent.removeExtra(Intent.EXTRA_STREAM);
                startActivity(pendingIntent);
            }
            // Cleared after either branch so that a repeated result cannot start the same intent
            // twice.
            pendingIntent = null;
        }
    }
}

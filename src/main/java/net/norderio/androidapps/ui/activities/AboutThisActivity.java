/*
 * Shows the app's installed version name on the about layout, with an up arrow in the toolbar, and
 * records the screen as "About this version". Points changes are ignored here.
 */
package net.norderio.androidapps.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.util.CrashReporter;

/**
 * Activity with the app name and the installed version.
 */
public class AboutThisActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_this);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.about_this_title);

        // getSupportActionBar can return null, so the up arrow is set only when the toolbar became
        // the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Starting from an empty string keeps the text formatting working when the package lookup
        // fails; the exception is only reported.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CrashReporter.logException(e);
        }
        ((TextView) findViewById(R.id.app_version)).setText(getString(R.string.contact_body_app, version));

        AppApplication.trackScreen("About this version");
    }

    @Override
    public void onPointsChanged(Points points, int giftType) {
        // NOP
    }
}

/*
 * Sets up the push notification settings screen: its layout, the root view stored in the inherited
 * rootView field, a toolbar titled from resources with an up arrow, and a screen hit recorded as
 * "Account/Notifications".
 */
package net.norderio.androidapps.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;

/**
 * Activity to choose which push notifications are received
 */
public class NotificationsSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_settings);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.notifications_settings_title);

        // getSupportActionBar may return null, so the home and up settings are applied only when a
        // bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppApplication.trackScreen("Account/Notifications");
    }

    /**
     * A points change calls for no action on this screen, so the callback is left empty.
     */
    @Override
    public void onPointsChanged(Points points, int giftType) {
        // NOP
    }
}

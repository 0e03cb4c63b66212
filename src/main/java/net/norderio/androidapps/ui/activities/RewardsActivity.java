/*
 * Shows the user's points and rewards through a retained fragment and logs the Rewards screen
 * view. It is gated by the "rewards" feature flag and by the login check in BaseActivity.
 */
package net.norderio.androidapps.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;

/**
 * Activity with the points and the rewards
 */
public class RewardsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppApplication.isFeatureEnabled("rewards")) {
            // rewards should not be enabled
            finish();
        }

        // Setting the flag before the login check makes finishIfNotLoggedIn apply here. A true
        // result stops onCreate before the layout is set.
        loginRequired = true;
        if (finishIfNotLoggedIn()) {
            return;
        }

        setContentView(R.layout.activity_rewards);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.generic_rewards);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.points_rewards_fragment);
        // Retaining the instance keeps the same fragment object across configuration changes such
        // as rotation.
        fragment.setRetainInstance(true);

        AppApplication.trackScreen("Rewards");
    }

    @Override
    public void onPointsChanged(Points points, int invite){}
}

/*
 * Hosts the redeem-reward fragment for a logged-in user, behind the "rewards" feature flag. When
 * points change, it closes and hands the new Points back to the activity that started it. onCreate
 * checks the flag and the login before inflating the layout. It keeps the fragment retained across
 * configuration changes.
 */
package net.norderio.androidapps.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;

/**
 * Activity to redeem a single reward
 */
public class RedeemRewardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppApplication.isFeatureEnabled("rewards")) {
            // rewards should not be enabled
            finish();
        }

        // The flag is set before finishIfNotLoggedIn runs. A true result ends onCreate before any
        // layout is set.
        loginRequired = true;
        if (finishIfNotLoggedIn()) {
            return;
        }

        setContentView(R.layout.activity_redeem_reward);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.generic_points);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.redeem_reward_fragment);
        fragment.setRetainInstance(true);
    }

    @Override
    public void onPointsChanged(Points points, int invite){
        // pass points back to the calling activity
        Intent intent = new Intent();
        intent.putExtra("pendingPoints", points);
        // The caller gets the Points under the "pendingPoints" extra, paired with result code 274,
        // and this activity then finishes.
        setResult(274, intent);
        finish();
    }
}

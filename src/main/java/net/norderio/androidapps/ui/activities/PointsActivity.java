/*
 * Builds the screen with the points rules and the user's points: it sets the layout, keeps the
 * root view in the inherited rootView field, shows a toolbar titled with the generic points string
 * and an up arrow, and records the "Points" screen.
 */
package net.norderio.androidapps.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;

/**
 * Activity with the points rules and the user's points
 */
public class PointsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.generic_points);

        // Guards against a null action bar before turning on the up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppApplication.trackScreen("Points");
    }

    /**
     * Points changes leave this screen untouched.
     */
    @Override
    public void onPointsChanged(Points points, int giftType) {
        // NOP
    }
}

/*
 * Sets up the draw screen: it inflates the layout, titles the toolbar, enables the up arrow and
 * records the screen as "Draw". It takes no action when points change.
 */
package net.norderio.androidapps.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;

/**
 * Activity with the current, next and past draws
 */
public class DrawActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.draw_title);

        // The up arrow is skipped when no action bar is present, which avoids a
        // NullPointerException.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppApplication.trackScreen("Draw");
    }

    @Override
    public void onPointsChanged(Points points, int giftType) {
        // NOP
    }
}

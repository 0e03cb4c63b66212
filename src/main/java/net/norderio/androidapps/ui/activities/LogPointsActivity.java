/*
 * Shows the user's points log, which LogPointsPresenter loads. The presenter starts on every
 * onResume, so returning to the screen reloads the log, and its task is cancelled in onStop.
 * showPoints turns the total and each entry into text and replaces the list adapter on each call.
 */
package net.norderio.androidapps.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.PointsEntry;
import net.norderio.androidapps.ui.presenters.LogPointsPresenter;
import net.norderio.androidapps.util.UiHelper;

/**
 * Activity with the user's points log: the total and one line per entry.
 */
public class LogPointsActivity extends BaseActivity {

    /**
     * Created when the activity is constructed, before onCreate has set the layout.
     */
    private final LogPointsPresenter presenter = new LogPointsPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_points);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.points_log_title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppApplication.trackScreen("Points/log");
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onStop() {
        // Cancelling on every stop, with a restart in onResume, keeps a load from running while
        // the screen is hidden.
        presenter.cancelTask();
        super.onStop();
    }

    public void showPoints(int total, ArrayList<PointsEntry> entries) {
        ((TextView) findViewById(R.id.total_points)).setText(
                getString(R.string.rewards_you_have_points, UiHelper.formatCount(total, 0)));
        ArrayList<String> lines = new ArrayList<>();
        for (PointsEntry entry : entries) {
            // Positive points get a leading "+", while negatives already carry "-" and zero gets
            // no sign: 5 becomes "+5", -3 stays "-3" and 0 stays "0". The name and the time ago
            // follow, separated by two spaces.
            lines.add((entry.getPoints() > 0 ? "+" : "") + entry.getPoints() + "  " + entry.getName()
                    + "  " + UiHelper.timeAgo(entry.getDate()));
        }
        ((ListView) findViewById(R.id.points_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    @Override
    public void onPointsChanged(Points points, int giftType) {
        // NOP
    }
}

/*
 * Shows the user's point total and a table of the rules that earn points. The presenter is started
 * in onResume and its task is cancelled in onStop, so the data reloads every time the screen comes
 * back. The presenter calls showLoading and showPoints with the result. The log-points button
 * opens LogPointsActivity only for a logged-in user and is hidden otherwise.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.activities.LogPointsActivity;
import net.norderio.androidapps.ui.presenters.PointsPresenter;
import net.norderio.androidapps.util.UiHelper;

public class PointsFragment extends BaseFragment {
    /**
     * Built at field initialisation with this fragment, so it exists before any lifecycle callback
     * runs.
     */
    private PointsPresenter presenter = new PointsPresenter(this);

    public PointsFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts on every resume rather than once, so the totals refresh when the user returns,
        // for example from LogPointsActivity.
        presenter.start();
    }

    @Override
    public void onStop() {
        // Cancelled before super.onStop, so no task keeps running for a fragment that is no longer
        // visible.
        presenter.cancelTask();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_points, container, false);
        // Login is checked only when the view is built, so a login or logout afterwards shows up
        // only when the view is recreated.
        if (UserDataSource.isLoggedIn())
            rootView.findViewById(R.id.log_points).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), LogPointsActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        else rootView.findViewById(R.id.log_points).setVisibility(View.GONE);
        return rootView;
    }


    public void showPoints(ArrayList<Points> points, int userPoints) {


        ((TextView) rootView.findViewById(R.id.user_points)).setText(UiHelper.formatCount(userPoints, 0));
        TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.rules_table);
        // The table is emptied first, so each resume shows the rules once.
        tableLayout.removeAllViews();
        // Each Points entry becomes one row with its description, point value and daily cap. A
        // daily value of 0 is shown as "-", so getDaily() of 5 shows "5" and 0 shows "-".
        for (Points point : points) {
            // The table is passed as the parent with attachToRoot false, so the row gets the
            // table's layout params and is added explicitly below.
            TableRow row = (TableRow) (LayoutInflater.from(rootView.getContext())).inflate(R.layout.partial_point_rules_row, tableLayout, false);
            ((TextView) row.findViewById(R.id.rule_name)).setText(point.getDescription());
            ((TextView) row.findViewById(R.id.rule_points)).setText(point.getPoints() + "");
            ((TextView) row.findViewById(R.id.rule_max_day)).setText(point.getDaily() != 0 ? point.getDaily() + "" : "-");
            tableLayout.addView(row);
        }
    }

    public void showLoading(boolean loading) {
        if(loading)
            rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        else rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }
}

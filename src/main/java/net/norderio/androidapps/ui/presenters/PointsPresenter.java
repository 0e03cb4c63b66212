/*
 * Loads the points table with PointsTableParser and passes it, together with the user's own
 * points, to the fragment. Both outcomes hide the loading state and clear task.
 */
package net.norderio.androidapps.ui.presenters;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.user.PointsTableParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.fragments.PointsFragment;

public class PointsPresenter extends TaskPresenter implements PointsTableParser.PointsTableCallback {
    private PointsFragment fragment;

    public PointsPresenter(PointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void start() {
        fragment.showLoading(true);
        // Any earlier request is cancelled before task is replaced, so only the newest parser
        // reports back.
        cancelTask();
        task = new PointsTableParser(this);
        task.execute();
    }

    @Override
    public void onLoaded(ArrayList<Points> points, int userPoints) {
        fragment.showLoading(false);
        fragment.showPoints(points, userPoints);
        task = null;
    }

    @Override
    public void onFailure(String message) {
        fragment.showLoading(false);
        fragment.showMessage(message);
        task = null;
    }
}

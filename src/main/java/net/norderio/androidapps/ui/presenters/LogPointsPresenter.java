/*
 * Loads the points log in the background through a PointsLogParser and passes the outcome to
 * LogPointsActivity. start cancels any earlier parse first, and either callback shows its result
 * and drops the finished task.
 */
package net.norderio.androidapps.ui.presenters;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.user.PointsLogParser;
import net.norderio.androidapps.definition.PointsEntry;
import net.norderio.androidapps.ui.activities.LogPointsActivity;

public class LogPointsPresenter extends TaskPresenter implements PointsLogParser.PointsLogCallback {

    private final LogPointsActivity activity;

    public LogPointsPresenter(LogPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        cancelTask();
        // The parser reports back to this presenter through onLog or onFailure.
        task = new PointsLogParser(this);
        task.execute();
    }

    @Override
    public void onLog(int Log, ArrayList<PointsEntry> entries) {
        activity.showPoints(Log, entries);
        task = null;
    }

    @Override
    public void onFailure(String message) {
        activity.showDialog(message, true);
        task = null;
    }
}

package net.norderio.androidapps.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.dialogs.MedalDialog;
import net.norderio.androidapps.util.CrashReporter;

/**
 * Manage queue of medals to show to user, holding a medal back until the activity is resumed
 */
public class MedalQueue implements MedalDialog.MedalListener {
    private FragmentManager fragmentManager = null;
    private Points points = null;
    /**
     * Caller's list, used by reference and consumed from the front with remove(0). The points are
     * passed on once it is empty.
     */
    private ArrayList<Reward2> medals;
    private boolean resumed;
    /**
     * Only one medal can wait here. It is shown when the activity next resumes.
     */
    private Reward2 pendingMedal;
    private int pendingValue;
    private final BaseActivity activity;

    public MedalQueue(BaseActivity activity) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * Start showing the {@code medals} and pass on the points after they are shown or dismissed
     *
     * @param medals to show
     * @param points points to pass on when the medals are done
     */
    public void showMedals(ArrayList<Reward2> medals, Points points) {
        // -1 is the value passed on when the caller gives none.
        showMedalsAt(medals, points, -1);
    }

    /**
     * Start showing the {@code medals} and pass on the points and {@code value} when medals are dismissed
     *
     * @param medals to show
     * @param points points to pass on when the medals are done
     * @param value  value passed on together with the points
     */
    public void showMedalsAt(ArrayList<Reward2> medals, Points points, int value) {
        if (!AppApplication.isFeatureEnabled("medals")) {
            activity.onPointsChanged(points, value);
            return;
        }

        if (!activity.isFinishing() && medals != null && medals.size() > 0) {
            this.medals = medals;
            this.points = points;
            pendingValue = value;
            // Medals are shown one at a time. onDismissed pulls the next one, so the given list is
            // emptied as they show.
            showMedal(this.medals.remove(0));
        } else {
            activity.onPointsChanged(points, value);
        }
    }

    @Override
    public void onDismissed() {
        // Once the list is empty or the activity is finishing, the points and value from
        // showMedalsAt are passed on.
        if (!activity.isFinishing() && medals != null && medals.size() > 0) {
            showMedal(medals.remove(0));
        } else {
            activity.onPointsChanged(points, pendingValue);
        }
    }

    /**
     * Perform the actual showing of each dialog displaying medal on top of existing fragments
     *
     * @param medal to show currently
     */
    private void showMedal(Reward2 medal) {
        CrashReporter.logMessage(Log.DEBUG, "show medal " + resumed + " " + activity.isFinishing());
        // Committing a fragment transaction after the state is saved throws, so until onResume the
        // medal is parked instead.
        if (resumed) {
            MedalDialog dialog = MedalDialog.newInstance(medal, this);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Any dialog under the same tag is removed in the same transaction, so only one medal
            // dialog is on screen.
            Fragment prev = fragmentManager.findFragmentByTag("apimessage_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            dialog.show(ft, "apimessage_dialog");
        } else {
            pendingMedal = medal;
        }
    }

    public void onResume() {
        CrashReporter.logMessage(Log.DEBUG, "onResume MM");
        resumed = true;
        if (pendingMedal != null) {
            CrashReporter.logMessage(Log.DEBUG, "showMedalToResume");
            showMedal(pendingMedal);
            pendingMedal = null;
        }
    }

    public void onSaveInstanceState() {
        CrashReporter.logMessage(Log.DEBUG, "onSaveInstanceState MM");
        // From here until onResume, medals are parked rather than committed.
        resumed = false;
        if (activity.isFinishing() && medals != null && medals.size() > 0) {
            // activity is finishing with medals left, so report the result now
            activity.onPointsChanged(points, pendingValue);
        }
    }
}

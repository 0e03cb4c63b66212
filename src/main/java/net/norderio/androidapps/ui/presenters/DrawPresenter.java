/*
 * Loads the current draw, with future and past draws, for a draw fragment and sends the user's
 * point stake to it. start restarts the DrawsLoadTask. onDrawsLoaded stores the current draw,
 * remaining points and draw name for the getters, and participate uses the stored draw's id.
 * participating blocks a second stake while one is pending. pendingPoints holds the stake until
 * the reply, so remainingPoints drops only on success.
 */
package net.norderio.androidapps.ui.presenters;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.net.draws.DrawParticipateTask;
import net.norderio.androidapps.data.net.draws.DrawsLoadTask;
import net.norderio.androidapps.definition.Contest;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.fragments.DrawFragment;

public class DrawPresenter extends TaskPresenter implements DrawsLoadTask.DrawsListener, DrawParticipateTask.ParticipateListener  {

    private Contest draw;
    private int remainingPoints;
    private DrawFragment view;
    private String drawName;
    private boolean participating = false;
    /**
     * Stake of the participation in flight, kept so it can be subtracted only when the server
     * confirms.
     */
    private int pendingPoints = 0;

    public DrawPresenter(DrawFragment view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Cancels any running load first, so task only ever holds the newest load.
        cancelTask();
        task = new DrawsLoadTask(this);
        task.execute();
    }

    public void refresh() {
        start();
    }

    public void participate(int points) {
        if (!participating) {
            AppApplication.trackEvent("More", "Draw", "Participate");
            // Needs an earlier onDrawsLoaded with a current draw, because draw is only assigned
            // there.
            new DrawParticipateTask(this, draw.getId(), points).execute();
            participating = true;
            pendingPoints = points;
        }
    }

    @Override
    public void onDrawsLoaded(Contest actualDraw, ArrayList<Contest> futureDraws, ArrayList<Contest> pastDraws, int remainingPoints, String drawName) {
        // Replies that arrive after the fragment is detached are dropped, and the stored draw,
        // points and name keep their earlier values.
        if (view.isAdded()) {
            view.hideLoading();
            if (actualDraw == null) {
                view.showNoDraw(futureDraws, pastDraws);
                return;
            }
            draw = actualDraw;
            this.remainingPoints = remainingPoints;
            this.drawName = drawName;
            view.showDraw(actualDraw, futureDraws, pastDraws);
        }
        task = null;
    }

    @Override
    public void onError(String message) {
        if (view.isAdded()) {
            view.hideLoading();
            view.showMessage(message);
        }
        task = null;
    }

    @Override
    public void onParticipated(ArrayList<Reward2> rewards, Points points) {
        view.onWinnersDrawn(rewards, points);
        participating = false;
        // Example: 120 remaining and a 30-point stake leave 90. On error the stake is discarded
        // and remainingPoints stays at 120.
        remainingPoints -= pendingPoints;
        pendingPoints = 0;
    }

    @Override
    public void onParticipateError(String message) {
        view.showMessage(message);
        participating = false;
        pendingPoints = 0;
    }

    public Contest getDraw() {
        return draw;
    }

    public String getDrawName() {
        return drawName;
    }

    public int getRemainingPoints() {
        return remainingPoints;
    }
}

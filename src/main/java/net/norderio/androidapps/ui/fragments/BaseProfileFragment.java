/*
 * Shared refresh lifecycle for profile screens that a ProfileFragment binds with a username. A
 * SwipeRefreshLayout drives a TaskPresenter: the first resume shows the spinner and starts a load,
 * each pull starts another, and onStop cancels the presenter's task. Subclasses must assign
 * swipeRefresh and presenter before onResume, where both are used without null checks. bind must
 * run before getProfileBar, which reads the bound parent.
 */
package net.norderio.androidapps.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

import net.norderio.androidapps.ui.custom_views.ProfileBar;
import net.norderio.androidapps.ui.presenters.TaskPresenter;

public abstract class BaseProfileFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected ProfileFragment profileFragment;
    protected SwipeRefreshLayout swipeRefresh;
    protected TaskPresenter presenter;
    protected String username;
    /**
     * True until a load has been started; onStop sets it back when a load was still showing the
     * spinner, so the next resume starts again.
     */
    protected boolean firstLoad = true;

    public void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
    }

    public void bind(ProfileFragment profileFragment, String username) {
        this.profileFragment = profileFragment;
        this.username = username;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after creation, or after an interrupted load, starts a load; later
        // resumes keep what is already shown.
        if (firstLoad) {
            swipeRefresh.setRefreshing(true);
            presenter.start();
            firstLoad = false;
        }
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                // A load was still running; reload it on the next resume.
                firstLoad = true;
            }
            presenter.cancelTask();
        }
        super.onStop();
    }

    @Override
    public void onRefresh() {
        presenter.start();
    }

    @Override
    public void showMessage(String message) {
        // Any message also ends the refresh spinner, for example after a load that failed.
        swipeRefresh.setRefreshing(false);
        super.showMessage(message);
    }

    public ProfileBar getProfileBar() {
        return profileFragment.getProfileBar();
    }
}

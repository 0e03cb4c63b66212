/*
 * Shows the rewards list and a header with the user's points, loaded through a RewardsPresenter
 * that lives as long as the fragment. onCreateView sets up the pull-to-refresh layout and the
 * list, onResume asks the presenter to load only if nothing is loaded yet, and onStop cancels its
 * task. Results arrive in showRewards, which stops the spinner, fills the header, toggles the
 * empty layout and refills the adapter in place. A pull, or a matching activity result, calls
 * presenter.start again.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.adapters.RewardsAdapter;
import net.norderio.androidapps.ui.presenters.RewardsPresenter;
import net.norderio.androidapps.util.UiHelper;

/**
 * The rewards screen. It shows a list of rewards and the amount of points the user has.
 */
public class RewardsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created together with the fragment, before any view exists, and final, so the same presenter
     * serves every view the fragment inflates.
     */
    private final RewardsPresenter presenter = new RewardsPresenter(RewardsFragment.this);
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rewards, container, false);

        swipeRefresh = rootView.findViewById(R.id.swipable_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark);

        RecyclerView list = rootView.findViewById(R.id.rewards_list);
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Pull-to-refresh is allowed only while item 0 is fully visible, that is, when the list is
        // at the top. For example, with item 3 first fully visible, or -1 when no item is fully
        // visible, the layout is disabled and a downward drag scrolls the list instead.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                swipeRefresh.setEnabled(firstCompletelyVisible == 0);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadIfEmpty();
    }

    @Override
    public void onStop() {
        presenter.cancelTask();
        super.onStop();
    }

    /**
     * Shows a list of rewards in the screen.
     */
    public void showRewards(ArrayList<Reward> rewards, int userPoints) {
        // The spinner is stopped before the isAdded check, so it is cleared even when the fragment
        // has been detached and nothing else is updated.
        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.swipable_refresh);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (!isAdded()) {
            return;
        }
        // Logged-in users see their formatted point count rendered as HTML; otherwise the header
        // shows the explanation string instead.
        if (UserDataSource.isLoggedIn()) {
            String contents = getString(R.string.rewards_you_have_points, UiHelper.formatCount(userPoints, 0));
            // The Html.fromHtml overload that takes a mode flag exists from API 24 (N); older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) rootView.findViewById(R.id.user_points_text)).setText(Html.fromHtml(contents, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((TextView) rootView.findViewById(R.id.user_points_text)).setText(Html.fromHtml(contents));
            }
        } else {
            ((TextView) rootView.findViewById(R.id.user_points_text)).setText(R.string.rewards_explanation);
        }
        rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        // A null list and an empty list both show the empty layout and hide the refresh container
        // that holds the list.
        if (rewards == null || rewards.size() == 0) {
            rootView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.swipable_refresh).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.swipable_refresh).setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.rewards_list);
        // The adapter is created on the first result and reused afterwards; its own list is
        // cleared and refilled in place, so a null result leaves it empty.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new RewardsAdapter(this));
        }
        ArrayList<Reward> list = ((RewardsAdapter) recyclerView.getAdapter()).getRewards();
        list.clear();
        if (rewards != null) {
            list.addAll(rewards);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        presenter.start();
        // The spinner is set explicitly because onActivityResult also calls this method, where no
        // pull gesture has shown it.
        swipeRefresh.setRefreshing(true);
    }

    public void refreshPoints(int points) {
        presenter.openRedeem(points);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload on the expected result; it may also carry pending points to show
        if (requestCode == 548 && resultCode == 274) {
            onRefresh();
            if (data != null && data.hasExtra("pendingPoints")) {
                // The extra is read as a Parcelable Points; the host activity must be a
                // BaseActivity for the snackbar cast.
                Points points = data.getParcelableExtra("pendingPoints");
                UiHelper.showPointsSnackbar(points, (BaseActivity) getActivity());
            }
        }
    }
}

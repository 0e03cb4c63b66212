/*
 * Displays one ranking list, either of users or of posts, using a RankingPresenter supplied by the
 * caller. setMode must run before the view is used: it stores the presenter and registers this
 * fragment as its users view (mode 0) or its posts view (any other mode). Pull-to-refresh restarts
 * the presenter, and the presenter answers through showRanking or hideLoading, both of which stop
 * the spinner. requestRanking sends a tapped position to the user or post opener that matches the
 * mode.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.InviteFriendsActivity;
import net.norderio.androidapps.ui.adapters.RankingAdapter;
import net.norderio.androidapps.ui.presenters.RankingPresenter;

public class RankingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected RankingPresenter presenter;
    /**
     * 0 selects the users ranking; any other value is treated as posts, both here and in
     * requestRanking.
     */
    protected int mode;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rankingList;

    public void setMode(int mode, RankingPresenter presenter) {
        this.mode = mode;
        this.presenter = presenter;
        if (mode == 0) {
            presenter.setUsersView(this);
        } else {
            presenter.setPostsView(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_ranking, viewGroup, false);
        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipable_refresh);
        this.rankingList = (RecyclerView) this.rootView.findViewById(R.id.ranking_list);
        // 1 is LinearLayoutManager.VERTICAL, and the layout is not reversed.
        this.rankingList.setLayoutManager(new LinearLayoutManager(this.rankingList.getContext(), 1, false));
        if (this.rankingList.getAdapter() == null) {
            this.rankingList.setAdapter(new RankingAdapter(this));
        }
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        this.rankingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is only allowed while the list is at its top
                int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // Refresh also stays enabled for an empty list, where no item is completely
                // visible and the position comes back as -1.
                refreshLayout.setEnabled(firstVisible == 0 || recyclerView.getAdapter().getItemCount() == 0);
            }
        });
        return this.rootView;
    }

    @Override
    public void onRefresh() {
        this.refreshLayout.setRefreshing(true);
        // The spinner is turned on before start so it shows while the presenter reloads;
        // showRanking or hideLoading turns it off.
        this.presenter.start();
    }

    public void showRanking(ArrayList<?> ranking) {
        this.rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        this.refreshLayout.setVisibility(View.VISIBLE);
        ((RankingAdapter) this.rankingList.getAdapter()).setRankings(ranking);
        this.rankingList.getAdapter().notifyDataSetChanged();
        this.refreshLayout.setRefreshing(false);
    }

    public void requestRanking(int rankingPosition) {
        if (this.mode == 0) {
            this.presenter.openUser(rankingPosition);
        } else {
            this.presenter.openPost(rankingPosition);
        }
    }

    public void openInviteFriends() {
        startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
    }

    public void hideLoading() {
        this.rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        // Ends the loading state without touching the list, so earlier rankings stay on screen.
        this.refreshLayout.setRefreshing(false);
    }
}

/*
 * Shows the user's promotions as a vertical list with pull-to-refresh, and leaves loading to a
 * NotificationsPresenter. The fragment lifecycle drives the presenter. onCreateView builds the
 * views, onActivityCreated creates the presenter, onResume asks it to load when it holds nothing,
 * and onStop cancels its task. A swipe restarts it. The presenter reports back through
 * showNotifications, showMessage and setRefreshing. loadPage hands a tapped position back to it.
 * The presenter only exists after onActivityCreated, so the lifecycle and refresh callbacks depend
 * on that ordering.
 */
package net.norderio.androidapps.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Promotion;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.adapters.NotificationsAdapter;
import net.norderio.androidapps.ui.custom_views.DividerItemDecoration;
import net.norderio.androidapps.ui.presenters.NotificationsPresenter;

public class NotificationsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until onActivityCreated; onResume, onStop, onRefresh and loadPage all call it without a
     * check.
     */
    private NotificationsPresenter notificationsList;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView notificationsRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When finishIfNotLogged returns true, no layout is inflated and none of the view fields
        // below get assigned.
        if (finishIfNotLogged()) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipable_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);

        notificationsRecycler = (RecyclerView) rootView.findViewById(R.id.notifications_list);
        notificationsRecycler
                .setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        notificationsRecycler.addItemDecoration(new DividerItemDecoration(getContext()));

        // Recomputed on every scroll event, so the swipe gesture tracks the list position
        // continuously.
        notificationsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Pull-to-refresh is enabled only while the first item is fully visible, so
                // swiping down mid-list scrolls instead of refreshing, or while the list is empty.
                refreshLayout.setEnabled(
                        (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition()
                                == 0) || recyclerView.getAdapter().getItemCount() == 0);
            }
        });

        // Lets this fragment contribute items to the host's options menu.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        notificationsList = new NotificationsPresenter(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        notificationsList.refreshIfEmpty();
    }

    @Override
    public void onStop() {

        // Cancels the presenter's pending work before the framework stop runs, so a load started
        // here doesn't keep going while the fragment is off screen.
        notificationsList.cancelTask();
        super.onStop();
    }

    @Override
    public void onRefresh() {

        // A manual swipe always reloads, unlike onResume, which only loads into an empty
        // presenter.
        notificationsList.start();
    }

    public void showNotifications(ArrayList<Promotion> promotionsList) {

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.notifications_list);

        // A null list and an empty list both show the empty-state text. The list is still handed
        // to the adapter below, so the old rows are replaced either way.
        if (promotionsList == null || promotionsList.size() == 0) {
            rootView.findViewById(R.id.empty_layout_text).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.empty_layout_text)).setText(R.string.notifications_empty);
        } else {
            rootView.findViewById(R.id.empty_layout_text).setVisibility(View.GONE);
        }

        // The adapter is created on the first result and then reused; later calls only swap its
        // data and notify it.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new NotificationsAdapter(this));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        ((NotificationsAdapter) recyclerView.getAdapter()).setNotifications(promotionsList);
        recyclerView.getAdapter().notifyDataSetChanged();

        // Skipped when the fragment is detached; the cast assumes the host activity is
        // MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setMainBarVisible(false);
        }
    }

    @Override
    public void showMessage(String message) {

        // Reuses the empty-state view for presenter messages; the list itself is left untouched.
        rootView.findViewById(R.id.empty_layout_text).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.empty_layout_text)).setText(message);
    }

    public void loadPage(int position) {

        // Only forwards the position while the fragment is attached to an activity.
        if (getActivity() != null) {
            notificationsList.openNotification(position);
        }
    }

    public void setRefreshing(boolean refreshing) {

        refreshLayout.setRefreshing(refreshing);
    }

    public void scrollToTop() {

        notificationsRecycler.scrollToPosition(0);
    }
}

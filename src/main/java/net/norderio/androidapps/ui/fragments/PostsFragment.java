/*
 * Shows a feed of posts from a DiscoverPresenter that the fragment creates in onActivityCreated
 * and that calls back into addPosts, clearPosts, setRefreshing and showMessage. Swipe-to-refresh
 * and the empty-state retry button both call presenter.start; onResume refreshes if the list is
 * empty and onStop cancels the running task. A scroll listener reports downward scrolls to the
 * presenter, enables swipe-refresh only while the first item is fully visible, and animates the
 * host MainActivity's floating menu once per drag. Tapping a post opens FullPostActivity, at most
 * once per second.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.adapters.DiscoverAdapter;
import net.norderio.androidapps.ui.presenters.DiscoverPresenter;

public class PostsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView postList;
    private SwipeRefreshLayout refreshLayout;
    private DiscoverAdapter adapter;

    /**
     * Whether the first item was fully visible at the last upward scroll check; the refresh
     * gesture is switched only when this value changes.
     */
    private boolean atTop;
    private long lastOpenTime = 0L;
    /**
     * Set when a drag starts and cleared at the first onScrolled after it, so the menu animates
     * once per drag.
     */
    private boolean scrollUpPending = false;
    private DiscoverPresenter presenter;

    public PostsFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipable_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);

        rootView.findViewById(R.id.empty_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        }); //just to make sure clicks do nothing

        rootView.findViewById(R.id.empty_layout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the spinner first, then restarts loading through the presenter.
                showLoadingState();
                presenter.start();
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);

        adapter = new DiscoverAdapter(this);

        postList = (RecyclerView) rootView.findViewById(R.id.list);
        postList.setAdapter(adapter);
        postList.setLayoutManager(layoutManager);
        postList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than dragging, idle or settling, triggers animateFabMenu(true,
                // true).
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollUpPending = true;
                } else {
                    ((MainActivity) getActivity()).animateFabMenu(true, true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.collapseFabMenu();
                }

                // A positive dy is a move toward the end of the list; the presenter gets the
                // visible count, total count and first visible position for paging.
                if (dy > 0) {
                    presenter.onScroll(layoutManager.getChildCount(), layoutManager.getItemCount(),
                            layoutManager.findFirstVisibleItemPosition());
                    // Leaving the top turns off the pull-to-refresh gesture so it cannot fire
                    // mid-list.
                    if (atTop) {
                        atTop = false;
                        refreshLayout.setEnabled(false);
                    }
                    if (scrollUpPending) {
                        ((MainActivity) getActivity()).animateFabMenu(false, true);
                        scrollUpPending = false;
                    }
                } else {
                    // This local shadows the field. Example: when scrolling up brings item 0 fully
                    // into view, true differs from the stored false, so refresh is re-enabled.
                    boolean atTop = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                    if (atTop != PostsFragment.this.atTop) {
                        PostsFragment.this.atTop = atTop;
                        refreshLayout.setEnabled(PostsFragment.this.atTop);
                    }
                    // Upward drags call animateFabMenu(true, false) and downward drags call
                    // animateFabMenu(false, true), each once per drag.
                    if (scrollUpPending) {
                        ((MainActivity) getActivity()).animateFabMenu(true, false);
                        scrollUpPending = false;
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after onCreateView, so the button and scroll callbacks that call the presenter
        // can only run once it exists; onResume also relies on it.
        presenter = new DiscoverPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. onStop cancels the presenter's task with cancelTask.
        presenter.refreshIfEmpty();
    }

    @Override
    public void onStop() {
        presenter.cancelTask();
        super.onStop();
    }

    @Override
    public void onRefresh() {
        presenter.start();
    }

    /**
     * Used by the retry button: the empty layout goes away and the spinner shows until results or
     * a message arrive.
     */
    protected void showLoadingState() {
        rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void openPost(int position) {
        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.collapseFabMenu();

            long currentTime = new Date().getTime();
            // ignore repeated taps within one second
            if ((currentTime - lastOpenTime) > 1000L) {
                Intent intent = new Intent(getActivity(), FullPostActivity.class);
                // The "postId" extra carries the list position passed in.
                intent.putExtra("postId", position);
                getActivity().startActivityForResult(intent, 7669);
                lastOpenTime = currentTime;
            }
        }
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Replaces the list with the empty layout and stops any refresh spinner. An empty message
     * shows the default loading error text; a null message is not handled.
     */
    @Override
    public void showMessage(String message) {
        refreshLayout.setRefreshing(false);
        refreshLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        if (message.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.empty_layout_text)).setText(R.string.error_loading_posts);
        } else {
            ((TextView) rootView.findViewById(R.id.empty_layout_text)).setText(message);
        }
    }

    /**
     * Returns null before onCreateView has built the adapter.
     */
    public ArrayList<Post> getPosts() {
        if (adapter != null) {
            return adapter.getItems();
        }
        return null;
    }

    /**
     * Assumes the view exists; it makes the list visible again after showMessage hid it, then
     * appends the posts and redraws the whole list.
     */
    public void addPosts(ArrayList<Post> posts) {
        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.swipable_refresh).setVisibility(View.VISIBLE);

        adapter.getItems().addAll(posts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignored before the adapter exists.
     */
    public void clearPosts() {
        if (adapter != null) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Jumps to the first item without a smooth scroll.
     */
    public void scrollToTop() {
        postList.scrollToPosition(0);
    }
}

/*
 * Lists a user's posts in a three-column grid that grows page by page. bind creates a
 * PostsPresenter once. While the user scrolls down, layout counts go to its onScrolled so it can
 * decide to fetch more, and results are appended through showPosts. The adapter's own list holds
 * what is displayed, while the presenter keeps a separate list that onResume uses to refill an
 * empty view. showEmptyState swaps the list for a message that differs between the own profile and
 * someone else's.
 */
package net.norderio.androidapps.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.ui.adapters.PostsAdapter;
import net.norderio.androidapps.ui.presenters.PostsPresenter;

public class PostsFragment2 extends BaseProfileFragment {

    private RecyclerView postsList;

    @Override
    public void bind(ProfileFragment activity, String userNick) {
        super.bind(activity, userNick);
        if (this.presenter == null) {
            this.presenter = new PostsPresenter(this, userNick);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_profile_posts, viewGroup, false);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipable_refresh);
        this.postsList = (RecyclerView) rootView.findViewById(R.id.posts_list);
        this.postsList.setLayoutManager(new GridLayoutManager(this.postsList.getContext(), 3));
        this.postsList.setAdapter(new PostsAdapter(this));
        this.postsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Let the presenter decide whether to load more while scrolling down
                if (dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    ((PostsPresenter) presenter).onScrolled(visibleItemCount, totalItemCount, pastVisibleItems);
                }
                // This runs on every scroll, including upward ones, so refresh is enabled only
                // while item 0 is completely visible.
                int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                swipeRefresh.setEnabled(firstVisible == 0);
            }
        });
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark);
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refill only when the presenter has posts and the adapter is empty, since showPosts
        // appends: with 12 cached posts and an empty adapter, 12 rows are added, but if the
        // adapter already held 12, calling it would make 24.
        if (!((PostsPresenter) this.presenter).getPosts().isEmpty() && ((PostsAdapter) this.postsList.getAdapter()).getPosts().isEmpty()) {
            showPosts(((PostsPresenter) this.presenter).getPosts());
        }
    }

    @Override
    public void onDestroy() {
        CrashReporter.logMessage(4, "DESTROY POSTS");
        super.onDestroy();
    }

    public void showPosts(ArrayList<Post> posts) {
        this.rootView.findViewById(R.id.empty_data_view).setVisibility(View.GONE);
        this.swipeRefresh.setVisibility(View.VISIBLE);
        ((PostsAdapter) this.postsList.getAdapter()).getPosts().addAll(posts);
        this.postsList.getAdapter().notifyDataSetChanged();
    }

    /**
     * This empties the adapter's list without notifying it, so the change shows on the next
     * notify, such as the one in showPosts.
     */
    public void clearPosts() {
        ((PostsAdapter) this.postsList.getAdapter()).getPosts().clear();
    }

    public void loadPosts(int countLoaded) {
        ((PostsPresenter) this.presenter).openPost(countLoaded);
    }

    public void showEmptyState() {
        // getString throws when the fragment is not attached, so a detached fragment changes
        // nothing here.
        if (isAdded()) {
            ((TextView) this.rootView.findViewById(R.id.empty_data_view)).setText(UserDataSource.isNick(this.username) ? getString(R.string.profile_no_posts) : getString(R.string.profile_no_posts_other, new Object[]{this.username}));
            // The whole refresh container, list included, is hidden so only the message remains.
            this.swipeRefresh.setVisibility(View.GONE);
            this.rootView.findViewById(R.id.empty_data_view).setVisibility(View.VISIBLE);
        }
    }

    public void scrollToTop() {
        // Jumps straight to the first position without a smooth scroll.
        this.postsList.scrollToPosition(0);
    }
}

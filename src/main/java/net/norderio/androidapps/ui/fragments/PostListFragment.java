/*
 * Shows a feed of posts in a pull-to-refresh list and sends taps on those posts to presenters,
 * handlers and other screens. Views and the TimelineAdapter are built in onCreateView. The
 * TimelinePresenter, the location helper and the two handlers taken from MainActivity are only set
 * in onActivityCreated, so code that uses them must run after that step. Public methods such as
 * appendPosts, clearPosts, showMessage and the update methods take loaded data, edit the posts the
 * adapter holds and then redraw the list. Scroll events drive paging, the FAB menu in MainActivity
 * and whether pull-to-refresh is allowed.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;

import java.util.ArrayList;
import java.util.Date;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.InviteFriendsActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.SearchActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.adapters.ContactsAdapter;
import net.norderio.androidapps.ui.adapters.FeedAdapter;
import net.norderio.androidapps.ui.adapters.TimelineAdapter;
import net.norderio.androidapps.ui.custom_views.CustomVideoView;
import net.norderio.androidapps.ui.dialogs.SavePostDialog;
import net.norderio.androidapps.ui.holders.AbstractPostHolder;
import net.norderio.androidapps.ui.presenters.FollowPresenter;
import net.norderio.androidapps.ui.presenters.LocationPresenter;
import net.norderio.androidapps.ui.presenters.ShareController;
import net.norderio.androidapps.ui.presenters.TimelinePresenter;
import net.norderio.androidapps.util.UiHelper;
import net.norderio.androidapps.util.WeakContextHolder;

public class PostListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        FeedAdapter.FeedListener,
        ContactsAdapter.ContactListener,
        FollowPresenter.FollowListener {
    /**
     * Built in onActivityCreated with this fragment passed in; null before that, so the refresh,
     * scroll and resume paths depend on that order.
     */
    private TimelinePresenter presenter;
    /**
     * Taken from MainActivity's getShareManager in onActivityCreated; used for the follow actions
     * from user rows.
     */
    private FollowPresenter followPresenter;
    private LocationPresenter permissionHelper;
    private TimelineAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Taken from MainActivity's getPushManager in onActivityCreated; handles like, share, vote and
     * video actions for posts.
     */
    private ShareController actionHandler = null;
    /**
     * Local copy of the refresh layout's enabled state, so setEnabled is only called when the
     * value actually changes.
     */
    private boolean swipeEnabled;
    /**
     * Time in epoch milliseconds of the last click that really opened a post, used to drop
     * repeated taps.
     */
    private long lastClickTime = 0;
    // set while the user drags the list, consumed by the next scroll event
    private boolean scrollPending = false;

    public PostListFragment() {
        // Lets the fragment take part in the host activity's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipable_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark);

        // Setting even an empty listener makes the empty layout clickable, so taps on it are
        // consumed instead of reaching views beneath it.
        rootView.findViewById(R.id.empty_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rootView.findViewById(R.id.empty_layout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the error view for the spinner before asking the presenter to start
                // loading again.
                showLoadingState();
                presenter.start();
            }
        });


        final LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        adapter = new TimelineAdapter(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //setup preload
        int width = getResources().getDisplayMetrics().widthPixels;
        // Preload images at the full screen width and three quarters of it in height, e.g. 1080 px
        // wide gives 1080 by 810.
        FixedPreloadSizeProvider sizeProvider =
                new FixedPreloadSizeProvider<String>(width, (int) (width * 0.75));

        // Glide preloads images for the next 10 adapter items as the list scrolls; it needs both
        // scroll callbacks passed on to it below.
        final RecyclerViewPreloader preloader = new RecyclerViewPreloader<String>(Glide.with(this), adapter, sizeProvider, 10);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                preloader.onScrollStateChanged(recyclerView, newState);
                // A drag start only sets the flag; any other state (settling or idle) shows the
                // FAB menu again.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollPending = true;
                } else {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).animateFabMenu(true, true);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                preloader.onScrolled(recyclerview, dx, dy);
                if (getActivity() != null)
                    ((MainActivity) getActivity()).collapseFabMenu();

                // A positive dy means the list moves toward later items, so the presenter gets the
                // visible count, total count and first visible position to decide whether to load
                // the next page.
                if (dy > 0) {
                    presenter.onScroll(layoutManager.getChildCount(), layoutManager.getItemCount(), layoutManager.findFirstVisibleItemPosition());

                    // Pull-to-refresh is turned off while moving down the list so a later upward
                    // drag does not start a refresh mid-list.
                    if (swipeEnabled) {
                        swipeEnabled = false;
                        swipeRefresh.setEnabled(false);
                    }
                    // Only the first scroll event after a drag changes the FAB menu; clearing the
                    // flag stops later events in the same gesture from animating it again.
                    if (scrollPending) {
                        ((MainActivity) getActivity()).animateFabMenu(false, true);
                        scrollPending = false;
                    }
                } else {
                    // A dy of zero also lands here. Refresh is allowed only when item 0 is fully
                    // visible: first fully visible position 0 enables it, position 3 disables it.
                    boolean enabled = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;

                    if (enabled != swipeEnabled) {
                        swipeEnabled = enabled;
                        swipeRefresh.setEnabled(swipeEnabled);
                    }
                    if (scrollPending) {
                        ((MainActivity) getActivity()).animateFabMenu(true, false);
                        scrollPending = false;
                    }
                }
            }
        });

        // Suggested users come from the application object and are handed to the adapter before
        // any posts are loaded.
        adapter.setSuggestedUsers(AppApplication.getListItems());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // MainActivity is the expected host; the cast fails under any other activity.
        actionHandler = ((MainActivity) getActivity()).getPushManager();
        followPresenter = ((MainActivity) getActivity()).getShareManager();
        presenter = new TimelinePresenter(this);
        permissionHelper = new LocationPresenter(getActivity());


        // The first reload only runs when the app version value is at least 10, reading the stored
        // friends-only choice; false is used when nothing was saved.
        if (AppApplication.getAppVersion() >= 10) {
            boolean friendsOnly = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("timeline_only_friends", false);
            presenter.reload(friendsOnly, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not read; the helper is asked for a location
        // whatever the outcome.
        permissionHelper.fetchLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is told to rebind every row after the presenter's check, so posts edited
        // while the fragment was hidden are redrawn.
        presenter.loadIfNeeded();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        if (adapter != null) {
            // clearAds runs on pause, stop and destroy, so it is called repeatedly in one
            // teardown and must tolerate that.
            adapter.clearAds();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            adapter.clearAds();
        }
        // Stops any running presenter work once the fragment is no longer visible.
        presenter.cancelTask();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.clearAds();
        }

        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // A pull starts a fresh load, and the adapter turns off its rankings display.
        presenter.start();
        adapter.disableRankings();
    }

    protected void showLoadingState() {
        rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPositionClicked(int position, boolean scrollToComments) {

        // Without an activity there is nothing to start, so the click is ignored.
        if (getActivity() != null)
            ((MainActivity) getActivity()).collapseFabMenu();
        else return;

        long thisClick = new Date().getTime();
        // Clicks within 1000 ms of the last opened post are dropped. Opened at 5000, a click at
        // 5600 is ignored (600), one at 6200 opens (1200). Only opened clicks move lastClickTime.
        if (thisClick - lastClickTime > 1000) {
            Intent fullPost = new Intent(getActivity(), FullPostActivity.class);
            // The adapter position is passed under the postId key, along with whether the full
            // view should jump to comments.
            fullPost.putExtra("postId", position);
            fullPost.putExtra("goToComments", scrollToComments);
            getActivity().startActivityForResult(fullPost,
                    7669);
            lastClickTime = thisClick;
        }
    }


    @Override
    public void onLikeHolder(int position, AbstractPostHolder holder) {
        // Likes are ignored while the presenter is loading.
        if (!presenter.isLoading()) {
            actionHandler.like(position, holder, 1);
        }
    }

    @Override
    public void onShare(int position) {

        if (adapter != null) {
            // The position is used as the lookup key in getPostById.
            Post post = adapter.getPostById(position);
            actionHandler.showShareSheet(post, 1);
        }
    }

    @Override
    public void onChoiceVote(int position, int choice) {
        if (adapter != null) {
            Post post = adapter.getPostById(position);
            // A choice tap here goes to the handler's shareTo with the post and the chosen index.
            actionHandler.shareTo(post, choice, 1);
        }

    }

    @Override
    public void onChoiceImage(int position, int choice) {
        if (adapter != null) {
            Post post = adapter.getPostById(position);
            // An image choice goes to the handler's vote with the post and the chosen index.
            actionHandler.vote(post, choice);
        }
    }

    @Override
    public void onSave(int position) {
        SavePostDialog.showSavePostDialog((BaseActivity) getActivity(), position);
        AppApplication.trackEvent("List", "Save");
    }

    public boolean toggleFriendsOnly() {
        // Reads the stored flag and inverts it; with nothing stored the default false makes the
        // first toggle turn friends-only on.
        boolean newState = !getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("timeline_only_friends", false);

        // The presenter gets the new value directly, so the reload does not wait for the
        // preference write; apply writes it in the background.
        presenter.reload(newState, true);

        getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("timeline_only_friends", newState).apply();
        return newState;
    }

    public void openInviteFriends() {
        Intent mIntent = new Intent(getActivity(),
                InviteFriendsActivity.class);
        getActivity().startActivity(mIntent);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
    }

    @Override
    public void showMessage(String message) {

        // Stops the refresh spinner and hides the list so only the message area shows.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setVisibility(View.GONE);
        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        // An empty message falls back to the generic error_loading_posts string.
        if (message.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.empty_layout_text)).setText(R.string.error_loading_posts);
        } else {
            ((TextView) rootView.findViewById(R.id.empty_layout_text)).setText(message);
        }

    }

    public ArrayList<Post> getPosts() {
        if (adapter != null) {
            return adapter.getPosts();
        }

        // Null before onCreateView has built the adapter.
        return null;
    }

    public void appendPosts(ArrayList<Post> posts) {
        if (adapter == null) return;

        // When the adapter holds no posts, the loading and empty views are hidden and the list is
        // shown again, since showMessage hides it; the batch is passed to setPosts.
        if (adapter.getPosts().isEmpty()) {
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
            rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.swipable_refresh).setVisibility(View.VISIBLE);
            adapter.setPosts(posts);
        } else {
            // Otherwise the new posts are appended to the adapter's own list in place, then every
            // row is redrawn.
            adapter.getPosts().addAll(posts);
            adapter.notifyDataSetChanged();
        }
    }

    public void clearPosts() {
        if (adapter != null) {
            // Clears the adapter's list in place rather than replacing it.
            adapter.getPosts().clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void updateCommentCount(int postId, int newCommentCount) {
        if (adapter == null) return;

        Post updatedPost = adapter.getPostById(postId);

        // Ids with no matching post are ignored.
        if (updatedPost != null) {
            updatedPost.setCommentCount(newCommentCount);
            adapter.notifyDataSetChanged();
        }
    }

    public void updateLikeState(int postId, boolean likedByMe) {
        if (adapter == null) return;

        Post updatedPost = adapter.getPostById(postId);

        if (updatedPost != null) {

            // The count moves by one in the liked direction: 4 likes become 5 when liked, 3 when
            // unliked.
            updatedPost.setLiked(likedByMe);

            if (likedByMe) {
                updatedPost.setLikeCount(updatedPost.getLikeCount() + 1);

            } else {
                updatedPost.setLikeCount(updatedPost.getLikeCount() - 1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void loadNearbyPosts(Location location) {
        // Shows a loading dialog and empties the current rankings list in place before the
        // presenter gets the location.
        UiHelper.showLoadingDialog(getActivity(), R.string.generic_loading);
        if (getNearbyPlaces() != null) getNearbyPlaces().clear();

        presenter.onLocation(location);
    }

    public ArrayList<UserProfile> getNearbyPlaces() {
        // Null before the adapter exists, so callers must check.
        return adapter != null ? adapter.getRankings() : null;
    }

    public void setNearbyPlaces(ArrayList<UserProfile> rankingPlaces) {
        // Adds to the rankings the adapter already holds instead of replacing them.
        if (adapter != null) adapter.addRankings(rankingPlaces);
    }

    public void updatePostFilter(int postId, int choice, ContentFilter filter) {
        if (adapter == null) return;

        Post updatedPost = adapter.getPostById(postId);

        if (updatedPost != null) {
            // Stores the user's choice and the vote result together on the post before one full
            // redraw.
            updatedPost.setSelectedChoice(choice);
            updatedPost.setVoteResult(filter);

            adapter.notifyDataSetChanged();
        }

    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void notifyFollowChanged(String user, boolean follow, int updateType) {
        // Passes the user key and new follow state to the adapter to update the matching rows.
        if (adapter != null) adapter.updateFollow(user, follow);
    }

    @Override
    public void onMentionClick(String mention) {
        // if is self, redirect to main activity

        if (UserDataSource.isNick(mention)) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.putExtra("tab", 4);
            startActivity(i);
        } else {
            final Intent userIntent = new Intent(getActivity(),
                    UserActivity.class);
            userIntent.putExtra("nick", mention);
            // Other users open in UserActivity for a result, with the same request code used for
            // posts and search.
            getActivity().startActivityForResult(userIntent,
                    7669);
            AppApplication.trackEvent("List", "Go to user");
        }

    }

    @Override
    public void onUser(UserSummary selectedUser) {
        // Row follow taps always use action 10, while onUserAction passes the caller's action id
        // through.
        followPresenter.sendFollow(selectedUser, 10);
    }

    @Override
    public WeakContextHolder getContextHolder() {
        // A new holder is made on each call, wrapping this fragment.
        return new WeakContextHolder(this);
    }

    @Override
    public void onHashtagClick(String hashtag) {
        Intent i = new Intent(getActivity(),
                SearchActivity.class);
        // The hashtag text is passed as the query for SearchActivity.
        i.putExtra("query", hashtag);
        getActivity().startActivityForResult(i,
                7669);
    }

    @Override
    public void onLinkClick(String clickedUrl) {
        UiHelper.openLink(getActivity(), clickedUrl);
    }

    @Override
    public void onUserAction(UserSummary user, int actionId) {
        followPresenter.sendFollow(user, actionId);
    }


    public void reloadTimeline() {
        // Reloads using the presenter's current filters, unlike toggleFriendsOnly, which changes
        // the filter first.
        presenter.loadFilteredPosts();
    }

    @Override
    public void onVideo(int position, CustomVideoView videoFrame) {
        actionHandler.attachVideo(position, videoFrame);
    }

    @Override
    public void openRelatedVideo(int position) {
        AppApplication.trackEvent("List", "Go to related video");

        // Unlike onPositionClicked, this opens the post with no click debounce and no result
        // request.
        Intent fullPost = new Intent(getActivity(), FullPostActivity.class);
        fullPost.putExtra("postId", position);
        startActivity(fullPost);
    }

    public LocationPresenter getPermissionHelper() {
        // Null until onActivityCreated has run.
        return permissionHelper;
    }
}

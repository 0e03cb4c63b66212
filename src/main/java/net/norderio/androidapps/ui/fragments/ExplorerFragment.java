/*
 * Shows a scrolling feed of posts with a collapsible filter panel above it. onActivityCreated
 * builds a NavigatorPresenter for paging and category selection, and a ShareController and
 * FollowPresenter for likes, shares, votes, videos and follows. The public methods setFilterData,
 * addPosts, clearPosts and setLoading let outside code fill the view. The listener methods
 * onLikeResult, onVoteResult and notifyFollowChanged take results back. State is shared through
 * the adapter's post list: each handler edits it in place and then calls notifyDataSetChanged. One
 * gesture detector on the filter button and on the panel's bottom strip toggles the panel on a tap
 * and animates it on a vertical fling.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.util.FixedPreloadSizeProvider;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.OptionGroup;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.ActionsActivity;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.SearchActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.adapters.FeedAdapter;
import net.norderio.androidapps.ui.adapters.FilterAdapter;
import net.norderio.androidapps.ui.custom_views.CustomVideoView;
import net.norderio.androidapps.ui.dialogs.SavePostDialog;
import net.norderio.androidapps.ui.holders.AbstractPostHolder;
import net.norderio.androidapps.ui.presenters.FollowPresenter;
import net.norderio.androidapps.ui.presenters.NavigatorPresenter;
import net.norderio.androidapps.ui.presenters.ShareController;
import net.norderio.androidapps.util.UiHelper;
import net.norderio.androidapps.util.WeakContextHolder;

public class ExplorerFragment extends BaseFragment implements FeedAdapter.FeedListener, ShareController.ShareCallback,
        FollowPresenter.FollowListener {

    private RecyclerView postsList;
    private View filtersLayout;
    private FilterAdapter filtersAdapter;
    /**
     * Created in onActivityCreated; onResume, onStop, applyFilter and the scroll listener all call
     * it without a null check.
     */
    private NavigatorPresenter postsPresenter;
    private FeedAdapter postsAdapter;
    /**
     * Built with the host cast to ActionsActivity, as is userPresenter, so the fragment only works
     * inside that activity type.
     */
    private ShareController postPresenter;
    private FollowPresenter userPresenter;

    /**
     * True while the first item is completely visible; only the scroll listener writes it.
     */
    private boolean atTop = false;
    /**
     * Mirrors whether filtersLayout is shown. setFiltersVisible is the only writer, and the
     * gesture listener reads it to pick toggle or fling direction.
     */
    private boolean filtersVisible = false;

    /**
     * Holds a filter id requested before filtersAdapter had a header filter; -1 means none is
     * waiting, and setFilterData replays it once.
     */
    private int pendingFilterId = -1;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        postsPresenter = new NavigatorPresenter(this);
        // Both casts throw ClassCastException unless the host activity is an ActionsActivity.
        postPresenter = new ShareController((ActionsActivity) getActivity());
        userPresenter = new FollowPresenter((ActionsActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_explorer, container, false);

        postsList = (RecyclerView)rootView.findViewById(R.id.posts_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        postsList.setLayoutManager(layoutManager);
        postsAdapter = new FeedAdapter(this);
        postsList.setAdapter(postsAdapter);

        // Preload size is the full screen width by three quarters of it, so a 1080 px wide screen
        // gives 1080 by 810. The adapter acts as Glide's preload model provider, and up to 10
        // items ahead are preloaded.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (width * 0.75);
        FixedPreloadSizeProvider<String> vp = new FixedPreloadSizeProvider<>(width, height);
        final RecyclerViewPreloader<String> preloader = new RecyclerViewPreloader<>(Glide.with(this), postsAdapter, vp, 10);
        // One listener feeds the preloader by hand and also handles paging and the top-of-list
        // flag.
        postsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                preloader.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                preloader.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls ask the presenter to page. It receives the visible count,
                // the total count and the first visible position, for example 5, 20 and 14.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int itemPosition = layoutManager.findFirstVisibleItemPosition();
                    postsPresenter.onScroll(visibleItemCount, totalItemCount, itemPosition);
                    if (atTop) {
                        atTop = false;
                    }
                } else {
                    // On an upward or zero scroll, atTop becomes true only when item 0 is
                    // completely visible.
                    final boolean newAtTop = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                    if (newAtTop != atTop) {
                        atTop = newAtTop;
                    }
                }
            }
        });

        filtersLayout = rootView.findViewById(R.id.filters_layout);
        filtersAdapter = new FilterAdapter(this);
        RecyclerView filtersList = (RecyclerView)filtersLayout.findViewById(R.id.filters_list);
        filtersList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        filtersList.setAdapter(filtersAdapter);

        // One detector serves both touch targets, so a tap or fling behaves the same on either.
        // Each onTouch returns true so the view keeps receiving the whole gesture after
        // ACTION_DOWN.
        final GestureDetector detector = new GestureDetector(getContext(), new GestureListener());
        rootView.findViewById(R.id.filters_button).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });
        filtersLayout.findViewById(R.id.filters_layout_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // The base class may finish the activity here, but the refresh below still runs on the
        // same call.
        super.onResume();

        // Asks the presenter to refresh, then redraws every row so state changed while paused
        // shows up.
        postsPresenter.refreshIfEmpty();
        if (postsAdapter != null) {
            postsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        if (postsAdapter != null) {
            // Ads are cleared on pause, stop and destroy alike, each guarded against an adapter
            // that was never built.
            postsAdapter.clearAds();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (postsAdapter != null) {
            postsAdapter.clearAds();
        }
        // Only stop also tells the presenter to reload; pause does not.
        postsPresenter.reload();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (postsAdapter != null) {
            postsAdapter.clearAds();
        }
        super.onDestroy();
    }

    /**
     * An id of -1 is ignored. If the filter adapter already has a header filter, the category is
     * selected at once under the header's name. Otherwise the id waits in pendingFilterId. For
     * example, applyFilter(12) before any filter data leaves 12 pending until setFilterData runs.
     */
    public void applyFilter(int filterId) {
        if (filterId != -1) {
            OptionGroup headerFilter = filtersAdapter.getHeaderFilter();
            if (headerFilter != null) {
                postsPresenter.selectCategory(headerFilter.getName(), filterId);
            } else {
                pendingFilterId = filterId;
            }
        }
    }

    /**
     * Returns early until onCreateView has built both adapters. The filters are always handed to
     * the filter adapter first, so that the pending filter check at the end can see a header
     * filter.
     */
    public void setFilterData(ArrayList<OptionGroup> filters, OptionGroup headerFilter, ArrayList<Post> posts) {
        if (filtersAdapter == null || postsAdapter == null) {
            return;
        }
        filtersAdapter.setFilters(filters, headerFilter);
        // posts must be non-null. With an empty list the panel becomes the whole screen: it has no
        // background, no bottom strip and a non-popup style, and the post list and toggle button
        // are hidden.
        if (posts.isEmpty()) {
            filtersLayout.setVisibility(View.VISIBLE);
            filtersLayout.setBackground(null);
            filtersLayout.findViewById(R.id.filters_layout_bottom).setVisibility(View.GONE);
            filtersAdapter.setPopupStyle(false);

            postsList.setVisibility(View.GONE);
            rootView.findViewById(R.id.filters_button).setVisibility(View.GONE);
        } else {
            // With posts present, the adapter's list is replaced rather than appended to and
            // scrolled back to the top. The panel is then restored as a popup with its background
            // color, bottom strip and toggle button.
            postsAdapter.getPosts().clear();
            postsAdapter.getPosts().addAll(posts);
            postsAdapter.notifyDataSetChanged();

            postsList.setVisibility(View.VISIBLE);
            postsList.scrollToPosition(0);

            filtersLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.popupFiltersBackground));
            filtersLayout.findViewById(R.id.filters_layout_bottom).setVisibility(View.VISIBLE);
            filtersAdapter.setPopupStyle(true);
            rootView.findViewById(R.id.filters_button).setVisibility(View.VISIBLE);
        }
        // Replays a filter that was requested too early; pendingFilterId is reset to -1 after this
        // single attempt.
        if (pendingFilterId != -1) {
            applyFilter(pendingFilterId);
            pendingFilterId = -1;
        }
    }

    /**
     * Returns null before onCreateView has built the adapter.
     */
    public ArrayList<Post> getPosts() {
        if (postsAdapter != null) {
            return postsAdapter.getPosts();
        } else {
            return null;
        }
    }

    /**
     * Appends after the existing posts and redraws the whole list; it does nothing before the
     * adapter exists.
     */
    public void addPosts(ArrayList<Post> newPosts) {
        if (postsAdapter != null) {
            postsAdapter.getPosts().addAll(newPosts);
            postsAdapter.notifyDataSetChanged();
        }
    }

    public void clearPosts() {
        if (postsAdapter != null) {
            postsAdapter.getPosts().clear();
            postsAdapter.notifyDataSetChanged();
        }
    }

    public NavigatorPresenter getPostsPresenter() {
        return postsPresenter;
    }

    /**
     * Needs rootView, so it can only be called after onCreateView.
     */
    public void setLoading(boolean loading) {
        rootView.findViewById(R.id.loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * loadPosts selects a category and loadFeed deselects it; both pass the name and id straight
     * to the presenter.
     */
    public void loadPosts(String filterName, int filterId) {
        postsPresenter.selectCategory(filterName, filterId);
    }

    public void loadFeed(String filterName, int filterId) {
        postsPresenter.deselectCategory(filterName, filterId);
    }

    /**
     * Only writer of filtersVisible. Opening the panel scrolls its list back to the first filter,
     * and the button label switches between the hide text and the show text.
     */
    public void setFiltersVisible(boolean visible) {
        filtersLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            RecyclerView filtersList = (RecyclerView) filtersLayout.findViewById(R.id.filters_list);
            filtersList.scrollToPosition(0);
        }
        filtersVisible = visible;
        ((TextView)rootView.findViewById(R.id.filters_button_label)).setText(visible ?
                R.string.navigator_hide_filters : R.string.navigator_show_filters);
    }


    @Override
    public void onLikeHolder(int position, AbstractPostHolder holder) {
        // Passes the adapter position and the row holder through unchanged; the handlers below
        // resolve the position to a Post with getPostById first.
        postPresenter.like(position, holder, 1);
    }

    @Override
    public void onShare(int position) {
        // Each of these handlers does nothing when the adapter has not been built.
        if (postsAdapter != null) {
            postPresenter.showShareSheet(postsAdapter.getPostById(position), 1);
        }
    }

    @Override
    public void onChoiceVote(int position, int choice) {
        if (postsAdapter != null) {
            postPresenter.shareTo(postsAdapter.getPostById(position), choice, 1);
        }
    }

    @Override
    public void onChoiceImage(int position, int choice) {
        if (postsAdapter != null) {
            postPresenter.vote(postsAdapter.getPostById(position), choice);
        }
    }

    @Override
    public void onSave(int position) {
        // Opens the save dialog for this position and records a List/Save tracking event; the host
        // must be a BaseActivity.
        SavePostDialog.showSavePostDialog((BaseActivity) getActivity(), position);
        AppApplication.trackEvent("List", "Save");
    }

    @Override
    public void onUser(UserSummary user) {
        userPresenter.sendFollow(user, 10);
    }

    @Override
    public WeakContextHolder getContextHolder() {
        // Returns a new WeakContextHolder around this fragment on every call.
        return new WeakContextHolder(this);
    }

    @Override
    public void onPositionClicked(int position, boolean goToComments) {
        // Navigation handlers that check for a detached fragment return silently.
        if (getActivity() == null) {
            return;
        }
        // Opens the full post for a result with request code 7669, passing the clicked position
        // under the postId extra and the goToComments flag.
        Intent intent = new Intent(getActivity(), FullPostActivity.class);
        intent.putExtra("postId", position);
        intent.putExtra("goToComments", goToComments);
        getActivity().startActivityForResult(intent, 7669);
        AppApplication.trackEvent("List", "Go to post");
    }

    @Override
    public void onMentionClick(String nick) {
        if (getActivity() == null) {
            return;
        }
        // When UserDataSource.isNick accepts the nick, MainActivity reopens on tab 4 and the
        // current activity finishes. Any other nick opens UserActivity for a result with code
        // 7669.
        if (UserDataSource.isNick(nick)) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("tab", 4);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.putExtra("nick", nick);
            getActivity().startActivityForResult(intent, 7669);
        }
        AppApplication.trackEvent("List", "Go to user");
    }

    @Override
    public void onHashtagClick(String hash) {
        // Opens search with the hashtag text as the query, for a result with the same request code
        // 7669.
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("query", hash);
        getActivity().startActivityForResult(intent, 7669);
    }

    @Override
    public void onLinkClick(String link) {
        UiHelper.openLink(getActivity(), link);
    }

    @Override
    public void onVideo(int postId, CustomVideoView videoView) {
        postPresenter.attachVideo(postId, videoView);
    }

    @Override
    public void openRelatedVideo(int videoId) {
        AppApplication.trackEvent("List", "Go to related video");
        Intent intent = new Intent(getActivity(), FullPostActivity.class);
        intent.putExtra("postId", videoId);
        // Uses this class's startActivity override, which launches through the host activity when
        // there is one.
        startActivity(intent);
    }

    @Override
    public void onLikeResult(int postId, boolean liked) {
        // Shares one pattern with onVoteResult and setPostScore: look up the post by id, change
        // it, copy the values to the first list entry with the same id, then redraw. An id that is
        // not found changes nothing.
        if (postsAdapter == null) {
            return;
        }
        Post post = postsAdapter.getPostById(postId);
        if (post != null) {
            post.setLiked(liked);
            // The like count moves by exactly one, so 41 becomes 42 on a like and goes back to 41
            // on an unlike.
            if (liked) {
                post.setLikeCount(post.getLikeCount() + 1);
            } else {
                post.setLikeCount(post.getLikeCount() - 1);
            }
            for (Post newPost : postsAdapter.getPosts()) {
                if (newPost.getId() == post.getId()) {
                    newPost.setLikeCount(post.getLikeCount());
                    newPost.setLiked(post.isLiked());
                    break;
                }
            }
            postsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVoteResult(int postId, int choice, ContentFilter result) {
        // The progress dialog is dismissed before the adapter check, so it closes even when there
        // is no list to update.
        UiHelper.dismissProgressDialog();
        if (postsAdapter == null) {
            return;
        }
        Post content = postsAdapter.getPostById(postId);
        if (content != null) {
            content.setSelectedChoice(choice);
            content.setVoteResult(result);
            for (Post newPost : postsAdapter.getPosts()) {
                if (newPost.getId() == content.getId()) {
                    newPost.setSelectedChoice(choice);
                    newPost.setVoteResult(result);
                    break;
                }
            }
            postsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes score into the comment count of the looked-up post and of the first list entry
     * sharing its id.
     */
    public void setPostScore(int postId, int score) {
        if (postsAdapter == null) {
            return;
        }
        Post post = postsAdapter.getPostById(postId);
        if (post != null) {
            post.setCommentCount(score);
            for (Post newPost : postsAdapter.getPosts()) {
                if (newPost.getId() == post.getId()) {
                    newPost.setCommentCount(score);
                    break;
                }
            }
            postsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyFollowChanged(String nick, boolean following, int position) {
        if (postsAdapter == null) {
            return;
        }
        // Matches on nick rather than id, so every post by that user gets the new following state.
        // A post whose user or nick is null would throw here.
        for (Post post : postsAdapter.getPosts()) {
            if (post.getUser().getNick().equals(nick)) {
                post.getUser().setFollowing(following);
            }
        }
        postsAdapter.notifyDataSetChanged();
    }


    /**
     * Turns touches on the toggle button and on the panel strip into panel actions: a single tap
     * toggles the panel at once, and a vertical fling animates it open or closed.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            setFiltersVisible(!filtersVisible);
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float v1, float v2) {
            return false;
        }
        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }
        @Override
        public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float v1, float v2) {
            // A negative Y change means the finger moved up, which closes an open panel. Any other
            // change, including zero, opens a closed panel.
            if (motionEvent2.getY() - motionEvent1.getY() < 0) {
                if (filtersVisible) { //filter up
                    // Shrinks the panel vertically to 10% over 300 ms. It is hidden only when the
                    // animation ends, so the shrink stays visible.
                    ScaleAnimation animation = new ScaleAnimation(1, 1, 1, 0.1f);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setFiltersVisible(false);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    filtersLayout.startAnimation(animation);
                }
            } else {
                if (!filtersVisible) { //filter down
                    // Grows the panel from 10% to full height. It is made visible when the
                    // animation starts, because a hidden view would show nothing.
                    ScaleAnimation animation = new ScaleAnimation(1, 1, 0.1f, 1);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            setFiltersVisible(true);
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    filtersLayout.startAnimation(animation);
                }
            }
            return false;
        }
    }
}

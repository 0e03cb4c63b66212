/*
 * Runs post and user searches and shows the results in one RecyclerView. Each query goes through
 * search, which pushes it on queryHistory, shows the loading state and asks SearchPresenter for
 * results. Results return through showResults, addResults or showEmptyState. Back presses walk
 * queryHistory backward and re-run the earlier query, closing the activity once the history is
 * empty. Clicks in the list go to SearchPresenter for navigation, to ShareController for likes,
 * shares, votes and video, and to FollowPresenter for follows. The result callbacks update the
 * matching Post or UserSummary in the adapter and rebind it.
 */
package net.norderio.androidapps.ui.activities;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Stack;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.adapters.ContactsAdapter;
import net.norderio.androidapps.ui.adapters.FeedAdapter;
import net.norderio.androidapps.ui.adapters.SearchAdapter;
import net.norderio.androidapps.ui.custom_views.CustomVideoView;
import net.norderio.androidapps.ui.dialogs.SavePostDialog;
import net.norderio.androidapps.ui.holders.AbstractPostHolder;
import net.norderio.androidapps.ui.presenters.FollowPresenter;
import net.norderio.androidapps.ui.presenters.SearchPresenter;
import net.norderio.androidapps.ui.presenters.ShareController;
import net.norderio.androidapps.util.UiHelper;
import net.norderio.androidapps.util.WeakContextHolder;

/**
 * Activity to search posts and show the results
 */
public class SearchActivity extends ActionsActivity implements FeedAdapter.FeedListener, ContactsAdapter.ContactListener, ActionsActivity.DeleteListener {

    private SearchView searchView;

    /**
     * Queries in the order they were run; the top entry is the query on screen. search never
     * pushes a query equal to the current top, so no two neighbouring entries match.
     */
    private final Stack<String> queryHistory = new Stack<>();
    /**
     * Set when the layout listener sees the keyboard open, so the search view is collapsed only
     * when the keyboard goes from open to closed.
     */
    private boolean keyboardShown = false;

    private SearchAdapter resultsAdapter;              // List of results

    /**
     * These three are built in field initializers with this activity, so they exist before
     * onCreate runs.
     */
    private final SearchPresenter resultsPresenter = new SearchPresenter(this);
    private final ShareController itemActions = new ShareController(this);
    private final FollowPresenter pointsActions = new FollowPresenter(this);



    /**
     * Registering at construction makes deletions reported by ActionsActivity reach onDeleted.
     */
    public SearchActivity(){
        // set default listener
        setDeleteListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A query extra is required; without one the activity is finished.
        if (getIntent() == null || !getIntent().hasExtra("query")){
            // Nothing to search for without a query
            finish();
        }

        setContentView(R.layout.activity_search);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.results_content);
        resultsAdapter = new SearchAdapter(this, this);
        list.setAdapter(resultsAdapter);

        // The preload size is a full-width image at 4:3. On a 1080-pixel-wide screen that is 1080
        // by 810.
        final int overrideWidth = getResources().getDisplayMetrics().widthPixels;
        final int overrideHeight = (int)(overrideWidth * 0.75);

        com.bumptech.glide.util.FixedPreloadSizeProvider sizeProvider = new com.bumptech.glide.util.FixedPreloadSizeProvider<>(overrideWidth, overrideHeight);

        // Glide preloads images for up to 10 items beyond the visible ones, at the fixed size
        // above. It needs both scroll callbacks forwarded below.
        final com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader preloader = new com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader<>(Glide.with(this), resultsAdapter, sizeProvider, 10);
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                preloader.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                preloader.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (positive dy) reach the presenter. It gets the first
                // visible position, the number of rows laid out and the total count, for example
                // 14, 6 and 20 when the last rows are showing.
                if (dy > 0) {
                    // scrolled down
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    resultsPresenter.onScroll(firstVisibleItemPosition, visibleItemCount, totalItemCount);
                }
            }
        };
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        list.addOnScrollListener(scrollListener);

        // Runs the intent's query, which puts it at the bottom of queryHistory. The search
        // button's click handler peeks this history, so it needs that first entry.
        search(getIntent().getStringExtra("query"));
    }

    @Override
    public void onPointsChanged(Points points, int invite){}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.search_action);
        searchView = (SearchView) item.getActionView();
        // Suggestions and submissions use the searchable configuration registered for
        // SearchActivity.
        SearchableInfo info = searchManager.getSearchableInfo(new ComponentName(getApplicationContext(), SearchActivity.class));
        searchView.setSearchableInfo(info);
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Color searchView components
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // SearchView's inner text field and buttons are found by their platform resource names so
        // they can be restyled.
        int id2 = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
        int id3 = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);

        ((EditText) searchView.findViewById(id)).setHint(R.string.search_action);
        ((EditText) searchView.findViewById(id)).setHintTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        ((EditText) searchView.findViewById(id)).setTextColor(ContextCompat.getColor(this, R.color.actionBarText));
        ((ImageView) searchView.findViewById(id2)).setImageResource(R.drawable.icon_search);
        ((ImageView) searchView.findViewById(id3)).setImageResource(R.drawable.icon_search_close);

        // The cursor drawable is set by reflection on a private TextView field. If that field
        // cannot be found or set, the exception is swallowed and the default cursor stays.
        try {
            // Set the custom cursor drawable
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchView.findViewById(id), R.drawable.cursor);
        }catch (Exception e){
        }

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The second column of the suggestions cursor is copied into the field without
                // submitting. Returning true stops the default suggestion handling.
                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                cursor.moveToPosition(position);
                searchView.setQuery(cursor.getString(1), false);
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.toolbar_text) != null){
                    findViewById(R.id.toolbar_text).setVisibility(View.GONE);
                }
                // The suggestions adapter is detached while the current query from queryHistory is
                // filled in. That keeps the fill-in from requesting suggestions; the adapter is
                // reattached after.
                CursorAdapter tmpAdapter = searchView.getSuggestionsAdapter();
                searchView.setSuggestionsAdapter(null);
                searchView.setQuery(queryHistory.peek(), false);
                searchView.setSuggestionsAdapter(tmpAdapter);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The toolbar title returns only if it holds text, which it does once search has
                // set it. Returning false lets the SearchView collapse as usual.
                if (findViewById(R.id.toolbar_text) != null && !((TextView) findViewById(R.id.toolbar_text)).getText().toString().isEmpty()){
                    findViewById(R.id.toolbar_text).setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The two setIconified(true) calls have separate effects: the first clears any text in
            // the field and the second collapses the view. Returning false keeps the default
            // submit, which sends the search intent.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapse the search view after submitting
                searchView.setIconified(true);
                searchView.setIconified(true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Collapse the search view when the keyboard gets hidden
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.graphics.Rect r = new android.graphics.Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                // Any part of the root view outside the visible frame counts as keyboard. For
                // example, a 1920-pixel root with a visible frame from 0 to 1100 leaves 820, which
                // is above 500, so the keyboard counts as shown.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                if (keypadHeight > 500) {
                    keyboardShown = true;
                } else {
                    // On the change from shown to hidden, the view collapses only if its text
                    // field still has focus.
                    if (keyboardShown) {
                        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                        if (searchView.findViewById(id).isFocused())
                        {
                            searchView.setIconified(true);
                            searchView.setIconified(true);
                        }
                        keyboardShown = false;
                    }
                }
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra("query")){
            search(intent.getStringExtra("query"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resultsAdapter != null) {
            resultsAdapter.notifyDataSetChanged();
        }
        itemActions.recordShare();
    }

    @Override
    public void onPause() {
        // Ads are cleared on pause, stop and destroy. The null check covers an adapter that
        // onCreate never created.
        if (resultsAdapter != null) {
            resultsAdapter.clearAds();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (resultsAdapter != null) {
            resultsAdapter.clearAds();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (resultsAdapter != null) {
            resultsAdapter.clearAds();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The top entry is the query on screen, so it is dropped first. The entry below it is
        // popped and passed to search, which pushes it back as the new top. For example, [a, b, c]
        // becomes [a, b] showing b, while [a] empties and closes the activity.
        if (!queryHistory.empty()) {
            queryHistory.pop();
        }
        if (!queryHistory.empty()) {
            search(queryHistory.pop());
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void notifyFollowChanged(String nick, boolean following, int invitePoints) {
        // Only the first user whose nick matches is updated; then every row is rebound.
        for (UserSummary user : resultsAdapter.getUsers()) {
            if (user.getNick().equals(nick)) {
                user.setFollowing(following);
                break;
            }
        }
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentsChanged(int postId, int score) {
        if (resultsAdapter == null) {
            return;
        }
        // Callbacks for posts no longer in the adapter are ignored. Here score replaces the stored
        // comment count.
        Post post = resultsAdapter.getPostById(postId);
        if (post != null) {
            post.setCommentCount(score);
            resultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLikeResult(int postId, boolean like) {
        if (resultsAdapter == null) {
            return;
        }
        Post post = resultsAdapter.getPostById(postId);
        if (post != null) {
            post.setLiked(like);
            // The like count moves one step toward the new state, so 7 becomes 8 on a like and 6
            // on an unlike.
            if(like){
                post.setLikeCount(post.getLikeCount() + 1);
                post.setLiked(true);
            }else{
                post.setLikeCount(post.getLikeCount() - 1);
                post.setLiked(false);
            }
            resultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVoteResult(int postId, int action, ContentFilter filter) {
        if (resultsAdapter == null) {
            return;
        }
        Post post = resultsAdapter.getPostById(postId);
        if (post != null) {
            post.setSelectedChoice(action);
            post.setVoteResult(filter);
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Show empty state
     */
    public void showEmptyState() {
        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.results_content).setVisibility(View.GONE);
        rootView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
    }

    /**
     * Show the results on the adapter
     *
     * @param items results to be set
     * @param users users to be set
     */
    public void showResults(ArrayList<Post> items, ArrayList<UserSummary> users) {
        // Hides the loading indicator that search showed and reveals the list before giving users
        // and posts to the adapter.
        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.results_content).setVisibility(View.VISIBLE);
        resultsAdapter.setResults(users, items);
    }

    /**
     * Get the results in the adapter
     *
     * @return results in the adapter
     */
    public ArrayList<Post> getResults() {
        return resultsAdapter != null ? resultsAdapter.getPosts() : null;
    }

    /**
     * Add a list of new items to the current results
     *
     * @param items new items to be set
     */
    public void addResults(ArrayList<Post> items) {
        if (resultsAdapter != null) {
            resultsAdapter.getPosts().addAll(items);
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clear the results from the adapter
     */
    public void clearResults() {
        if (resultsAdapter != null) {
            resultsAdapter.getPosts().clear();
            resultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMentionClick(String nick) {
        resultsPresenter.openUser(nick);
    }

    @Override
    public void onHashtagClick(String hashtag) {
        // A hashtag tap runs as a new query, so back returns to the previous search.
        search(hashtag);
    }

    @Override
    public void onLinkClick(String link) {
        UiHelper.openLink(this, link);
    }

    @Override
    public void onUserAction(UserSummary user, int action) {
        pointsActions.sendFollow(user, 6);
    }

    @Override
    public WeakContextHolder getContextHolder() {
        return new WeakContextHolder(this);
    }

    @Override
    public void onUser(UserSummary user) {
        pointsActions.sendFollow(user, 10);
    }

    @Override
    public void onPositionClicked(int id, boolean isUser) {
        resultsPresenter.openPost(id, isUser);
    }

    @Override
    public void onLikeHolder(int id, AbstractPostHolder holder) {
        itemActions.like(id, holder, 1);
    }

    @Override
    public void onShare(int id) {
        if (resultsAdapter != null) {
            itemActions.showShareSheet(resultsAdapter.getPostById(id), 1);
        }
    }

    @Override
    public void onChoiceVote(int id, int choiceId) {
        if (resultsAdapter != null) {
            itemActions.shareTo(resultsAdapter.getPostById(id), choiceId, 1);
        }
    }

    @Override
    public void onChoiceImage(int id, int choiceId) {
        if (resultsAdapter != null) {
            itemActions.vote(resultsAdapter.getPostById(id), choiceId);
        }
    }

    @Override
    public void onSave(int postId) {
        SavePostDialog.showSavePostDialog(this, postId);
        AppApplication.trackEvent("List", "Save");
    }

    /**
     * Start a new search
     *
     * @param query query to run the search
     */
    public void search(String query) {
        // Repeating the query on top does nothing. Any other query is pushed even if it is lower
        // in the history, so [a, b] followed by a search for a gives [a, b, a].
        if (queryHistory.isEmpty() || !queryHistory.peek().equals(query)) {
            queryHistory.push(query);
            ((TextView) rootView.findViewById(R.id.toolbar_text)).setText(query);
            // Only the loading indicator stays visible until the presenter reports results or the
            // empty state.
            rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.empty_text).setVisibility(View.GONE);
            rootView.findViewById(R.id.results_content).setVisibility(View.GONE);
            resultsPresenter.search(query);
            AppApplication.trackScreen("Search/" + query);
        }
    }

    @Override
    public void onDeleted() {
        // Popping the current query first lets search treat it as new, so it is pushed back and
        // run again. For example, [a, b] becomes [a] and then [a, b], with b reloaded.
        search(queryHistory.pop());
    }

    @Override
    public void onVideo(int id, CustomVideoView videoView) {
        itemActions.attachVideo(id, videoView);
    }

    @Override
    public void openRelatedVideo(int postId) {
        AppApplication.trackEvent("List", "Go to related video");
        Intent i = new Intent(this, FullPostActivity.class);
        i.putExtra("postId", postId);
        startActivity(i);
    }

}

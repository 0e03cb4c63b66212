/*
 * Drives the explore tab of MainActivity under Robolectric against the shared Store that
 * TestApp.servers() gives each test. Posts are added to the store, a reader signs in, and the test
 * taps filter chips and back, opens a post's category from its full view, and pages through a
 * category with ads turned on. Each test reads the loaded posts from the ExplorerFragment and
 * filters them with titles() to check category and post type. The view helpers send touches
 * through dispatchTouchEvent, then let TestApp.run give the main thread time.
 */
package net.norderio.androidapps.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.fragments.ExplorerFragment;
import net.norderio.androidapps.ui.fragments.PostListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Explore by filter chips and back, go to a post's category. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * Set again before each test; the store is shared across the test classes, so each test adds
     * users and posts under its own names.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    @Test
    public void exploreByFilterChipsAndBack() throws Exception {
        Store.User author = store.addUser("ex_author", "ex_author@mail.example", "secret1");
        // Category 3 is later tapped as "Sport". The second argument is the post type that
        // titles() checks: "Which one?" keeps only the type 2 posts below.
        store.addPost(author, 1, "Sport photos", "", "post.png").category = 3;
        store.addPost(author, 2, "Sport choice", "", "post.png", "post.png").category = 3;
        store.addPost(author, 2, "Food choice", "", "post.png", "post.png").category = 1;
        TestApp.signIn(store.addUser("ex_reader", "ex_reader@mail.example", "secret1"));
        TestApp.launch();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = screen.get();
        // item5 brings up the explorer, which the cast below expects in fragment_container.
        main.findViewById(R.id.item5).performClick();
        ExplorerFragment explorer = (ExplorerFragment) fragment(main);
        RecyclerView filters = main.findViewById(R.id.filters_list);
        // Lists.rows joins each row's texts with a newline, top to bottom, so this pins the
        // categories, dates and post kinds in order.
        assertEquals("Food\nTravel\nSport\nMusic\nPublished\nToday\nThis week\nThis month\nKind of post\nPhotos\nWhich one?\nStep by step\nVideo\nCard\n",
                Lists.rows(filters));

        // The tap and the pause and stop all run while this thread holds the store's monitor.
        synchronized (store) { // the user leaves the app before the posts come
            Lists.tap(filters, "Sport");
            screen.pause().stop();
        }
        // After the restart the chip has to be tapped again for the posts to load.
        screen.restart().resume();
        Lists.tap(filters, "Sport");
        TestApp.waitFor("the sport posts", () -> !explorer.getPosts().isEmpty());
        // Newest first: "Sport choice" was added after "Sport photos". The size check that follows
        // shows no other category slipped in.
        assertEquals("[Sport choice, Sport photos]", titles(explorer.getPosts(), 3, -1).subList(0, 2).toString());
        assertEquals(explorer.getPosts().size(), titles(explorer.getPosts(), 3, -1).size());
        // Choosing a chip closes the filter panel; filters_button opens it again.
        assertEquals(View.GONE, main.findViewById(R.id.filters_layout).getVisibility());
        tap(main.findViewById(R.id.filters_button));
        String chips = Lists.rows(filters);
        // The panel now shows a "Category" heading, the chosen "Sport" followed by an "x" row, and
        // then the post kinds.
        assertTrue(chips, chips.matches("(?s)Category\n.*Sport\nx\n.*Kind of post\n.*Photos\n.*Which one\\?\n.*"));
        // The upward fling on the panel's bottom closes it again.
        flingUp(main.findViewById(R.id.filters_layout_bottom));
        assertEquals(View.GONE, main.findViewById(R.id.filters_layout).getVisibility());
        tap(main.findViewById(R.id.filters_button));

        Lists.tap(filters, "Which one?");
        TestApp.waitFor("the sport choices", () -> !explorer.getPosts().isEmpty());
        // With both chips chosen, every post is category 3 and type 2.
        assertEquals(explorer.getPosts().size(), titles(explorer.getPosts(), 3, 2).size());
        assertEquals("Sport choice", explorer.getPosts().get(0).getTitle());
        tap(main.findViewById(R.id.filters_button));
        // Tapping the chosen "Sport" again drops the category; -2 below matches any category, so
        // both choices show.
        Lists.tap(filters, "Sport");
        TestApp.waitFor("all the choices", () -> !explorer.getPosts().isEmpty());
        assertEquals(explorer.getPosts().size(), titles(explorer.getPosts(), -2, 2).size());
        // "Food choice" was added last, so it comes first.
        assertEquals("[Food choice, Sport choice]", titles(explorer.getPosts(), -2, 2).subList(0, 2).toString());

        // The first back clears the filters and returns the chip list to the categories; the
        // second leaves the explorer for the timeline.
        main.onBackPressed();
        assertTrue(explorer.getPosts().isEmpty());
        assertTrue(Lists.rows(filters).startsWith("Food\nTravel\nSport\nMusic\n"));
        main.onBackPressed();
        assertTrue(fragment(main) instanceof PostListFragment);
    }

    @Test
    public void goToThePostsCategory() throws Exception {
        Store.User author = store.addUser("gc_author", "gc_author@mail.example", "secret1");
        store.addPost(author, 2, "Food to choose", "", "post.png", "post.png").category = 1;
        Store.Post post = store.addPost(author, 1, "Food to see", "", "post.png");
        post.category = 1;
        TestApp.signIn(store.addUser("gc_reader", "gc_reader@mail.example", "secret1"));
        Activity main = TestApp.launch();
        // Opens the post directly by its id, as a list tap would.
        Activity full = TestApp.start(FullPostActivity.class, new Intent(main, FullPostActivity.class).putExtra("postId", post.id));
        RecyclerView content = full.findViewById(R.id.comments_content);
        TestApp.waitFor("the post", () -> content.getAdapter() != null);
        // Tapping the category in the post's content finishes the full view and opens the explorer
        // on that category.
        Lists.tap(content, "Food");
        assertTrue(full.isFinishing());

        Activity explore = TestApp.next();
        assertTrue(explore instanceof MainActivity);
        ExplorerFragment explorer = (ExplorerFragment) fragment(explore);
        TestApp.waitFor("the food posts", () -> !explorer.getPosts().isEmpty());
        // Both food posts, newest first, whatever their type.
        assertEquals("[Food to see, Food to choose]", titles(explorer.getPosts(), 1, -1).subList(0, 2).toString());
        assertEquals(explorer.getPosts().size(), titles(explorer.getPosts(), 1, -1).size());
    }

    @Test
    public void withAdsTheOldestPostStillShows() throws Exception {
        Store.User author = store.addUser("ad_author", "ad_author@mail.example", "secret1");
        // Twenty posts of category 2, which the test taps as "Travel".
        for (int i = 1; i <= 20; i++) store.addPost(author, 1, "Travel " + i, "", "post.png").category = 2;
        // Turns on ads in the catalogue the app reads; the finally block turns them off again.
        store.catalogue.getJSONObject("app_features").put("show_ads", 1);
        try {
            TestApp.signIn(store.addUser("ad_reader", "ad_reader@mail.example", "secret1"));
            Activity main = TestApp.launch();
            main.findViewById(R.id.item5).performClick();
            ExplorerFragment explorer = (ExplorerFragment) fragment(main);
            RecyclerView list = main.findViewById(R.id.posts_list);
            Lists.tap(main.findViewById(R.id.filters_list), "Travel");
            // Scrolls to the bottom until all 20 posts are loaded, each pass letting the next page
            // arrive.
            TestApp.waitFor("all the travel posts", () -> {
                list.scrollBy(0, 100000);
                TestApp.run(0);
                return explorer.getPosts().size() == 20;
            });
            String rows = Lists.rows(list);
            // Both the newest and the oldest post still have their own rows among the ads.
            assertTrue(rows, rows.contains("Travel 20\n") && rows.contains("Travel 1\n"));
        } finally {
            // the store serves the other classes too, and their Travel posts list what they hold
            store.catalogue.getJSONObject("app_features").put("show_ads", 0);
            // Drops only this test's posts, found by their author.
            store.posts.values().removeIf(p -> p.user == author);
        }
    }

    /** A tap as the finger gives it: down, then up. */
    private static void tap(View view) {
        // Both events share one down time and point, 50 ms apart.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.run(0);
    }

    private static void flingUp(View view) {
        long now = SystemClock.uptimeMillis();
        // The finger moves from y 300 to 100 within 20 ms; the 400 ms run afterwards gives the
        // panel's closing time to play out.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        TestApp.run(400);
    }

    private static Object fragment(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The titles of the posts of that category and post type (-2: any). */
    private static List<String> titles(List<Post> posts, int category, int type) {
        List<String> out = new ArrayList<>();
        // A category of -2 or a type of -1 matches any post.
        for (Post p : posts) if ((category == -2 || p.getCategoryId() == category) && (type == -1 || p.getPostTypeId() == type)) out.add(p.getTitle());
        return out;
    }
}

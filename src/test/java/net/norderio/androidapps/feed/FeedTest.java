/*
 * Exercises the home timeline, its suggested-users card, the friends-only switch and the discover
 * tab of MainActivity under Robolectric against a shared Store. Each test adds users and posts,
 * signs a reader in, launches the app and waits with TestApp.waitFor until the fragment's posts or
 * the list's rows match. Paging is driven by scrolling the RecyclerView far down in a loop, and
 * refresh by calling the fragment's onRefresh. Store.down makes a named endpoint fail, so the
 * error and retry paths can be checked. The @Before step resets TimelineAdapter's static counter,
 * and @After closes the screens.
 */
package net.norderio.androidapps.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.adapters.TimelineAdapter;
import net.norderio.androidapps.ui.fragments.PostListFragment;
import net.norderio.androidapps.ui.fragments.PostsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Timeline, suggested users, friends-only timeline, discover. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private static Store store;

    @Before
    public void servers() throws Exception {
        // The Store is shared across the test classes, so users and posts are given names unique
        // to each test.
        store = TestApp.servers();
        // a fresh process: the timeline shows the ranking card in the first adapter it builds
        java.lang.reflect.Field built = TimelineAdapter.class.getDeclaredField("instanceCount");
        built.setAccessible(true);
        // The field is static, so setInt takes null. Without the reset, whether the ranking card
        // shows would depend on which test built an adapter first.
        built.setInt(null, 0);
    }

    @After
    public void closeScreens() {
        TestApp.closeScreens();
    }

    @Test
    public void timelinePagesOnScrollRefreshesAndShowsItsCards() throws Exception {
        Store.User author = store.addUser("tl_author", "tl_author@mail.example", "secret1");
        // A high score; the rows below show tl_author in the Ranking card.
        author.points = 1000000;
        // 23 posts make pages of 10, 10 and 3: the first page runs from "Timeline 23" down to
        // "Timeline 14".
        for (int i = 1; i <= 23; i++) store.addPost(author, 1, "Timeline " + i, "", "post.png");
        TestApp.signIn(store.addUser("tl_reader", "tl_reader@mail.example", "secret1"));
        Activity main = TestApp.launch();
        RecyclerView list = main.findViewById(R.id.list);
        PostListFragment timeline = (PostListFragment) fragment(main);
        TestApp.waitFor("the first page", () -> timeline.getPosts().size() == 10);
        assertEquals("Timeline 23", timeline.getPosts().get(0).getTitle());
        assertEquals("Timeline 14", timeline.getPosts().get(9).getTitle());
        list.scrollBy(0, 10);
        // A small scroll does not start a refresh.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipable_refresh)).isRefreshing());

        TestApp.waitFor("the pages up to the first post", () -> {
            list.scrollBy(0, 100000);
            TestApp.run(0);
            return titles(timeline.getPosts()).contains("Timeline 1");
        });
        // The twelve posts after "Timeline 13" are 12 down to 1, so the pages join with no gap or
        // repeat.
        assertEquals(titles(timeline.getPosts()).indexOf("Timeline 1"), titles(timeline.getPosts()).lastIndexOf("Timeline 13") + 12);
        String rows = Lists.rows(list);
        // Pins where the cards sit between posts: Ranking after 17, Facebook after 8, People you
        // may know after 5.
        assertTrue(rows, rows.matches("(?s).*Timeline 17\n.*Ranking\n.*\ntl_author\n.*Timeline 16\n.*Timeline 8\n.*Facebook\n.*Timeline 7\n.*"
                + "Timeline 5\n.*People you may know\ntl_author\n.*Timeline 4\n.*"));

        // The new post comes first once the refresh has reloaded the first page of 10.
        store.addPost(author, 1, "Timeline 24", "", "post.png");
        ((SwipeRefreshLayout.OnRefreshListener) timeline).onRefresh();
        TestApp.waitFor("the first page again", () -> timeline.getPosts().size() == 10);
        assertEquals("Timeline 24", timeline.getPosts().get(0).getTitle());

        // The timeline endpoint now fails, so the refresh shows the error_500 text in the empty
        // layout; the retry button reloads once it is back.
        store.down.add("content/timeline");
        timeline.onRefresh();
        TestApp.waitFor("the error", () -> main.findViewById(R.id.empty_layout).isShown());
        assertEquals(main.getString(R.string.error_500), TestApp.texts(main.findViewById(R.id.empty_layout_text)).trim());
        store.down.remove("content/timeline");
        main.findViewById(R.id.empty_layout_button).performClick();
        TestApp.waitFor("the first page after the retry", () -> timeline.getPosts().size() == 10 && list.isShown());
    }

    @Test
    public void suggestedUsersPageAndLookNearby() throws Exception {
        Store.User reader = store.addUser("su_reader", "su_reader@mail.example", "secret1");
        Store.User near = store.addUser("su_near", "su_near@mail.example", "secret1");
        // Close to the location simulated below.
        near.location = new double[] {41.39, 2.17};
        // Scores 2000001 to 2000011, so su_11 ranks first and su_1 last among them.
        for (int i = 1; i <= 11; i++) store.addUser("su_" + i, "su_" + i + "@mail.example", "secret1").points = 2000000 + i;
        for (int i = 1; i <= 23; i++) store.addPost(near, 1, "Suggest " + i, "", "post.png");
        TestApp.signIn(reader);
        Activity main = TestApp.launch();
        RecyclerView list = main.findViewById(R.id.list);
        PostListFragment timeline = (PostListFragment) fragment(main);
        TestApp.waitFor("the suggestions", () -> {
            list.scrollBy(0, 100000);
            TestApp.run(0);
            return titles(timeline.getPosts()).contains("Suggest 1");
        });
        View card = Lists.holder(list, "People you may know").itemView;
        assertTrue(TestApp.texts(card).startsWith("People you may know\nsu_11\n"));
        // Scrolling the card to its end loads more suggestions, the 11th of which, at index 10, is
        // su_1.
        card.findViewById(R.id.suggested_friends_scroll).scrollTo(100000, 0);
        TestApp.waitFor("more suggestions", () -> timeline.getNearbyPlaces().size() > 10);
        assertEquals("su_1", timeline.getNearbyPlaces().get(10).getNick());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.40);
        here.setLongitude(2.16);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The card's search button asks for coarse location; the grant is then handed to the
        // activity with request code 749.
        card.findViewById(R.id.search_button).performClick();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(749, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Now only su_near, the user close to the simulated point, is suggested, and the reader's
        // stored location takes that point.
        TestApp.waitFor("the users nearby", () -> timeline.getNearbyPlaces().size() == 1);
        assertEquals(41.40, reader.location[0], 0.001);
        card = Lists.holder(list, "People you may know").itemView;
        assertTrue(TestApp.texts(card).startsWith("People you may know\nsu_near\nNearby\n"));
        card.findViewById(R.id.image).performClick();
        // Tapping a suggested user's image starts a screen for that user's nick.
        assertEquals("su_near", shadowOf(main).getNextStartedActivity().getStringExtra("nick"));

        // the answer can reach a main screen made again while the system asked, where no card waits for it
        Activity again = TestApp.start(MainActivity.class, new Intent(main, MainActivity.class));
        again.onRequestPermissionsResult(749, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The test passes if this run throws nothing.
        TestApp.run(100);
    }

    @Test
    public void friendsOnlyTimeline() throws Exception {
        Store.User reader = store.addUser("fo_reader", "fo_reader@mail.example", "secret1");
        Store.User friend = null;
        // Follows ten users; friend ends as the last one, fo_friend10.
        for (int i = 1; i <= 10; i++) reader.following.add((friend = store.addUser("fo_friend" + i, "fo_friend" + i + "@mail.example", "secret1")).id);
        store.addPost(friend, 1, "From a friend", "", "post.png");
        store.addPost(store.addUser("fo_other", "fo_other@mail.example", "secret1"), 1, "From someone else", "", "post.png");
        TestApp.signIn(reader);
        Activity main = TestApp.launch();
        RecyclerView list = main.findViewById(R.id.list);
        PostListFragment timeline = (PostListFragment) fragment(main);
        TestApp.waitFor("the timeline", () -> !timeline.getPosts().isEmpty());
        // Before the switch, both posts show, newest first.
        assertEquals("[From someone else, From a friend]", titles(timeline.getPosts()).subList(0, 2).toString());

        Lists.holder(list, "Only people I follow").itemView.findViewById(R.id.only_friends_checkbox).performClick();
        TestApp.waitFor("the friends' posts", () -> titles(timeline.getPosts()).equals(java.util.Collections.singletonList("From a friend")));
        // The choice is kept in the "user" preferences, so the next launch starts with friends
        // only.
        assertTrue(main.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("timeline_only_friends", false));
        PostListFragment again = (PostListFragment) fragment(TestApp.launch());
        TestApp.waitFor("the timeline on the next start", () -> !again.getPosts().isEmpty());
        assertEquals("[From a friend]", titles(again.getPosts()).toString());
    }

    @Test
    public void discoverPagesRefreshesAndOpensAPost() throws Exception {
        Store.User author = store.addUser("dc_author", "dc_author@mail.example", "secret1");
        Store.User reader = store.addUser("dc_reader", "dc_reader@mail.example", "secret1");
        // Thirteen posts make a first page of 10 and a second of 3.
        for (int i = 1; i <= 13; i++) store.addPost(author, 1, "Discover " + i, "", "post.png");
        Store.User friend = store.addUser("dc_friend", "dc_friend@mail.example", "secret1");
        reader.following.add(friend.id);
        // The checks below show that this post from a followed user is not among the first 13
        // discover posts.
        store.addPost(friend, 1, "Already followed", "", "post.png");
        TestApp.signIn(reader);
        Activity main = TestApp.launch();
        // item2 brings up discover, a PostsFragment.
        main.findViewById(R.id.item2).performClick();
        PostsFragment discover = (PostsFragment) fragment(main);
        RecyclerView list = main.findViewById(R.id.list);
        TestApp.waitFor("the first page", () -> discover.getPosts().size() == 10);
        // The first post_title in the screen is the newest post.
        assertEquals("Discover 13", TestApp.texts(main.findViewById(R.id.post_title)).trim());
        assertEquals("Discover 4", discover.getPosts().get(9).getTitle());
        TestApp.waitFor("the next page", () -> {
            // no scroll once the page is in, or it would ask for a third that the refresh waits on
            if (discover.getPosts().size() <= 10) list.scrollBy(0, 100000);
            TestApp.run(0);
            return discover.getPosts().size() > 10;
        });
        assertEquals("[Discover 3, Discover 2, Discover 1]", titles(discover.getPosts()).subList(10, 13).toString());

        store.addPost(author, 1, "Discover 14", "", "post.png");
        ((SwipeRefreshLayout.OnRefreshListener) discover).onRefresh();
        // After the refresh, the first page again holds 10 posts, led by the new one.
        TestApp.waitFor("the first page again", () -> discover.getPosts().size() == 10 && discover.getPosts().get(0).getTitle().equals("Discover 14"));
        list.scrollToPosition(0);
        TestApp.run(0);
        // The row at adapter position 1 opens the full view of getPosts().get(1).
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.post1_layout).performClick();
        Activity full = TestApp.next();
        assertTrue(full instanceof FullPostActivity);
        assertEquals(discover.getPosts().get(1).getId(), full.getIntent().getIntExtra("postId", 0));
    }

    private static Object fragment(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static List<String> titles(List<Post> posts) {
        List<String> out = new ArrayList<>();
        for (Post p : posts) out.add(p.getTitle());
        return out;
    }
}

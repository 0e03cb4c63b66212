/*
 * Tests the search screen under Robolectric against the in-process Store. Searches start from the
 * main screen's toolbar, from a deep link or from the search screen's own toolbar. The checks
 * cover the users heading, the posts, the empty state, back navigation between searches,
 * suggestions from past searches, paging after a failed page, and the follow, like, share, save
 * and open actions of the rows. searchView gives the toolbar's SearchView the visible window and
 * searchable config a device would. fromTheToolbar and submit run queries through that SearchView,
 * and row finds a result row by a shown text.
 */
package net.norderio.androidapps.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.SearchActivity;
import net.norderio.androidapps.util.DeepLinks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Search: the toolbar search with past searches as suggestions, the users strip and posts, paging, the row actions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static Store store;

    @Before
    public void servers() {
        // Replaced before every test so each one seeds its own users and posts.
        store = TestApp.servers();
    }

    @After
    public void closeScreens() {
        TestApp.closeScreens();
    }

    @Test
    public void toolbarSearchShowsUsersAndPostsBackRerunsAndPastSearchesAreSuggested() throws Exception {
        Store.User author = store.addUser("zephyr", "zephyr@mail.example", "secret1");
        // zephyrine also matches, so the users strip holds two users in this order.
        store.addUser("zephyrine", "zephyrine@mail.example", "secret1");
        store.addPost(author, 1, "Zephyr over the hills", "A west wind", "post.png");
        store.addPost(author, 1, "Calm day", "No wind at all", "post.png");
        TestApp.signIn(store.addUser("seeker", "seeker@mail.example", "secret1"));
        SearchActivity search = fromTheToolbar("zephyr");
        RecyclerView list = search.findViewById(R.id.results_content);
        TestApp.waitFor("the results", () -> TestApp.texts(list).contains("Zephyr over the hills"));
        String shown = TestApp.texts(list);
        String follow = "\n" + search.getString(R.string.generic_follow) + "\n";
        // The results begin with the users heading, each nick followed by the follow label, then
        // the posts heading.
        assertTrue(shown, shown.startsWith(search.getString(R.string.generic_users) + "\n@zephyr" + follow + "@zephyrine" + follow + search.getString(R.string.generic_posts)));
        // Calm day has no zephyr in its title or body, so it is not a result.
        assertFalse(shown.contains("Calm day"));

        // Runs a second search from the search screen itself; back must then bring the first one
        // back.
        submit(search, "xyzzy");
        TestApp.waitFor("the empty state", () -> search.findViewById(R.id.empty_text).isShown());
        assertEquals("xyzzy", ((TextView) search.findViewById(R.id.toolbar_text)).getText().toString());
        // Back returns to the previous query and its results instead of closing the screen.
        search.onBackPressed();
        TestApp.waitFor("the previous results", () -> list.isShown() && TestApp.texts(list).contains("Zephyr over the hills"));
        assertEquals("zephyr", ((TextView) search.findViewById(R.id.toolbar_text)).getText().toString());

        SearchView field = searchView(search);
        field.findViewById(search.getResources().getIdentifier("android:id/search_button", null, null)).performClick();
        field.setQuery("y", false);
        // Both past searches, zephyr and xyzzy, contain y.
        TestApp.waitFor("the past searches", () -> field.getSuggestionsAdapter().getCursor() != null && field.getSuggestionsAdapter().getCursor().getCount() == 2);
        field.setQuery("yz", false);
        // Only xyzzy contains yz.
        TestApp.waitFor("the one that matches", () -> field.getSuggestionsAdapter().getCursor().getCount() == 1);
        AutoCompleteTextView text = field.findViewById(search.getResources().getIdentifier("android:id/search_src_text", null, null));
        // Calls the click listener directly for the first suggestion; choosing it puts that past
        // query in the field.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("xyzzy", field.getQuery().toString());
        // With no earlier search left, back now finishes the screen.
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aSearchLinkSearchesItsDecodedWords() throws Exception {
        store.addPost(store.addUser("laker", "laker@mail.example", "secret1"), 1, "Blue lake at noon", "Still water", "post.png");
        TestApp.signIn(store.addUser("linkseeker", "linkseeker@mail.example", "secret1"));
        Activity main = TestApp.launch();
        // The %20 in the link's path is decoded to a space before searching.
        SearchActivity search = TestApp.start(SearchActivity.class, DeepLinks.buildIntent(main, "https://api.example/search/blue%20lake"));
        TestApp.waitFor("the results", () -> TestApp.texts(search.findViewById(R.id.results_content)).contains("Blue lake at noon"));
        assertEquals("blue lake", ((TextView) search.findViewById(R.id.toolbar_text)).getText().toString());
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageAlsoAfterAFailedOne() throws Exception {
        Store.User author = store.addUser("quartzite", "quartzite@mail.example", "secret1");
        // 13 matching posts make a first page of 10 and a second page of 3.
        for (int i = 1; i <= 13; i++) store.addPost(author, 1, "Quartz " + i, "Crystal", "post.png");
        TestApp.signIn(store.addUser("geologist", "geologist@mail.example", "secret1"));
        SearchActivity search = fromTheToolbar("quartz");
        RecyclerView list = search.findViewById(R.id.results_content);
        TestApp.waitFor("the first page", () -> search.getResults().size() == 10);
        // A 10-pixel scroll is not near the end, so no further page loads.
        list.scrollBy(0, 10);
        TestApp.run(500);
        assertEquals(10, search.getResults().size());

        // Marking the search endpoint down makes the next page request fail and show the 500 error
        // dialog.
        store.down.add("content/search");
        list.scrollBy(0, 100000);
        AlertDialog error = (AlertDialog) TestApp.dialog();
        assertTrue(TestApp.texts(error.getWindow().getDecorView()).startsWith(search.getString(R.string.error_500)));
        error.dismiss();
        store.down.remove("content/search");
        // Scrolling up and down again retries the load after the failure; the endpoint is back, so
        // the last 3 results arrive for 13.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        TestApp.waitFor("the last page", () -> search.getResults().size() == 13);
        // Quartz 1, the first one added, comes last at index 12.
        assertEquals("Quartz 1", search.getResults().get(12).getTitle());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void rowActionsOfTheResults() throws Exception {
        Store.User author = store.addUser("marlin1", "marlin1@mail.example", "secret1");
        // Six marlin users in all; marlin6 shows only after See more.
        for (int i = 2; i <= 6; i++) store.addUser("marlin" + i, "marlin" + i + "@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Marlin at dawn", "Off the coast", "post.png");
        Store.User angler = store.addUser("angler", "angler@mail.example", "secret1");
        TestApp.signIn(angler);
        SearchActivity search = fromTheToolbar("marlin");
        RecyclerView list = search.findViewById(R.id.results_content);
        TestApp.waitFor("the results", () -> TestApp.texts(list).contains("Marlin at dawn"));
        assertFalse(TestApp.texts(list).contains("@marlin6\n"));
        row(list, R.id.results_title_see_more, "See more").findViewById(R.id.results_title_see_more).performClick();
        TestApp.waitFor("every user", () -> TestApp.texts(list).contains("@marlin6\n"));

        row(list, R.id.username, "@marlin3").findViewById(R.id.follow_button).performClick();
        // The follow lands in the signed-in user's following set as marlin3's id.
        TestApp.waitFor("the follow", () -> angler.following.contains(store.users.values().stream().filter(u -> u.nick.equals("marlin3")).findFirst().get().id));

        row(list, R.id.title, "Marlin at dawn").findViewById(R.id.likes_layout).performClick();
        TestApp.waitFor("the like", () -> ((TextView) row(list, R.id.title, "Marlin at dawn").findViewById(R.id.likes)).getText().toString().equals("1"));
        assertTrue(post.likers.contains(angler.id));

        row(list, R.id.title, "Marlin at dawn").findViewById(R.id.share_button).performClick();
        // share_link tells the share sheet apart from the save dialog opened below.
        TestApp.waitFor("the share sheet", () -> TestApp.dialog().findViewById(R.id.share_link) != null);
        TestApp.dialog().dismiss();
        row(list, R.id.title, "Marlin at dawn").findViewById(R.id.save_button).performClick();
        TestApp.waitFor("the save dialog", () -> TestApp.dialog().findViewById(R.id.share_link) == null && TestApp.dialog().findViewById(R.id.save_button) != null);
        TestApp.dialog().dismiss();
        // Lets the main looper run its pending work after the dismiss before the next click.
        TestApp.run(0);

        row(list, R.id.title, "Marlin at dawn").performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(FullPostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(post.id, open.getIntExtra("postId", 0));
        // The post is removed from the Store before the result comes back, so the search run again
        // no longer finds it.
        store.posts.remove(post.id);
        // Delivers result code 7659 with the action delete:false for the opened post; the list
        // must then run the search again.
        shadowOf(search).receiveResult(open, 7659, new Intent().putExtra("actions", new java.util.ArrayList<>(java.util.Collections.singletonList("delete:false"))));
        TestApp.waitFor("the search again without the deleted post", () -> TestApp.texts(list).contains("@marlin1") && !TestApp.texts(list).contains("Marlin at dawn"));
    }

    /** The toolbar's search field, with what a device gives it: a visible window and SearchManager's searchable config. */
    static SearchView searchView(Activity a) throws Exception {
        // getViewRootImpl is hidden, so it is called by reflection; dispatchAppVisibility(true)
        // marks the window visible.
        Object root = a.getWindow().getDecorView().getClass().getMethod("getViewRootImpl").invoke(a.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The menu is inflated asynchronously, so the search item is waited for.
        TestApp.waitFor("the toolbar menu", () -> toolbar.getMenu().findItem(R.id.search_action) != null);
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.search_action).getActionView();
        // The config is built from R.xml.searchable and pointed at SearchActivity;
        // getActivityMetaData is hidden, so it is called by reflection.
        SearchableInfo info = ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ReflectionHelpers.ClassParameter.from(Context.class, a),
                ReflectionHelpers.ClassParameter.from(org.xmlpull.v1.XmlPullParser.class, a.getResources().getXml(R.xml.searchable)),
                ReflectionHelpers.ClassParameter.from(ComponentName.class, new ComponentName(a, SearchActivity.class)));
        field.setSearchableInfo(info);
        return field;
    }

    /** Starts the app, searches from the main screen's toolbar and returns the search screen. */
    static SearchActivity fromTheToolbar(String query) throws Exception {
        Activity main = TestApp.launch();
        SearchView field = searchView(main);
        // Clicking the search button expands the field; setQuery with submit true sends the query,
        // which starts the search screen.
        field.findViewById(main.getResources().getIdentifier("android:id/search_button", null, null)).performClick();
        field.setQuery(query, true);
        return (SearchActivity) TestApp.next();
    }

    /** Types a query in the search screen's own toolbar and submits it; the screen on top gets the search. */
    static void submit(SearchActivity search, String query) throws Exception {
        SearchView field = searchView(search);
        field.findViewById(search.getResources().getIdentifier("android:id/search_button", null, null)).performClick();
        field.setQuery(query, true);
        // The submit starts the search through the application, so the intent is taken from there
        // and handed as a new intent to the search screen already open.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, sent.getAction());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(search, sent);
    }

    /** The row of the list whose view of that id shows that text, once it does. */
    static View row(RecyclerView list, int id, String text) {
        // A one-slot array lets the lambda store the row it finds.
        View[] found = new View[1];
        TestApp.waitFor(text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View t = list.getChildAt(i).findViewById(id);
                // Only a shown TextView with exactly that text counts; with several matches the
                // last row scanned wins.
                if (t instanceof TextView && t.isShown() && ((TextView) t).getText().toString().equals(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }
}

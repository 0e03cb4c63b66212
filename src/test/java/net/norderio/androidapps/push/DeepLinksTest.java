/*
 * Tests deep-link handling under Robolectric: the package manager must resolve a VIEW intent to
 * SplashActivity, and MainActivity must then start the screen for that link. Each test gets a
 * fresh fake server store from TestApp.servers() and signs a user in. It then drives the
 * activities through onNewIntent and reads the started intents from the shadow application. The
 * open helper replays the splash-to-Main hop for each link, so one running splash and Main can
 * serve many links in a row. Teardown disconnects the chat client and closes the screens so that
 * state does not carry into the next test.
 */
package net.norderio.androidapps.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.data.ChatClient;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.ui.activities.DrawActivity;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.InviteFriendsActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.RankingActivity;
import net.norderio.androidapps.ui.activities.SearchActivity;
import net.norderio.androidapps.ui.activities.SplashActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.fragments.NotificationsFragment;
import net.norderio.androidapps.ui.fragments.ProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep links: a VIEW intent reaches the splash through its manifest filters, and Main opens the link's screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {
    /**
     * Reassigned before every test, so each test works against the store that TestApp.servers()
     * returns for it.
     */
    private static Store store;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    /**
     * Runs after every test, passing or failing, so a chat connection or an open activity from one
     * test cannot affect the next.
     */
    @After
    public void closeSocket() {
        ChatClient.disconnect();
        TestApp.closeScreens();
    }

    @Test
    public void linkStartsTheAppOnItsScreen() throws Exception {
        Store.User me = store.addUser("linker10", "linker10@mail.example", "secret1");
        Store.Post post = store.addPost(me, 1, "Linked trip", "", "post.png");
        TestApp.signIn(me);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/post/" + post.id));
        // The link's scheme and host must match an intent filter of SplashActivity; this check
        // fails if the manifest routes the link anywhere else.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        TestApp.start(SplashActivity.class, link);
        // The splash hands the link to MainActivity first, and Main then starts FullPostActivity,
        // so the two next() calls must come in this order.
        assertTrue(TestApp.next() instanceof MainActivity);
        Activity full = TestApp.next();
        assertTrue(full instanceof FullPostActivity);
        // The post content arrives asynchronously, so the test polls the view tree until the title
        // shows.
        TestApp.waitFor("the post", () -> TestApp.texts(full.getWindow().getDecorView()).contains("Linked trip"));
    }

    @Test
    public void everyLinkOpensItsScreen() throws Exception {
        Store.User me = store.addUser("linker10b", "linker10b@mail.example", "secret1"), other = store.addUser("linked10", "linked10@mail.example", "secret1");
        int post = store.addPost(other, 1, "Other trip", "", "post.png").id;
        String chat = store.addChat(null, me, other).id;
        TestApp.signIn(me);
        // Started with a plain MAIN intent so that Main opens with no link, letting each row feed
        // its link to the already running pair.
        SplashActivity splash = TestApp.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = (MainActivity) TestApp.next();
        // Each row holds the link, the expected activity, the extra key (null when no extra is
        // checked) and the expected value. Encoded text must arrive decoded: blue%20cats gives
        // query "blue cats" and sun%26sea gives "sun&sea". Paths with no screen fall back to
        // MainActivity.
        Object[][] rows = {
                {"norderio://user/linked10", UserActivity.class, "nick", "linked10"},
                {"https://api.example/post/" + post, FullPostActivity.class, "postId", post},
                {"https://api.example/other-trip-" + post + ".html", FullPostActivity.class, "postId", post},
                {"norderio://search/blue%20cats", SearchActivity.class, "query", "blue cats"},
                {"https://api.example/search?q=hot%20dogs", SearchActivity.class, "query", "hot dogs"},
                {"norderio://trending/sun%26sea", SearchActivity.class, "query", "sun&sea"},
                {"norderio://draw", DrawActivity.class, null, null},
                {"norderio://invite", InviteFriendsActivity.class, null, null},
                {"norderio://chat/" + chat, ChatActivity.class, "id", chat},
                {"https://api.example/ranking", RankingActivity.class, null, null},
                {"norderio://somewhere/else", MainActivity.class, null, null},
                {"https://api.example/news/story.html", MainActivity.class, null, null},
        };
        for (Object[] row : rows) {
            Intent target = open(splash, main, (String) row[0]);
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), target.getComponent().getClassName());
            if (row[2] != null) assertEquals((String) row[0], row[3], target.getExtras().get((String) row[2]));
            // Starting the target with its intent checks that the screen accepts those extras and
            // does not finish at once.
            assertFalse((String) row[0], TestApp.start(((Class<?>) row[1]).asSubclass(Activity.class), target).isFinishing());
        }

        // Links to Main's own tabs come back to Main through onNewIntent and swap the shown
        // fragment. A user link with the signed-in user's own nick opens the profile tab rather
        // than UserActivity.
        main.onNewIntent(open(splash, main, "https://api.example/notifications"));
        assertTrue(shown(main) instanceof NotificationsFragment);
        main.onNewIntent(open(splash, main, "norderio://user/linker10b"));
        assertTrue(shown(main) instanceof ProfileFragment);

        Intent web = open(splash, main, "norderio://url/" + Uri.encode("example.org/page?a=1"));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/page?a=1", web.getDataString());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.name = "org.example.Browser";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "org.example";
        // Registers a fake browser for https VIEW intents; the news/2020 link below is then
        // expected to go to it with its address unchanged.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser);
        web = open(splash, main, "https://api.example/news/2020/story.html");
        assertEquals("org.example.Browser", web.getComponent().getClassName());
        assertEquals("https://api.example/news/2020/story.html", web.getDataString());

        // Referrer and tracking links start no activity. The referrer nick is stored in the "user"
        // preferences, and the tracking code reaches the store's device1 record asynchronously, so
        // that result is awaited.
        assertNull(open(splash, main, "https://api.example/referrer/linked10"));
        assertEquals("linked10", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("referrer", null));
        assertNull(open(splash, main, "norderio://tracking/camp10?utm_medium=mail"));
        TestApp.waitFor("the tracking code", () -> "camp10".equals(store.devices.get("device1").referrer));
    }

    /** Hands a link to the running app as Android does (splash and Main are single-task) and returns the intent Main starts for it. */
    private Intent open(SplashActivity splash, MainActivity main, String link) {
        // The splash forwards the link by starting Main; that started intent is taken from the
        // shadow and passed to Main by hand. The looper is then drained so Main's posted work runs
        // before its started intent is read, which is null when nothing was started.
        splash.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        main.onNewIntent(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static Fragment shown(MainActivity main) {
        // Reads the fragment now in Main's fragment_container; the tests use it to tell which tab
        // a link selected.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}

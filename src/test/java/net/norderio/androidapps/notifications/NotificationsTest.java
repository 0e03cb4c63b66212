/*
 * Checks the notifications tab: actions another user makes through the HTTP API appear as rows
 * ordered by date, newest first, and tapping each row opens what it points to. The helper as()
 * posts form parameters with the other user's token, so the Store records the follow, like and
 * comment the same way as requests from the app. The test then signs in the notified user, opens
 * the tab and checks the badge, the rows and their taps.
 */
package net.norderio.androidapps.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notifications tab. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Static so the static helper and lambdas can reach it; replaced by TestApp.servers() before
     * each test.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    /** What another user does, sent to the API stand-in as the app sends it. */
    private static void as(Store.User who, String path, String params) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL("https://api.example/" + path).openConnection();
        // With output enabled the connection sends the form body as a POST.
        call.setDoOutput(true);
        // The token comes first, then the caller's parameters, joined with an ampersand as one
        // UTF-8 form body.
        call.getOutputStream().write(("token=" + who.token + "&" + params).getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and reads the status; anything but 200 fails the test
        // at once.
        assertEquals(200, call.getResponseCode());
    }

    @Test
    public void whatOthersDoShowsInTheTabAndOpensItsLink() throws Exception {
        Store.User user = store.addUser("notified", "notified@mail.example", "secret1"), fan = store.addUser("notifan", "notifan@mail.example", "secret1");
        Store.Post post = store.addPost(user, 1, "My trip", "", "post.png");
        // A notification of type dialog added directly, which opens a message dialog when tapped.
        user.addNotification("Welcome to the app", Store.FILES + "avatar.png", "dialog");
        as(fan, "user/follow", "nick=notified");
        as(fan, "content/like", "post_id=" + post.id);
        as(fan, "content/comment", "post_id=" + post.id + "&comment=Nice");
        // Gives the four notifications' date fields increasing days in the order they were made,
        // so the newest, the comment, is listed first.
        for (int i = 0; i < 4; i++) user.notifications.get(i).put("date", "2025-01-0" + (i + 1) + " 10:00:00");
        TestApp.signIn(user);
        Activity main = TestApp.launch();
        // The badge shows unread notifications before the tab is opened.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainBar).findViewById(R.id.badge).getVisibility());

        main.findViewById(R.id.item3).performClick();
        RecyclerView list = main.findViewById(R.id.notifications_list);
        // Waits for five children, though only the first four are checked.
        TestApp.waitFor("the notifications", () -> list.getChildCount() == 5);
        StringBuilder messages = new StringBuilder();
        for (int i = 0; i < 4; i++) messages.append(TestApp.texts(list.getChildAt(i).findViewById(R.id.notification_message)));
        assertEquals("notifan commented on your post\nnotifan likes your post\nnotifan follows you\nWelcome to the app\n", messages.toString());
        // Opening the tab hides the badge and stores lastNotification in the notifications
        // preferences.
        assertEquals(View.GONE, main.findViewById(R.id.mainBar).findViewById(R.id.badge).getVisibility());
        assertTrue(main.getSharedPreferences("notifications", Context.MODE_PRIVATE).contains("lastNotification"));

        // Index 2 is the follow and opens the follower's profile; index 1, the like, opens the
        // post; index 3 opens the welcome text in a dialog.
        list.getChildAt(2).findViewById(R.id.notification_layout).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("notifan", profile.getStringExtra("nick"));
        list.getChildAt(1).findViewById(R.id.notification_layout).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullPostActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(post.id, full.getIntExtra("postId", -1));
        list.getChildAt(3).findViewById(R.id.notification_layout).performClick();
        assertEquals("Welcome to the app\n", TestApp.texts(((AlertDialog) TestApp.dialog()).findViewById(android.R.id.message)));
    }
}

/*
 * Tests push-related behaviour under Robolectric against the fake Store: device registration with
 * the Firebase token, token refresh, install-referrer broadcasts, incoming pushes shown as
 * notifications, opening or dismissing them, the boot receiver and the auto-start prompt. Each
 * test gives the device a fresh ANDROID_ID so its record in store.devices is its own, and the
 * static Firebase token is cleared afterwards. Server failures are simulated by adding endpoint
 * names to store.down and removing them again. Registration runs on AsyncTask and notifications
 * are posted from a service thread, so settle() and notification() wait for that work before any
 * assertion reads the store or the notification manager.
 */
package net.norderio.androidapps.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.services.MyFirebaseInstanceIDService;
import net.norderio.androidapps.services.MyFirebaseMessagingService;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.RankingActivity;
import net.norderio.androidapps.ui.activities.SplashActivity;
import net.norderio.androidapps.util.BootPermissionPrompt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Push registration, token refresh, install referrer, receive a push, open or dismiss it, boot, auto-start prompt. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static Store store;
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * The app keeps its registration state in these preferences (deviceRegistered,
     * referrerRegisterError, FirebaseToken, referrer), which the tests read back.
     */
    private final SharedPreferences install = app.getSharedPreferences("install", Context.MODE_PRIVATE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private String device;

    @Before
    public void servers() {
        store = TestApp.servers();
        device = "i16-" + System.nanoTime(); // a device of this test's own in the store
        // Writing the id to ANDROID_ID is what makes the store key this test's device record by
        // it, as the store.devices.get(device) lookups rely on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
    }

    @After
    public void noToken() {
        // FirebaseInstanceId.token is static, so it is cleared to stop one test's token being
        // registered in the next.
        FirebaseInstanceId.token = null;
    }

    @Test
    public void startRegistersThePushTokenWithTheUser() {
        Store.User user = store.addUser("pusher3", "pusher3@mail.example", "secret1");
        TestApp.signIn(user);
        FirebaseInstanceId.token = "token-3";
        TestApp.launch();
        // The launch queues the registration call, and settle waits for it before the store is
        // read.
        settle();
        Store.Device d = store.devices.get(device);
        assertEquals("token-3", d.pushToken);
        assertEquals(user.id, (int) d.userId);
        assertTrue(d.registered && install.getBoolean("deviceRegistered", false));
    }

    @Test
    public void failedRegistrationIsSentAgainAtTheNextStart() {
        TestApp.signIn(store.addUser("pusher3b", "pusher3b@mail.example", "secret1"));
        FirebaseInstanceId.token = "token-3b";
        // With register/device failing, the first launch leaves no device record and
        // deviceRegistered false. Once the endpoint is removed from store.down, the second launch
        // sends the registration again.
        store.down.add("register/device");
        TestApp.launch();
        settle();
        store.down.remove("register/device");
        // The default of true makes this check fail unless the app explicitly wrote false.
        assertFalse(install.getBoolean("deviceRegistered", true));
        assertNull(store.devices.get(device));

        TestApp.launch();
        settle();
        assertEquals("token-3b", store.devices.get(device).pushToken);
        assertTrue(install.getBoolean("deviceRegistered", false));
    }

    @Test
    public void refreshedTokenRegistersTheDevice() {
        Store.User user = store.addUser("pusher4", "pusher4@mail.example", "secret1");
        TestApp.signIn(user);
        FirebaseInstanceId.token = "token-4";
        // The service is created directly and onTokenRefresh is called on it, standing in for a
        // token change; the new token is both registered and saved as FirebaseToken.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        settle();
        assertEquals("token-4", store.devices.get(device).pushToken);
        assertEquals(user.id, (int) store.devices.get(device).userId);
        assertEquals("token-4", install.getString("FirebaseToken", null));
        assertTrue(install.getBoolean("deviceRegistered", false));
    }

    @Test
    public void installReferrerIsSentAndRetriedAtTheNextStart() {
        TestApp.signIn(store.addUser("pusher5", "pusher5@mail.example", "secret1"));
        store.down.add("register/referrer");
        // With register/referrer down, the referrer from the broadcast is kept and
        // referrerRegisterError is set, so the next launch sends it again.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=mail16&utm_medium=email"));
        settle();
        store.down.remove("register/referrer");
        assertTrue(install.getBoolean("referrerRegisterError", false));

        TestApp.launch();
        settle();
        assertEquals("utm_source=mail16&utm_medium=email", store.devices.get(device).referrer);
        assertFalse(install.getBoolean("referrerRegisterError", true));

        // A later broadcast replaces the stored referrer and is sent at once, because the endpoint
        // is up again.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad16"));
        settle();
        assertEquals("utm_source=ad16", store.devices.get(device).referrer);
        assertEquals("utm_source=ad16", install.getString("referrer", null));
    }

    @Test
    public void pushesShowOnTheirChannelsAndMarkTheBadges() {
        TestApp.signIn(store.addUser("pusher6", "pusher6@mail.example", "secret1"));
        Activity main = TestApp.launch();
        View badge = main.findViewById(R.id.mainBar).findViewById(R.id.badge);
        // The main bar badge starts hidden and must become visible once a push arrives.
        assertEquals(View.GONE, badge.getVisibility());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // A plain push without type or chat_id is posted with tag null on the notifs channel;
        // bigImage gives it a picture.
        service.onMessageReceived(push("title", "Liked", "body", "ana likes your post", "bigImage", Store.FILES + "post.png"));
        Notification liked = notification(null, "Liked");
        assertEquals("notifs", liked.getChannelId());
        assertTrue(liked.extras.get(Notification.EXTRA_PICTURE) != null);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A second plain push replaces the single notification under the same tag with a group
        // whose text lists each title after a newline, giving "\nLiked\nCommented".
        service.onMessageReceived(push("title", "Commented", "body", "bob commented"));
        Notification group = notification(null, app.getString(R.string.have_new_notifications));
        assertEquals("\nLiked\nCommented", group.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Type PUSH_MANAGER goes to the pm channel, and the push's title is used as its tag.
        service.onMessageReceived(push("type", "PUSH_MANAGER", "title", "Prizes", "body", "New prizes this week"));
        assertEquals("pm", notification("Prizes", "Prizes").getChannelId());

        // A chat push is tagged with its chat_id on the chat channel. A bracketed image body is
        // shown as the chat_image text, and after the looper runs the toolbar chat badge reads 1.
        service.onMessageReceived(push("chat_id", "c16", "title", "bob16", "body", "[" + Store.FILES + "post.png;400;300]"));
        Notification chat = notification("c16", "bob16");
        assertEquals("chat", chat.getChannelId());
        assertEquals(app.getString(R.string.chat_image), chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        View chatIcon = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.chat_action).getActionView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) chatIcon.findViewById(R.id.badge)).getText().toString());

        // The mustCloseApp flag makes the app exit and sets mustReload in the default preferences.
        assertTrue(TestApp.exits(() -> service.onMessageReceived(push("mustCloseApp", "1"))));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mustReload", false));
    }

    @Test
    public void openingAPushReportsItsCodeAndOpensItsLink() throws Exception {
        TestApp.signIn(store.addUser("pusher7", "pusher7@mail.example", "secret1"));
        TestApp.launch();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push("title", "Top 10", "body", "You are in the ranking", "deeplink", "/ranking", "trackingCode", "T7"));
        // Sending the content intent stands in for a tap: the /ranking deeplink opens
        // RankingActivity, and after settle the store lists T7 as opened.
        notification(null, "Top 10").contentIntent.send();
        assertEquals(RankingActivity.class, TestApp.next().getClass());
        settle();
        assertTrue(store.devices.get(device).opened.contains("T7"));

        // two chats: each notification opens its own conversation
        service.onMessageReceived(push("chat_id", "c17a", "title", "ana17", "body", "hi", "deeplink", "/chat/c17a"));
        Notification first = notification("c17a", "ana17");
        service.onMessageReceived(push("chat_id", "c17b", "title", "bob17", "body", "hey", "deeplink", "/chat/c17b"));
        notification("c17b", "bob17");
        // The first chat's intent is sent only after the second chat has posted, which checks that
        // it still carries c17a and was not overwritten by the later push.
        first.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c17a", chat.getStringExtra("id"));

        // grouped pushes: dismissing starts the count again, opening goes to the notifications tab
        service.onMessageReceived(push("title", "One", "body", "1"));
        notification(null, "One");
        service.onMessageReceived(push("title", "Two", "body", "2"));
        Notification group = notification(null, app.getString(R.string.have_new_notifications));
        // The delete intent is what a swipe-away fires; it resets numberPushNotifications to 0, so
        // the next two pushes again go single and then grouped. The default of -1 makes the check
        // fail if the key is missing.
        group.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getSharedPreferences("notifications", Context.MODE_PRIVATE).getInt("numberPushNotifications", -1));
        service.onMessageReceived(push("title", "Three", "body", "3"));
        notification(null, "Three");
        service.onMessageReceived(push("title", "Four", "body", "4"));
        // Tapping the group opens Main with tab 2, and the store then records MULTI as the opened
        // code.
        notification(null, app.getString(R.string.have_new_notifications)).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(2, tab.getIntExtra("tab", -1));
        settle();
        assertTrue(store.devices.get(device).opened.contains("MULTI"));

        // before the app is initialised the link goes through the splash
        service.onMessageReceived(push("title", "Again", "body", "ranking", "deeplink", "/ranking", "trackingCode", "T7b"));
        Notification again = notification(null, "Again");
        // After uninitialize the same kind of link goes through SplashActivity, then Main, then
        // RankingActivity.
        AppApplication.uninitialize();
        again.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class, TestApp.next().getClass());
        assertEquals(MainActivity.class, TestApp.next().getClass());
        assertEquals(RankingActivity.class, TestApp.next().getClass());
    }

    @Test
    public void bootReschedulesTheChatJobForALoggedInUser() {
        // Earlier jobs are cleared so the empty check reflects only this boot. With nobody signed
        // in, the receiver records the boot in the manufacturer preferences but schedules no chat
        // job.
        JobManager.instance().cancelAllForTag("chat_service_tag");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("manufacturer", Context.MODE_PRIVATE).getBoolean("bootCompletedIntentReceived", false));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("chat_service_tag").isEmpty());

        TestApp.signIn(store.addUser("booter8", "booter8@mail.example", "secret1"));
        // Once a user is signed in, the same broadcast schedules a job under chat_service_tag.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JobManager.instance().getAllJobRequestsForTag("chat_service_tag").isEmpty());
    }

    @Test
    public void autoStartPromptShowsOnXiaomiAtMostOnceADay() {
        // Build.MANUFACTURER is a static field, so its old value is saved here and restored in
        // finally for later tests.
        String manufacturer = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            ComponentName settings = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            // The package manager must be able to resolve this settings activity, because the
            // positive button is expected to start it.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
            ReflectionHelpers.setStaticField(BootPermissionPrompt.class, "initialized", false); // a new process
            TestApp.signIn(store.addUser("xiaomi12", "xiaomi12@mail.example", "secret1"));
            Activity main = TestApp.launch();
            Dialog prompt = TestApp.dialog();
            assertTrue(TestApp.texts(prompt.getWindow().getDecorView()).startsWith(app.getString(R.string.boot_permissions_title)));
            ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(settings, shadowOf(main).getNextStartedActivity().getComponent());

            // Resetting initialized again and relaunching must not show a new prompt, so the
            // latest dialog is still the first one.
            ReflectionHelpers.setStaticField(BootPermissionPrompt.class, "initialized", false);
            TestApp.launch();
            assertSame(prompt, ShadowDialog.getLatestDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }

    private static RemoteMessage push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Keys and values alternate: push("title", "A", "body", "b") gives {title=A, body=b}. With
        // an odd count, the last key's pairs[i + 1] read throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return new RemoteMessage(data);
    }

    /** The notification posted under tag (and id 0) once it shows title; the service posts it from a thread of its own. */
    private Notification notification(String tag, String title) {
        // The one-slot array lets the lambda hand back what it found. The title is also checked
        // because the same tag and id 0 are reused, so a single push is later replaced by its
        // group.
        Notification[] n = new Notification[1];
        TestApp.waitFor("the notification " + title, () -> (n[0] = shadowOf(notifications).getNotification(tag, 0)) != null
                && title.equals(n[0].extras.getString(Notification.EXTRA_TITLE)));
        return n[0];
    }

    /** Waits until the calls the app queued so far (AsyncTask's serial queue) are done and their results handled. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // A no-op task on the serial executor can only finish after every task queued before it.
        // The looper is drained first so pending posts queue their tasks, and again afterwards so
        // their results reach the main thread.
        FutureTask<Void> mark = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(mark);
        TestApp.waitFor("the app's calls", mark::isDone);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests cover the chat screens and the background ChatJob against the Store that
 * TestApp.servers() hands out. Other users act through send(), which makes a real HTTPS PUT to the
 * chat server, while the app's side is driven through its screens. member() gives each user five
 * referred users, since chatAsksForFiveReferralsFirst shows that four leave the chat behind a
 * dialog. openChats signs in, launches the app, starts the chat screen and waits until the user's
 * seen time is set, which the tests treat as the socket log-in; messages sent after that reach the
 * open screens live. Screens are closed after every test.
 */
package net.norderio.androidapps.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.post.FullPostActionsTest;
import net.norderio.androidapps.server.Servers;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.services.ChatJob;
import net.norderio.androidapps.ui.activities.ChatActivity;
import net.norderio.androidapps.ui.activities.InviteFriendsActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.custom_views.ChatIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Chat, the background chat job: the app's user talks with another user of the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Reassigned by servers() before each test; chatOf and member read it.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    @After
    public void closeScreens() {
        // Runs after each test so screens left open do not carry into the next one.
        TestApp.closeScreens();
    }

    @Test
    public void chatListShowsUnreadCountsAndTheBadgeAndGetsNewChats() throws Exception {
        Store.User me = member("ana72"), bob = member("bob72"), carl = member("carl72");
        // Bob sends two messages in this one chat, but the badge shows "1", and the list row below
        // shows 2 unread for the chat.
        String chat = store.addChat(null, me, bob).id;
        send(bob, chat, "hello");
        send(bob, chat, "are you there?");
        TestApp.signIn(me);
        Activity main = TestApp.launch();
        // The chat icon is found by type, searching the whole window's view tree.
        ChatIcon icon = find(main.getWindow().getDecorView(), ChatIcon.class);
        TestApp.waitFor("the badge", () -> icon.findViewById(R.id.badge).isShown());
        assertEquals("1", ((TextView) icon.findViewById(R.id.badge)).getText().toString());

        icon.performClick();
        ChatActivity chats = (ChatActivity) TestApp.next();
        RecyclerView list = chats.findViewById(R.id.list_conversations);
        TestApp.waitFor("the chat list", () -> list.getChildCount() == 1);
        // A row reads nick, last message, an HH:MM time and the unread count, one per line; the
        // "?" is escaped for the regex.
        assertTrue(TestApp.texts(list).matches("bob72\nare you there\\?\n\\d\\d:\\d\\d\n2\n"));

        // Carl's chat must be sent only after the socket has logged in, or the list could not
        // receive it live.
        TestApp.waitFor("the socket log-in", () -> me.seen > 0);
        send(carl, store.addChat(null, carl, me).id, "hi from carl");
        TestApp.waitFor("the new chat", () -> list.getChildCount() == 2);
        // The newest chat comes first in the list.
        assertTrue(TestApp.texts(list).startsWith("carl72\nhi from carl\n"));
    }

    @Test
    public void chatAsksForFiveReferralsFirst() {
        Store.User me = store.addUser("ana73", "ana73@mail.example", "secret1");
        // Four referred users are one short of the five the chat asks for.
        for (int i = 0; i < 4; i++) store.addUser(null, null, null).referrer = "ana73";
        ChatActivity chats = openChats(me, null);
        Dialog gate = TestApp.dialog();
        assertTrue(TestApp.texts(gate.getWindow().getDecorView()).startsWith(chats.getString(R.string.chat_min_referrals)));
        // button2 is the dialog's negative button, which here leads to the invite screen.
        gate.findViewById(android.R.id.button2).performClick();
        TestApp.waitFor("the invite screen", () -> !gate.isShowing());
        assertEquals(InviteFriendsActivity.class.getName(), shadowOf(chats).getNextStartedActivity().getComponent().getClassName());

        // Marks the referral lookup as failing, so the gate cannot decide and shows the generic
        // server error instead.
        store.down.add("user/getreferals");
        chats = openChats(me, null);
        assertTrue(TestApp.texts(TestApp.dialog().getWindow().getDecorView()).startsWith(chats.getString(R.string.error_500)));
        // Cleared so the failing endpoint does not outlast this check.
        store.down.clear();
    }

    @Test
    public void conversationOpensFromTheListAndMessagesGoBothWaysOverTheSocket() throws Exception {
        Store.User me = member("ana74"), bob = member("bob74");
        Store.Chat chat = store.addChat(null, me, bob);
        send(bob, chat.id, "hello");
        // 3 × 24 × 3600 × 1000 = 259,200,000 ms is three days; the extra 1000 ms keeps bob just
        // past three whole days, so the toolbar says 3 days.
        bob.seen = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 1000;
        ChatActivity chats = openChats(me, null);
        // One chat in the list; row 0 opens it.
        open(chats, 1, 0);
        RecyclerView messages = chats.findViewById(R.id.list_msgs);
        TestApp.waitFor("the messages", () -> messages.getChildCount() == 1);
        assertEquals("bob74", text(chats, R.id.toolbar_text));
        assertEquals(chats.getString(R.string.chat_last_connection, chats.getString(R.string.chat_last_connection2, 3)), text(chats, R.id.toolbar_last_connection));
        assertTrue(TestApp.texts(messages).startsWith("hello\n"));
        // Opening the conversation clears its unread entries in the store.
        assertTrue(chat.unread.isEmpty());

        ((EditText) chats.findViewById(R.id.answer_edittext)).setText(" hi bob ");
        chats.findViewById(R.id.send_button).performClick();
        // The sent message is not added locally at once; it appears when the socket delivers it
        // back.
        TestApp.waitFor("my message back over the socket", () -> messages.getChildCount() == 2);
        assertEquals(me.id, chat.messages.get(1).getInt("by"));
        assertTrue(TestApp.texts(messages.getChildAt(1)).startsWith("hi bob\n"));
        send(bob, chat.id, "fine, thanks");
        send(bob, chat.id, "and you?");
        TestApp.waitFor("bob's answers", () -> messages.getChildCount() == 4);
        // Two messages in a row from bob share one time, shown only under the later one.
        assertFalse("one time for bob's two messages in a row", messages.getChildAt(2).findViewById(R.id.timestamp).isShown());
        assertTrue(messages.getChildAt(3).findViewById(R.id.timestamp).isShown());
        TestApp.waitFor("the answer marked opened", () -> !chat.unread.containsKey(me.id));
        // After bob's new messages the last-connection text turns to today.
        assertEquals(chats.getString(R.string.chat_last_connection, chats.getString(R.string.generic_today)), text(chats, R.id.toolbar_last_connection));
    }

    @Test
    public void conversationsStartFromAProfileOrFromTheFollowedUsers() {
        Store.User me = member("ana75"), bob = member("bob75"), carl = member("carl75");
        // Carl is followed and bob is not, so only carl appears in the new-conversation list.
        me.following.add(carl.id);
        TestApp.signIn(me);
        TestApp.launch();
        // The profile screen takes the nick as an extra named "nick".
        UserActivity profile = TestApp.start(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("nick", "bob75"));
        TestApp.waitFor("the chat button", () -> profile.findViewById(R.id.chat_button) != null && profile.findViewById(R.id.chat_button).isShown());
        profile.findViewById(R.id.chat_button).performClick();
        ChatActivity chats = (ChatActivity) TestApp.next();
        TestApp.waitFor("the chat with bob", () -> "bob75".equals(text(chats, R.id.toolbar_text)));
        // The chat button created a chat that has both users as members.
        assertNotNull(chatOf(me, bob));

        chats.onBackPressed();
        // The followed-users lookup fails, so the new-conversation button brings up an error
        // dialog, which button1 closes.
        store.down.add("user/following");
        chats.findViewById(R.id.new_conversation_button).performClick();
        TestApp.dialog().findViewById(android.R.id.button1).performClick();
        store.down.clear();
        // Back again before retrying, now with the endpoint working.
        chats.onBackPressed();
        chats.findViewById(R.id.new_conversation_button).performClick();
        RecyclerView users = chats.findViewById(R.id.list_users);
        TestApp.waitFor("the followed users", () -> users.getChildCount() == 2);
        // Carl is the only followed user, so he is the only nick listed.
        assertEquals("@carl75\n", TestApp.texts(users));
        users.getChildAt(0).performClick();
        TestApp.waitFor("the chat with carl", () -> "carl75".equals(text(chats, R.id.toolbar_text)));
        assertNotNull(chatOf(me, carl));
    }

    @Test
    public void conversationsAreDeletedFromTheListOrFromTheChat() throws Exception {
        Store.User me = member("ana78"), bob = member("bob78"), carl = member("carl78");
        Store.Chat withBob = store.addChat(null, me, bob), withCarl = store.addChat(null, me, carl);
        send(bob, withBob.id, "one");
        send(carl, withCarl.id, "two");
        ChatActivity chats = openChats(me, null);
        RecyclerView list = chats.findViewById(R.id.list_conversations);
        TestApp.waitFor("the chat list", () -> list.getChildCount() == 2);
        // Row 1 is bob's chat and row 0 carl's, whose message was sent later.
        assertTrue(TestApp.texts(list.getChildAt(1)).startsWith("bob78\n"));
        // A long press on the row's name asks whether to delete the chat.
        FullPostActionsTest.longPress(list.getChildAt(1), R.id.name);
        Dialog question = TestApp.dialog();
        TestApp.run(300);
        // While the question shows, the list must stay visible behind it.
        assertTrue("the list stays behind the question", list.isShown());
        question.findViewById(android.R.id.button1).performClick();
        TestApp.waitFor("bob's chat gone", () -> list.getChildCount() == 1);
        // Confirming deletes the chat from the store as well as from the list.
        assertFalse(store.chats.containsKey(withBob.id));

        list.getChildAt(0).performClick();
        TestApp.waitFor("the chat with carl", () -> "carl78".equals(text(chats, R.id.toolbar_text)));
        // The menu's delete action asks for confirmation too; button1 confirms it.
        shadowOf(chats).clickMenuItem(R.id.delete_action);
        TestApp.dialog().findViewById(android.R.id.button1).performClick();
        // With no chats left, the empty-list view appears.
        TestApp.waitFor("the empty list", () -> chats.findViewById(R.id.no_conversations) != null && chats.findViewById(R.id.no_conversations).isShown());
        assertFalse(store.chats.containsKey(withCarl.id));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreUploadedAndComeBackAsImageMessages() throws Exception {
        Store.User me = member("ana77"), bob = member("bob77");
        Store.Chat chat = store.addChat(null, me, bob);
        // The intent's "id" extra opens this chat directly instead of the list.
        ChatActivity chats = openChats(me, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", chat.id));
        TestApp.waitFor("the chat with bob", () -> "bob77".equals(text(chats, R.id.toolbar_text)));
        TestApp.pickPicture(chats, chats.findViewById(R.id.send_photo_button), Color.BLUE);
        RecyclerView messages = chats.findViewById(R.id.list_msgs);
        // The photo appears only when the socket brings its message back.
        TestApp.waitFor("the photo back over the socket", () -> messages.getChildCount() == 1);
        assertTrue(messages.getChildAt(0).findViewById(R.id.image).isShown());
        String sent = chat.messages.get(0).getString("msg");
        // An image message reads "[" + Store.FILES + "fN.jpg;400;300]", with 400 × 300 as the
        // size.
        assertTrue(sent, sent.matches("\\[" + Store.FILES + "(f\\d+\\.jpg);400;300]"));
        // The file name is cut out of the message to look up the uploaded bytes.
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(store.files.get(sent.replaceAll(".*/(f\\d+\\.jpg).*", "$1"))));
        // (200, 150) is the centre of the 400 × 300 photo and must still be mostly blue after
        // upload.
        assertTrue(new Color(photo.getRGB(200, 150)).getBlue() > 200);
    }

    @Test
    public void contactsAreBlockedFromTheChatAndUnblockedOnReopening() throws Exception {
        Store.User me = member("ana79"), bob = member("bob79");
        send(bob, store.addChat(null, me, bob).id, "hey");
        ChatActivity chats = openChats(me, null);
        open(chats, 1, 0);
        TestApp.waitFor("the chat with bob", () -> "bob79".equals(text(chats, R.id.toolbar_text)));
        shadowOf(chats).clickMenuItem(R.id.block_action);
        Dialog blocked = TestApp.dialog();
        // Blocking shows a confirmation and records bob in my blocked list at once.
        assertTrue(TestApp.texts(blocked.getWindow().getDecorView()).startsWith(chats.getString(R.string.block_complete)));
        assertTrue(me.blocked.contains(bob.id));
        blocked.findViewById(android.R.id.button1).performClick();

        open(chats, 1, 0);
        Dialog unblock = TestApp.dialog();
        assertTrue(TestApp.texts(unblock.getWindow().getDecorView()).startsWith("You blocked @bob79. Unblock?"));
        unblock.findViewById(android.R.id.button1).performClick();
        // Confirming unblocks bob and opens the chat with its answer field.
        TestApp.waitFor("the chat open again", () -> "bob79".equals(text(chats, R.id.toolbar_text)) && chats.findViewById(R.id.answer_layout).isShown());
        assertFalse(me.blocked.contains(bob.id));

        // Now bob blocks me; the store is changed directly, so the next open sees it.
        bob.blocked.add(me.id);
        chats.onBackPressed();
        open(chats, 1, 0);
        TestApp.waitFor("the blocked chat", () -> chats.findViewById(R.id.blocked_layout).isShown());
        assertEquals(chats.getString(R.string.chat_blocked), text(chats, R.id.blocked_text));
        // When the other user has blocked me, the chat shows the blocked text in place of the
        // answer field.
        assertFalse(chats.findViewById(R.id.answer_layout).isShown());
    }

    @Test
    public void photosZoomAndTheMenuGoesToTheContactsProfile() throws Exception {
        Store.User me = member("ana80"), bob = member("bob80");
        // An image message's last message shows in the list as the chat_image text.
        send(bob, store.addChat(null, me, bob).id, "[" + Store.FILES + "post.png;400;300]");
        ChatActivity chats = openChats(me, null);
        RecyclerView list = chats.findViewById(R.id.list_conversations);
        TestApp.waitFor("the chat list", () -> list.getChildCount() == 1);
        assertTrue(TestApp.texts(list).startsWith("bob80\n" + chats.getString(R.string.chat_image) + "\n"));
        open(chats, 1, 0);
        RecyclerView messages = chats.findViewById(R.id.list_msgs);
        TestApp.waitFor("the photo", () -> messages.getChildCount() == 1);
        messages.getChildAt(0).findViewById(R.id.image).performClick();
        // Tapping a photo shows it zoomed over the messages.
        assertTrue(chats.findViewById(R.id.zoomed_image_layout).isShown());
        // Back closes the zoom first and leaves the conversation open.
        chats.onBackPressed();
        TestApp.waitFor("the zoom closed", () -> !chats.findViewById(R.id.zoomed_image_layout).isShown());
        assertTrue(messages.isShown());

        shadowOf(chats).clickMenuItem(R.id.go_to_profile_action);
        Intent profile = shadowOf(chats).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is started for the contact's nick.
        assertEquals("bob80", profile.getStringExtra("nick"));
    }

    @Test
    public void chatJobPingsThenNotifiesEachPendingConversation() throws Exception {
        Store.User me = member("ana9"), bob = member("bob9"), carl = member("carl9"), dan = member("dan9");
        Store.Chat withBob = store.addChat(null, me, bob), withCarl = store.addChat(null, me, carl), withDan = store.addChat(null, me, dan);
        send(bob, withBob.id, "news");
        send(carl, withCarl.id, "[" + Store.FILES + "post.png;400;300]");
        // Dan's chat ends with my own message, so it has nothing pending and must get no
        // notification.
        send(me, withDan.id, "seen already");
        TestApp.signIn(me);
        ChatJob.scheduleChatJob();
        assertEquals(Job.Result.SUCCESS, runChatJob());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted asynchronously; bob's and carl's chats give exactly two.
        TestApp.waitFor("the notifications", () -> shadowOf(notifications).getAllNotifications().size() == 2);
        // Each notification uses the chat id as its tag and 0 as its id.
        Notification news = shadowOf(notifications).getNotification(withBob.id, 0);
        assertEquals("New message from bob9", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("news", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An image message is notified as "Picture", not as its raw text.
        assertEquals("Picture", shadowOf(notifications).getNotification(withCarl.id, 0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(notifications).getNotification(withDan.id, 0));
        assertTrue(me.seen > 0);
        // After a successful run the job is still scheduled under its tag.
        assertFalse(JobManager.instance().getAllJobRequestsForTag("chat_service_tag").isEmpty());

        me.token = "revoked";
        ChatJob.scheduleChatJob(); // as the app's next start does
        // Its result is not checked; what matters is that the job ends up unscheduled with the
        // revoked token.
        runChatJob();
        assertTrue(JobManager.instance().getAllJobRequestsForTag("chat_service_tag").isEmpty());
    }

    /** Runs the scheduled chat job as the platform's job service does, off the main thread. */
    private static Job.Result runChatJob() throws Exception {
        // Takes the first request under the job's tag; the iterator throws if none is scheduled.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("chat_service_tag").iterator().next();
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("ChatTest"), request.getJobId());
        // The job runs on its own thread, off the main thread, so the main looper stays free for
        // the work that TestApp.waitFor runs meanwhile.
        FutureTask<Job.Result> run = new FutureTask<>(() -> common.executeJobRequest(common.getPendingRequest(true, true), null));
        new Thread(run).start();
        TestApp.waitFor("the chat job", run::isDone);
        // get() returns the job's result or rethrows what the job threw, wrapped in
        // ExecutionException.
        return run.get();
    }

    /** Opens the chat screen after the app's start, once its socket has logged in. */
    private static ChatActivity openChats(Store.User me, Intent intent) {
        TestApp.signIn(me);
        Activity main = TestApp.launch();
        // Without an intent the chat screen opens on its conversation list.
        ChatActivity chats = TestApp.start(ChatActivity.class, intent != null ? intent : new Intent(main, ChatActivity.class));
        // A positive seen time for the user marks the socket log-in, after which live messages can
        // reach the screen.
        TestApp.waitFor("the socket log-in", () -> me.seen > 0);
        return chats;
    }

    /** Waits for the conversation list to show its n chats, then opens the one at row. */
    private static void open(ChatActivity chats, int n, int row) {
        // Waits until the list exists, is visible and shows exactly n chats, so a click does not
        // land on a stale or half-filled list.
        TestApp.waitFor("the chat list", () -> list(chats) != null && list(chats).isShown() && list(chats).getChildCount() == n);
        list(chats).getChildAt(row).performClick();
    }

    private static RecyclerView list(Activity chats) {
        return chats.findViewById(R.id.list_conversations);
    }

    private static Store.Chat chatOf(Store.User a, Store.User b) {
        // Returns the first chat with both users among its members, or null if none.
        for (Store.Chat c : store.chats.values()) if (c.members.contains(a.id) && c.members.contains(b.id)) return c;
        return null;
    }

    private static String text(Activity screen, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A user of the stand-ins who has invited the five friends the chat asks for. */
    private static Store.User member(String nick) {
        Store.User u = store.addUser(nick, nick + "@mail.example", "secret1");
        // Five referred users with no nick, mail or password meet the chat's referral minimum.
        for (int i = 0; i < 5; i++) store.addUser(null, null, null).referrer = nick;
        return u;
    }

    /** What another user does: sends a message through the chat HTTP stand-in, as their app does. */
    private static void send(Store.User from, String chat, String text) throws Exception {
        // URLEncoder turns spaces into "+" and "?" into "%3F", so "are you there?" is sent as
        // "are+you+there%3F"; token and chat id go in unencoded.
        URL url = new URL("https://chat.api.example:" + Servers.CHAT_PORT + "/chat/new_message?token=" + from.token + "&chat_id=" + chat
                + "&msg=" + URLEncoder.encode(text, "UTF-8"));
        HttpsURLConnection put = (HttpsURLConnection) url.openConnection();
        put.setRequestMethod("PUT");
        // Reading the response code sends the request; anything but 200 fails the test.
        assertEquals(200, put.getResponseCode());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in pre-order: the view itself is checked before its children, and the
        // first match wins.
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof test in the loop condition makes a plain view run no iterations, so the
        // search returns null there.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}

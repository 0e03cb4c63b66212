/*
 * Drives the timeline as a signed-in or signed-out user and checks each tap against both the
 * screen and the in-memory server state in Store. Every test gets a fresh Store from
 * TestApp.servers(), seeds users and posts, signs someone in, and launches the main screen. Rows
 * are then located by their title text and acted on. Results are awaited with TestApp.waitFor,
 * since requests answer asynchronously. The static helpers at the bottom (row, message, sheet,
 * resume, loginDialog, click, doubleTap, text) are shared with other test classes, so changing
 * their behaviour affects those tests too.
 */
package net.norderio.androidapps.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Collections;

import javax.imageio.ImageIO;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.util.MediaFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Acting on posts in the timeline: like, vote, share, follow, save, and the login gates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ListActionsTest {
    /**
     * Reassigned before every test, so state seeded by one test never leaks into the next.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    @Test
    public void likeAndUnlikeFromTheList() throws Exception {
        Store.User author = store.addUser("painter", "painter@mail.example", "secret1");
        Store.User fan = store.addUser("fan", "fan@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Sunset", "Over the sea", "post.png");
        TestApp.signIn(fan);
        Activity main = TestApp.launch();
        // The double tap is sent to the image frame, not the like control, so this checks the
        // gesture path to a like.
        doubleTap(row(main, "Sunset").findViewById(R.id.image_frame_layout));
        TestApp.waitFor("the like", () -> text(row(main, "Sunset"), R.id.likes).equals("1"));
        assertTrue(post.likers.contains(fan.id));
        assertEquals("0", text(row(main, "Sunset"), R.id.comments));
        // A second double tap must not toggle the like off: after letting 500 ms of work run, the
        // fan is still among the likers.
        doubleTap(row(main, "Sunset").findViewById(R.id.image_frame_layout));
        TestApp.run(500);
        assertTrue(post.likers.contains(fan.id));
        // Only the explicit like control removes the like, which brings the counter back to "0"
        // and empties the likers set.
        row(main, "Sunset").findViewById(R.id.likes_layout).performClick();
        TestApp.waitFor("the unlike", () -> text(row(main, "Sunset"), R.id.likes).equals("0"));
        assertTrue(post.likers.isEmpty());
    }

    @Test
    public void voteShowsTheResultsAndAChangeIsConfirmed() throws Exception {
        Store.User author = store.addUser("chooser", "chooser@mail.example", "secret1");
        Store.User voter = store.addUser("voter", "voter@mail.example", "secret1");
        Store.Post post = store.addPost(author, 2, "Red or blue", "Pick one", "post.png", "avatar.png");
        TestApp.signIn(voter);
        Activity main = TestApp.launch();
        // Tapping an option's header casts the vote. With a single voter the option shows "100%
        // (1)", and the server records the option's index, 0 for choiceA.
        row(main, "Red or blue").findViewById(R.id.choiceA).findViewById(R.id.header).performClick();
        TestApp.waitFor("the results", () -> result(main, R.id.choiceA).equals("100% (1)"));
        assertEquals(Integer.valueOf(0), post.votes.get(voter.id));
        assertEquals("0% (0)", result(main, R.id.choiceB));

        // Changing a cast vote first asks for confirmation, and message() accepts it. Only after
        // that does the vote move to index 1, with choiceA dropping to "0% (0)".
        row(main, "Red or blue").findViewById(R.id.choiceB).findViewById(R.id.header).performClick();
        assertEquals(main.getString(R.string.choice_change_vote), message());
        TestApp.waitFor("the new results", () -> result(main, R.id.choiceB).equals("100% (1)"));
        assertEquals(Integer.valueOf(1), post.votes.get(voter.id));
        assertEquals("0% (0)", result(main, R.id.choiceA));
    }

    /**
     * Reads the percentage label inside one option of the "Red or blue" poll row.
     */
    private static String result(Activity main, int choice) {
        return text(row(main, "Red or blue").findViewById(choice), R.id.result_percent);
    }

    @Test
    public void followTheAuthorFromTheRow() throws Exception {
        Store.User author = store.addUser("climber", "climber@mail.example", "secret1");
        Store.User reader = store.addUser("reader", "reader@mail.example", "secret1");
        store.addPost(author, 1, "Summit", "At the top", "post.png");
        TestApp.signIn(reader);
        Activity main = TestApp.launch();
        TextView follow = row(main, "Summit").findViewById(R.id.follow_button);
        assertEquals(main.getString(R.string.generic_follow), follow.getText().toString());
        follow.performClick();
        TestApp.waitFor("the follow", () -> text(row(main, "Summit"), R.id.follow_button).equals(main.getString(R.string.generic_following2)));
        assertTrue(reader.following.contains(author.id));
        // After the label switches to the "following" text, the follow button fades away until it
        // is no longer shown.
        TestApp.waitFor("the label to fade out", () -> !row(main, "Summit").findViewById(R.id.follow_button).isShown());
    }

    @Test
    public void saveIntoAFolderOrTheRoot() throws Exception {
        Store.User author = store.addUser("cook", "cook@mail.example", "secret1");
        Store.User saver = store.addUser("saver", "saver@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Pancakes", "Recipe", "post.png");
        // The folder id returned here is the key under which the server files the saved post.
        int folder = saver.addFolder("Recipes");
        TestApp.signIn(saver);
        Activity main = TestApp.launch();
        row(main, "Pancakes").findViewById(R.id.save_button).performClick();
        Dialog dialog = TestApp.dialog();
        TestApp.waitFor("the folders", () -> TestApp.texts(dialog.getWindow().getDecorView()).contains("Recipes"));
        // Picking the folder name in the dialog saves into that folder. The dialog then confirms
        // on the main screen and closes itself.
        assertTrue(click(dialog.getWindow().getDecorView(), "Recipes"));
        TestApp.waitFor("the save", () -> saver.saved.getOrDefault(folder, Collections.emptySet()).contains(post.id));
        TestApp.waitFor("the confirmation", () -> TestApp.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.saved_posts_success)));
        TestApp.waitFor("the dialog to close", () -> !dialog.isShowing());

        row(main, "Pancakes").findViewById(R.id.save_button).performClick();
        Dialog again = TestApp.dialog();
        TestApp.waitFor("the folders", () -> TestApp.texts(again.getWindow().getDecorView()).contains("Recipes"));
        // The dialog's own save button, without a folder chosen, files the post under key 0.
        again.findViewById(R.id.save_button).performClick();
        TestApp.waitFor("the save at the root", () -> saver.saved.getOrDefault(0, Collections.emptySet()).contains(post.id));
    }

    @Test
    public void shareSheetTargets() throws Exception {
        Store.User author = store.addUser("traveller", "traveller@mail.example", "secret1");
        Store.User sharer = store.addUser("sharer", "sharer@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Lisbon", "Trams", "post.png");
        // Marks four share targets as installed. The WhatsApp package is left out, so its target
        // must show as unavailable.
        for (String app : new String[] {"com.twitter.android", "com.instagram.android", "com.pinterest", "com.facebook.orca"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        TestApp.signIn(sharer);
        Activity main = TestApp.launch();

        View sheet = sheet(main, "Lisbon");
        // A missing app is shown dimmed to 0.2 alpha, and its target has no click listener at all.
        assertEquals(0.2f, sheet.findViewById(R.id.share_whatsapp_image).getAlpha(), 0.01f);
        assertFalse(sheet.findViewById(R.id.share_whatsapp).hasOnClickListeners());
        // The Facebook and Messenger targets are tapped and the screen resumed. The share counter
        // must stay absent, so these two targets never report a share here.
        sheet.findViewById(R.id.share_facebook).performClick();
        resume(main);
        sheet(main, "Lisbon").findViewById(R.id.share_messenger).performClick();
        resume(main);
        assertEquals(null, sharer.counts.get("share"));

        // The Twitter target opens a view whose data holds the URL-encoded post link. The share is
        // counted only after the user returns, which resume simulates.
        sheet(main, "Lisbon").findViewById(R.id.share_twitter).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains(Uri.encode("https://api.example/post/" + post.id)));
        resume(main);
        TestApp.waitFor("the share", () -> Integer.valueOf(1).equals(sharer.counts.get("share")));

        // The Instagram target runs in the background before firing a chooser, hence the wait. The
        // wrapped send intent targets that package and streams the temporary picked file through
        // the FileProvider.
        sheet(main, "Lisbon").findViewById(R.id.share_instagram).performClick();
        Intent[] chooser = new Intent[1];
        TestApp.waitFor("the Instagram share", () -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(FileProvider.getUriForFile(main, main.getString(R.string.app_file_provider_authority), MediaFiles.getTempPickedFile()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The image written for this share is 640 pixels wide.
        assertEquals(640, ImageIO.read(MediaFiles.getTempPickedFile()).getWidth());
        resume(main);
        TestApp.waitFor("the second share", () -> Integer.valueOf(2).equals(sharer.counts.get("share")));

        // The Pinterest target carries, in its data, a media parameter that points at the server's
        // rendering of this post.
        sheet(main, "Lisbon").findViewById(R.id.share_pinterest).performClick();
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getDataString().contains("media=https://api.example:443/templating/instagram?post_id=" + post.id));
        resume(main);
        TestApp.waitFor("the third share", () -> Integer.valueOf(3).equals(sharer.counts.get("share")));

        // Copying the link puts the plain post address on the clipboard. Unlike the app targets,
        // it leaves the share count at 3.
        sheet(main, "Lisbon").findViewById(R.id.share_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://api.example/post/" + post.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        resume(main);
        TestApp.run(500);
        assertEquals(Integer.valueOf(3), sharer.counts.get("share"));
    }

    @Test
    public void actionsOnAPostDeletedMeanwhileShowTheError() throws Exception {
        Store.User author = store.addUser("ghost", "ghost@mail.example", "secret1");
        Store.User seeker = store.addUser("seeker", "seeker@mail.example", "secret1");
        Store.Post photo = store.addPost(author, 1, "Gone photo", "Soon deleted", "post.png");
        Store.Post poll = store.addPost(author, 2, "Gone poll", "Soon deleted", "post.png", "avatar.png");
        TestApp.signIn(seeker);
        Activity main = TestApp.launch();
        // Waiting for the poll row makes sure both posts are on screen before the server forgets
        // them, so the taps below hit posts that no longer exist.
        row(main, "Gone poll");
        store.posts.remove(photo.id);
        store.posts.remove(poll.id);

        // A failed like shows the generic error and puts the row back to its unliked state, with
        // the like icon shown and the count at "0".
        row(main, "Gone photo").findViewById(R.id.likes_layout).performClick();
        assertEquals(main.getString(R.string.error_generic), message());
        assertTrue(row(main, "Gone photo").findViewById(R.id.like_button_image).isShown());
        assertEquals("0", text(row(main, "Gone photo"), R.id.likes));

        // A failed vote shows the post-deleted message instead, and the option's result bar stays
        // hidden.
        row(main, "Gone poll").findViewById(R.id.choiceA).findViewById(R.id.header).performClick();
        assertEquals(main.getString(R.string.error_post_deleted), message());
        assertFalse(row(main, "Gone poll").findViewById(R.id.choiceA).findViewById(R.id.result_layout).isShown());

        // Saving to the root fails with the server's own message, and nothing is saved.
        row(main, "Gone photo").findViewById(R.id.save_button).performClick();
        Dialog dialog = TestApp.dialog();
        dialog.findViewById(R.id.save_button).performClick();
        assertEquals("This post no longer exists", message());
        assertTrue(seeker.saved.isEmpty());
    }

    /** The message of the alert on top, which is then answered with its positive button. */
    static String message() {
        // The alert counts as up only once its positive button (android.R.id.button1) exists and
        // is shown.
        TestApp.waitFor("an alert", () -> TestApp.dialog().findViewById(android.R.id.button1) != null && TestApp.dialog().findViewById(android.R.id.button1).isShown());
        Dialog dialog = TestApp.dialog();
        // Only the first line of all the dialog's texts is kept, which is taken as the alert's
        // message.
        String text = TestApp.texts(dialog.getWindow().getDecorView()).split("\\n")[0];
        dialog.findViewById(android.R.id.button1).performClick();
        // Lets the dismissal and anything it queues run before the caller goes on.
        TestApp.run(0);
        return text;
    }

    /** The share sheet of the post's row, once it shows. */
    private static View sheet(Activity main, String title) {
        row(main, title).findViewById(R.id.share_button).performClick();
        // The root view of the view holding share_link is the sheet, whichever dialog it lives in.
        return TestApp.dialog().findViewById(R.id.share_link).getRootView();
    }

    /** The user comes back to the screen from another app. */
    public static void resume(Activity a) {
        // Pausing and then resuming runs the screen's onResume logic, which the share tests rely
        // on to count a completed share.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        TestApp.run(0);
    }

    @Test
    public void loggedOutActionsOpenTheLoginDialog() throws Exception {
        Store.User author = store.addUser("guide", "guide@mail.example", "secret1");
        store.addPost(author, 2, "Left or right", "Choose", "post.png", "avatar.png");
        store.addPost(author, 1, "Harbour", "Boats", "post.png");
        // No user is signed in. The preference is set before launch, so startup skips creating a
        // profile and the timeline opens directly.
        RuntimeEnvironment.getApplication().getSharedPreferences("install", Context.MODE_PRIVATE).edit().putBoolean("omitCreateProfile", true).apply();
        FragmentActivity main = (FragmentActivity) TestApp.launch();
        // Like, follow and save on a photo row, then a vote on the poll row, must each open the
        // login dialog. None of them may change anything, as the likes count stays "0".
        int[] buttons = {R.id.likes_layout, R.id.follow_button, R.id.save_button};
        for (int button : buttons) {
            row(main, "Harbour").findViewById(button).performClick();
            loginDialog(main);
        }
        row(main, "Left or right").findViewById(R.id.choiceA).findViewById(R.id.header).performClick();
        loginDialog(main);
        assertEquals("0", text(row(main, "Harbour"), R.id.likes));
    }

    /** The login dialog shows, and no e-mail is being written; then it is closed. */
    static void loginDialog(FragmentActivity a) {
        TestApp.run(0);
        // The dialog is looked up by its fragment tag. If it never opened, the lookup returns null
        // and the next line fails.
        DialogFragment login = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("login_dialog");
        assertTrue(login.getDialog().isShowing());
        assertTrue(login.getDialog().findViewById(R.id.login_button).isShown());
        // Whatever was started must not be a mail-compose (SENDTO) intent. Nothing started at all
        // is also accepted.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertTrue(started == null || !Intent.ACTION_SENDTO.equals(started.getAction()));
        // Dismissing it lets the next tap open a fresh dialog with the same tag.
        login.dismiss();
        TestApp.run(0);
    }

    /** Clicks the view under root that shows this text. */
    static boolean click(View root, String text) {
        // A matching TextView returns its own click result. If that is false, the parent's loop
        // goes on to later siblings.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** The row of the list on screen that shows the post of that title. */
    static View row(Activity a, String title) {
        return row(a, R.id.title, title);
    }

    /** The row of a list on screen whose view of that id shows that text. */
    static View row(Activity a, int id, String text) {
        // A one-element array lets the lambda hand the found row back, since it cannot assign a
        // local. waitFor keeps polling until find returns a row.
        View[] found = new View[1];
        TestApp.waitFor(text, () -> (found[0] = find(a.getWindow().getDecorView(), id, text)) != null);
        return found[0];
    }

    private static View find(View v, int id, String text) {
        // Only a RecyclerView that is shown is searched for rows. A hidden list is still descended
        // into below, so a visible list nested inside it can be found.
        if (v instanceof RecyclerView && v.isShown())
            for (int i = 0; i < ((RecyclerView) v).getChildCount(); i++) {
                View row = ((RecyclerView) v).getChildAt(i), t = row.findViewById(id);
                if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) return row;
            }
        // Depth-first over every child, so the first match in view order wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = find(((ViewGroup) v).getChildAt(i), id, text);
                if (row != null) return row;
            }
        return null;
    }

    /** Two taps in quick succession, as a finger makes them. */
    static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        // Each pair is {offset in ms, action}. The downs are at 0 and 140 ms, and the ups at 40
        // and 180 ms.
        int[][] events = {{0, MotionEvent.ACTION_DOWN}, {40, MotionEvent.ACTION_UP}, {140, MotionEvent.ACTION_DOWN}, {180, MotionEvent.ACTION_UP}};
        // Each tap's down time is the start of that tap, t for the first pair and t+140 for the
        // second. All events land at (5, 5) with no meta state.
        for (int[] e : events) v.dispatchTouchEvent(MotionEvent.obtain(e[0] < 140 ? t : t + 140, t + e[0], e[1], 5, 5, 0));
    }

    /**
     * Throws if the view is missing or is not a TextView, which makes a wrong id fail loudly.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

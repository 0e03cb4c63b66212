/*
 * Drives FullPostActivity in Robolectric against a fresh Store, checking each action on screen and
 * in the Store's records. open() signs a user in or marks the install as skipping the profile,
 * launches MainActivity and taps the post's row. The timeline is kept in the main field so back()
 * can later hand it the full screen's result. Row lookups and the message and login-dialog helpers
 * come from ListActionsTest; longPress and tap build raw touch events, and report fills in the
 * report dialog. The class-wide 2000dp height gives room for the post and its comments.
 */
package net.norderio.androidapps.post;

import static net.norderio.androidapps.post.ListActionsTest.row;
import static net.norderio.androidapps.post.ListActionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.EditPostActivity;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.SearchActivity;
import net.norderio.androidapps.ui.activities.UserActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * Acting on a post opened in full: like, comment with a photo, mentions, reply,
 * like a comment, likers, delete or report a comment, report, edit, delete,
 * share, save and download as PDF from the final buttons, related video, link taps, and the login gates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FullPostActionsTest {
    /**
     * Static so the lambdas can reach it; replaced by TestApp.servers() before each test.
     */
    private static Store store;
    /**
     * Set by open() and used by back() and by tests that check the timeline after the full screen
     * closes.
     */
    private MainActivity main;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    /** Opens the post from the timeline, as the user taps its row, with that user signed in (or none). */
    private FullPostActivity open(Store.User user, String title) {
        // Without a user, the install preference omitCreateProfile is written as true before the
        // launch, so the logged-out run starts with that flag set.
        if (user != null) TestApp.signIn(user);
        else RuntimeEnvironment.getApplication().getSharedPreferences("install", Context.MODE_PRIVATE).edit().putBoolean("omitCreateProfile", true).apply();
        main = (MainActivity) TestApp.launch();
        // The timeline must already show the post, or row() cannot find it to tap.
        row(main, title).performClick();
        FullPostActivity full = (FullPostActivity) TestApp.next();
        // Looks the title up again on the new screen, so the post's row is there before the test
        // acts on it.
        row(full, title);
        return full;
    }

    /** Hands the closed screen's result back to the timeline, as Android does. */
    private void back(Activity full) {
        full.finish();
        // The finished screen's result code and intent go straight to the timeline's
        // onActivityResult, then run(0) lets it carry out any work this posts.
        main.onActivityResult(7669, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        TestApp.run(0);
    }

    @Test
    public void likeByDoubleTapAndHeart() throws Exception {
        Store.User author = store.addUser("baker", "baker@mail.example", "secret1");
        Store.User fan = store.addUser("taster", "taster@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Bread", "Fresh", "post.png");
        // A comment is added so the test can check the comments count stays 1 while the like
        // changes.
        store.addComment(post, author, "Out of the oven", 0);
        FullPostActivity full = open(fan, "Bread");
        assertEquals("1", text(row(full, "Bread"), R.id.comments));
        // A double tap on the image likes the post, the way the heart does below.
        ListActionsTest.doubleTap(row(full, "Bread").findViewById(R.id.image_frame_layout));
        TestApp.waitFor("the like", () -> text(row(full, "Bread"), R.id.likes).equals("1"));
        assertTrue(post.likers.contains(fan.id));
        assertEquals("1", text(row(full, "Bread"), R.id.comments));
        // The heart toggles: a tap on a liked post takes the like back, a second tap restores it.
        row(full, "Bread").findViewById(R.id.likes_layout).performClick();
        TestApp.waitFor("the unlike", () -> text(row(full, "Bread"), R.id.likes).equals("0"));
        assertFalse(post.likers.contains(fan.id));
        row(full, "Bread").findViewById(R.id.likes_layout).performClick();
        TestApp.waitFor("the like again", () -> text(row(full, "Bread"), R.id.likes).equals("1"));
        back(full);
        // The timeline row shows the like made on the full screen once the result has been handed
        // back.
        assertEquals("1", text(row(main, "Bread"), R.id.likes));
    }

    @Test
    public void commentWithAMentionAndAPhoto() throws Exception {
        Store.User author = store.addUser("gardener", "gardener@mail.example", "secret1");
        Store.User writer = store.addUser("visitor", "visitor@mail.example", "secret1");
        // Two nicks sharing the prefix zoef, so the suggestions for the partial mention must offer
        // both.
        store.addUser("zoefriend", "zoefriend@mail.example", "secret1");
        store.addUser("zoefan", "zoefan@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Garden", "Roses", "post.png");
        FullPostActivity full = open(writer, "Garden");
        EditText answer = full.findViewById(R.id.answer_edittext);
        answer.setText("Look @zoef");
        row(full, R.id.text, "@zoefan");
        // Picking a suggestion replaces the partial @zoef with the full nick plus a space and
        // hides the suggestion list.
        row(full, R.id.text, "@zoefriend").performClick();
        assertEquals("Look @zoefriend ", answer.getText().toString());
        assertFalse(full.findViewById(R.id.comment_suggestions).isShown());
        // Attaches a red picture to the comment; the store later records its width as 400.
        TestApp.pickPicture(full, full.findViewById(R.id.photo_comments), Color.RED);
        answer.append("with these");
        // With the comment endpoint down the send fails with the 500 message and the typed text is
        // kept, so the retry sends the same text and picture.
        store.down.add("content/comment");
        full.findViewById(R.id.send_button).performClick();
        assertEquals(full.getString(R.string.error_500), ListActionsTest.message());
        assertEquals("Look @zoefriend with these", answer.getText().toString());
        store.down.clear();
        full.findViewById(R.id.send_button).performClick();
        View row = row(full, R.id.content, "Look @zoefriend with these");
        Store.Comment comment = post.comments.get(0);
        assertEquals("Look @zoefriend with these", comment.text);
        // The photo reached the store with the comment, 400 wide.
        assertEquals(400, comment.image.getInt("width"));
        assertTrue(row.findViewById(R.id.comment_photo).isShown());
        // A successful send clears the box, and the post's comment count goes up to 1.
        assertEquals("", answer.getText().toString());
        assertEquals("1", text(row(full, "Garden"), R.id.comments));
    }

    @Test
    public void replyToAComment() throws Exception {
        Store.User author = store.addUser("potter", "potter@mail.example", "secret1");
        Store.User replier = store.addUser("collector", "collector@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Vase", "Blue", "post.png");
        Store.Comment first = store.addComment(post, author, "Made by hand", 0);
        FullPostActivity full = open(replier, "Vase");
        EditText answer = full.findViewById(R.id.answer_edittext);

        // The answer button makes the comment's author the reply target shown above the box.
        row(full, R.id.content, "Made by hand").findViewById(R.id.answer_button).performClick();
        assertEquals("potter", ((TextView) full.findViewById(R.id.answer_to_user)).getText().toString());
        answer.setText("Never mind");
        // Cancelling asks for confirmation, then hides the reply bar and clears the typed text.
        full.findViewById(R.id.answer_to_cancel_button).performClick();
        assertEquals(full.getString(R.string.comment_cancel_confirm), ListActionsTest.message());
        assertFalse(full.findViewById(R.id.answer_to_layout).isShown());
        assertEquals("", answer.getText().toString());
        // with the reply cancelled, the next comment is a comment on the post, not an answer
        answer.setText("Lovely colour");
        // The keyboard's send action sends the comment just as the send button does.
        answer.onEditorAction(EditorInfo.IME_ACTION_SEND);
        row(full, R.id.content, "Lovely colour");
        // Parent 0 marks a top-level comment, the same value addComment was given for the first
        // one.
        assertEquals(0, post.comments.get(1).parent);

        row(full, R.id.content, "Made by hand").findViewById(R.id.answer_button).performClick();
        assertTrue(full.findViewById(R.id.answer_to_layout).isShown());
        answer.setText("How long did it take?");
        answer.onEditorAction(EditorInfo.IME_ACTION_SEND);
        row(full, R.id.content, "How long did it take?");
        // The reply stores the first comment's id as its parent, and the reply bar is hidden after
        // sending.
        assertEquals(first.id, post.comments.get(2).parent);
        assertFalse(full.findViewById(R.id.answer_to_layout).isShown());
    }

    @Test
    public void likeACommentAndSeeWhoLiked() throws Exception {
        Store.User author = store.addUser("singer", "singer@mail.example", "secret1");
        Store.User liker = store.addUser("listener", "listener@mail.example", "secret1");
        Store.User other = store.addUser("hummer", "hummer@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Song", "La", "post.png");
        // hummer already likes both the post and the comment, so each likers list has a known
        // member before the test.
        post.likers.add(other.id);
        Store.Comment comment = store.addComment(post, author, "La la la", 0);
        comment.likers.add(other.id);
        FullPostActivity full = open(liker, "Song");
        assertEquals(full.getString(R.string.comment_likes, 1), text(row(full, R.id.content, "La la la"), R.id.likes));
        // a second tap while the like is on its way changes nothing
        row(full, R.id.content, "La la la").findViewById(R.id.like_button).performClick();
        row(full, R.id.content, "La la la").findViewById(R.id.like_button).performClick();
        // The count goes from 1 to 2, not 3, showing the second tap was ignored.
        TestApp.waitFor("the comment's like", () -> text(row(full, R.id.content, "La la la"), R.id.likes).equals(full.getString(R.string.comment_likes, 2)));
        assertTrue(comment.likers.contains(liker.id));
        assertTrue(row(full, R.id.content, "La la la").findViewById(R.id.like_button_image).isShown());
        // No loading view is left in the row once the like has been recorded.
        assertNull(row(full, R.id.content, "La la la").findViewById(R.id.loading));

        // A tap on the comment's like count opens the likers list with both names.
        row(full, R.id.content, "La la la").findViewById(R.id.likes).performClick();
        View likers = full.findViewById(R.id.likes_list);
        TestApp.waitFor("the comment's likers", () -> likers.isShown() && TestApp.texts(likers).contains("hummer") && TestApp.texts(likers).contains("listener"));
        // Back closes the likers list rather than the screen.
        full.onBackPressed();
        TestApp.waitFor("the likers to close", () -> !likers.isShown());

        full.findViewById(R.id.likers).performClick();
        // The post's likers show hummer but not listener, who only liked the comment.
        TestApp.waitFor("the post's likers", () -> likers.isShown() && TestApp.texts(likers).contains("hummer") && !TestApp.texts(likers).contains("listener"));
    }

    @Test
    public void deleteYourCommentOrReportAnother() throws Exception {
        Store.User author = store.addUser("director", "director@mail.example", "secret1");
        Store.User viewer = store.addUser("viewer", "viewer@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Film", "Premiere", "post.png");
        store.addComment(post, viewer, "My thoughts", 0);
        Store.Comment theirs = store.addComment(post, author, "Thanks all", 0);
        FullPostActivity full = open(viewer, "Film");

        // A long press on the date of your own comment leads to the delete confirmation.
        longPress(row(full, R.id.content, "My thoughts"), R.id.date);
        assertEquals(full.getString(R.string.comment_delete_confirm), ListActionsTest.message());
        TestApp.waitFor("the deleted comment to go", () -> !TestApp.texts(full.findViewById(R.id.comments_content)).contains("My thoughts"));
        // Only the author's comment is left in the store, and the screen shows the delete-complete
        // text.
        assertEquals(1, post.comments.size());
        assertTrue(TestApp.texts(full.getWindow().getDecorView()).contains(full.getString(R.string.comment_delete_complete)));

        // The same long press on someone else's comment asks first to report it, then shows the
        // report dialog.
        longPress(row(full, R.id.content, "Thanks all"), R.id.date);
        assertEquals(full.getString(R.string.comment_report_confirm1), ListActionsTest.message());
        // Spinner position 1 is stored as reason 2; the post report below shows position 2 stored
        // as reason 3.
        assertEquals(full.getString(R.string.comment_report_confirm2), report(1));
        TestApp.waitFor("the report", () -> TestApp.texts(full.getWindow().getDecorView()).contains(full.getString(R.string.comment_report_complete)));
        JSONObject report = store.reports.get(store.reports.size() - 1);
        assertEquals(theirs.id, report.getInt("comment_id"));
        assertEquals(2, report.getInt("reason"));
    }

    @Test
    public void copyTheLinkAndReportAPostButNotYourOwn() throws Exception {
        Store.User author = store.addUser("poster", "poster@mail.example", "secret1");
        Store.User reporter = store.addUser("reporter", "reporter@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Spam", "Buy now", "post.png");
        FullPostActivity full = open(reporter, "Spam");
        // The share-link item copies a link to the clipboard made from the API host and the post
        // id.
        shadowOf(full).clickMenuItem(R.id.share_link_action);
        ClipboardManager clipboard = (ClipboardManager) full.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://api.example/post/" + post.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A reader who is not the author sees report but neither edit nor delete; the author sees
        // the reverse in editYourPost.
        assertTrue(shadowOf(full).getOptionsMenu().findItem(R.id.report_post_action).isVisible());
        assertFalse(shadowOf(full).getOptionsMenu().findItem(R.id.edit_post_action).isVisible());
        assertFalse(shadowOf(full).getOptionsMenu().findItem(R.id.delete_post_action).isVisible());
        shadowOf(full).clickMenuItem(R.id.report_post_action);
        // Spinner position 2 is stored as reason 3.
        assertEquals(full.getString(R.string.report_post_confirm), report(2));
        TestApp.waitFor("the report", () -> TestApp.texts(full.getWindow().getDecorView()).contains(full.getString(R.string.report_post_complete)));
        JSONObject report = store.reports.get(store.reports.size() - 1);
        assertEquals(post.id, report.getInt("post_id"));
        assertEquals(3, report.getInt("reason"));
    }

    @Test
    public void editYourPost() throws Exception {
        Store.User author = store.addUser("editor", "editor@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Draft", "First words", "post.png");
        FullPostActivity full = open(author, "Draft");
        assertFalse(shadowOf(full).getOptionsMenu().findItem(R.id.report_post_action).isVisible());
        assertTrue(shadowOf(full).getOptionsMenu().findItem(R.id.edit_post_action).isVisible());
        shadowOf(full).clickMenuItem(R.id.edit_post_action);
        // The edit screen is started for a result; the test starts it by hand from that same
        // intent.
        Intent started = shadowOf(full).getNextStartedActivityForResult().intent;
        EditPostActivity edit = TestApp.start(EditPostActivity.class, started);
        EditText title = edit.findViewById(R.id.edit_title);
        assertEquals("Draft", title.getText().toString());
        // An empty title shows an error on the field and the store keeps the old title.
        title.setText("");
        edit.findViewById(R.id.save_button).performClick();
        TestApp.waitFor("the title's error", () -> title.getError() != null);
        assertEquals("Draft", post.title);

        title.setText("Final");
        ((EditText) edit.findViewById(R.id.edit_description)).setText("Last words");
        edit.findViewById(R.id.save_button).performClick();
        TestApp.waitFor("the edit to close", edit::isFinishing);
        assertEquals("Final", post.title);
        assertEquals("Last words", post.content);
        // Passes the edit screen's result back under the intent that started it, after which the
        // full screen shows the new title.
        shadowOf(full).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        row(full, "Final");
    }

    @Test
    public void deleteYourPostAndTheListDropsIt() throws Exception {
        Store.User author = store.addUser("cleaner", "cleaner@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Mistake", "Oops", "post.png");
        FullPostActivity full = open(author, "Mistake");
        // Deleting asks for confirmation, then closes the screen once the store has dropped the
        // post.
        shadowOf(full).clickMenuItem(R.id.delete_post_action);
        assertEquals(full.getString(R.string.post_delete_confirm), ListActionsTest.message());
        TestApp.waitFor("the screen to close", full::isFinishing);
        assertFalse(store.posts.containsKey(post.id));
        back(full);
        TestApp.waitFor("the snackbar", () -> TestApp.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.post_delete_complete)));
        // The list must lack Mistake yet still contain an @, so an empty or unloaded list cannot
        // pass the wait.
        TestApp.waitFor("the list without it", () -> !TestApp.texts(main.findViewById(R.id.list)).contains("Mistake") && TestApp.texts(main.findViewById(R.id.list)).contains("@"));
    }

    @Test
    public void finalButtonsSaveShareAndDownloadAsPdf() throws Exception {
        Store.User author = store.addUser("teacher", "teacher@mail.example", "secret1");
        Store.User student = store.addUser("student", "student@mail.example", "secret1");
        // Type 3 post whose content is HTML, with one step, marked downloadable for the PDF
        // button.
        Store.Post post = store.addPost(author, 3, "Knots", "<p>Tie a <b>knot</b></p>", "post.png");
        post.steps.add(new JSONObject().put("title", "Loop").put("description", "Make a loop"));
        post.downloadable = true;
        FullPostActivity full = open(student, "Knots");
        // The final buttons are located through the download button's label.
        View buttons = row(full, R.id.download_final_button, "Download");
        buttons.findViewById(R.id.share_final_button).performClick();
        assertNotNull(TestApp.dialog().findViewById(R.id.share_instagram));
        TestApp.dialog().dismiss();
        buttons.findViewById(R.id.save_final_button).performClick();
        TestApp.dialog().findViewById(R.id.save_button).performClick();
        // Waits for the post id in the student's saved set under key 0, using an empty set until
        // that key exists.
        TestApp.waitFor("the save", () -> student.saved.getOrDefault(0, Collections.emptySet()).contains(post.id));
        buttons.findViewById(R.id.download_final_button).performClick();
        assertEquals(full.getString(R.string.download_begin), ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) full.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request reaches the DownloadManager.
        TestApp.waitFor("the download", () -> shadowOf(manager).getRequestCount() == 1);
        String url;
        try (Cursor c = manager.query(new DownloadManager.Query())) {
            c.moveToFirst();
            // The query returns the request's row; its URI is the file the app prepared and its
            // title the post's title.
            url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
            assertEquals("Knots", c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)));
        }
        // The URI minus the Store.FILES prefix is the file's key; ISO-8859-1 turns each byte into
        // one char so the PDF bytes can be searched as text.
        String pdf = new String(store.files.get(url.substring(Store.FILES.length())), StandardCharsets.ISO_8859_1);
        // The HTML tags are dropped: the content becomes the PDF string (Tie a knot), next to
        // (Knots) for the title.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Knots)") && pdf.contains("(Tie a knot)"));
    }

    @Test
    public void relatedVideoAtTheEnd() throws Exception {
        Store.User author = store.addUser("filmer", "filmer@mail.example", "secret1");
        // Both posts are type 4 by the same author; the second clip, added first, is the one
        // offered as related.
        Store.Post next = store.addPost(author, 4, "Second clip", "More", "post.png");
        next.video = Store.FILES + "second.mp4";
        Store.Post post = store.addPost(author, 4, "First clip", "Watch", "post.png");
        post.video = Store.FILES + "first.mp4";
        // A duration of 1500 ms is registered for the first video so it reaches its end.
        ShadowMediaMetadataRetriever.addMetadata(post.video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        FullPostActivity full = open(store.addUser("watcher", "watcher@mail.example", "secret1"), "First clip");
        View video = row(full, "First clip").findViewById(R.id.video);
        TestApp.waitFor("the end of the video", () -> video.findViewById(R.id.end_layout).isShown());
        TestApp.waitFor("the related video", () -> video.findViewById(R.id.related_button).isShown());
        assertEquals("Second clip", text(video, R.id.related_name));
        video.findViewById(R.id.related_button).performClick();
        // The related button starts the next clip's full screen under postId.
        assertEquals(next.id, shadowOf(full).getNextStartedActivity().getIntExtra("postId", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hashtagMentionAndLinkTaps() throws Exception {
        Store.User author = store.addUser("linker", "linker@mail.example", "secret1");
        Store.User reader = store.addUser("clicker", "clicker@mail.example", "secret1");
        Store.Post post = store.addPost(author, 1, "Links", "#beach at dawn", "post.png");
        store.addComment(post, reader, "@linker nice", 0);
        store.addComment(post, author, "@clicker thanks", 0);
        store.addComment(post, author, "more at https://example.org/beach today #sea", 0);
        FullPostActivity full = open(reader, "Links");
        // A hashtag opens the search screen with the tag as query.
        tap(row(full, "Links").findViewById(R.id.content), "#beach");
        Intent started = shadowOf(full).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("#beach", started.getStringExtra("query"));
        tap(row(full, R.id.content, "@linker nice").findViewById(R.id.content), "@linker");
        started = shadowOf(full).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("linker", started.getStringExtra("nick"));
        // A mention of yourself opens MainActivity on tab 4 instead of a profile.
        tap(row(full, R.id.content, "@clicker thanks").findViewById(R.id.content), "@clicker");
        started = shadowOf(full).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("tab", 0));
        // a link ends at a space: the words after it are plain text, or a link of their own
        TextView links = row(full, R.id.content, "more at https://example.org/beach today #sea").findViewById(R.id.content);
        tap(links, "today");
        // A tap on plain text after the link starts nothing.
        assertNull(shadowOf(full).getNextStartedActivity());
        tap(links, "https");
        started = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/beach", started.getDataString());
        tap(links, "#sea");
        assertEquals("#sea", shadowOf(full).getNextStartedActivity().getStringExtra("query"));
    }

    @Test
    public void loggedOutActionsOpenTheLoginDialog() throws Exception {
        Store.User author = store.addUser("host", "host@mail.example", "secret1");
        Store.Post post = store.addPost(author, 3, "Party", "Tonight", "post.png");
        post.steps.add(new JSONObject().put("description", "Come in"));
        store.addComment(post, author, "Bring snacks", 0);
        // Opened with nobody signed in, so every action below must show the login dialog.
        FullPostActivity full = open(null, "Party");
        // The post's own login button, found by its label.
        row(full, R.id.login_button, "Log in").findViewById(R.id.login_button).performClick();
        ListActionsTest.loginDialog(full);
        full.findViewById(R.id.answer_edittext).performClick();
        ListActionsTest.loginDialog(full);
        full.findViewById(R.id.photo_comments).performClick();
        ListActionsTest.loginDialog(full);
        row(full, R.id.content, "Bring snacks").findViewById(R.id.answer_button).performClick();
        ListActionsTest.loginDialog(full);
        row(full, R.id.content, "Bring snacks").findViewById(R.id.like_button).performClick();
        ListActionsTest.loginDialog(full);
        shadowOf(full).clickMenuItem(R.id.report_post_action);
        ListActionsTest.loginDialog(full);
        // The like attempted while logged out recorded nothing.
        assertTrue(post.comments.get(0).likers.isEmpty());
    }

    /** A finger held on the row, over its view of that id, until it counts as a long press. */
    public static void longPress(View row, int id) {
        int[] from = new int[2], to = new int[2];
        row.getLocationInWindow(from);
        row.findViewById(id).getLocationInWindow(to);
        // Coordinates are relative to the row and 2 px inside the target view's top-left corner; a
        // row at (0,100) and a date at (40,130) give (42,32).
        float x = to[0] - from[0] + 2, y = to[1] - from[1] + 2;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 800 ms passes the platform's default 500 ms long-press timeout, so the down
        // counts as a long press before the up.
        TestApp.run(800);
        // The up keeps the down time t, so both events form one gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap on the text where that word begins (the native graphics mode measures the text as a device does). */
    private static void tap(TextView t, String word) {
        // Uses the first occurrence of word, so a word appearing twice is always tapped at its
        // first place.
        int at = t.getText().toString().indexOf(word), line = t.getLayout().getLineForOffset(at);
        // Adds the total padding to turn layout coordinates into view coordinates, plus 1 px to
        // land inside the word's first character.
        float x = t.getTotalPaddingLeft() + t.getLayout().getPrimaryHorizontal(at) + 1, y = t.getTotalPaddingTop() + t.getLayout().getLineTop(line) + 1;
        long now = SystemClock.uptimeMillis();
        t.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down, short enough to count as a tap rather than a long press.
        t.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Picks the reason at that position in the report dialog and sends it; returns the dialog's question. */
    private static String report(int reason) {
        Dialog dialog = TestApp.dialog();
        // The reason spinner may appear after the dialog does, so the code waits for it before
        // reading.
        TestApp.waitFor("the reasons", () -> dialog.findViewById(R.id.spinner) != null);
        String question = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(reason);
        dialog.findViewById(R.id.buttonAccept).performClick();
        return question;
    }
}

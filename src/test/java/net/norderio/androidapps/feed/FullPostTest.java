/*
 * Opens a post's full view from the timeline or by id, and checks its header, counts, comments,
 * replies, likers and related posts under Robolectric. Posts, comments and likes are set up in a
 * shared Store; FullPostActivity reads the postId extra, and its comments_content list shows the
 * post, then its comments, then related posts of the same category. Comments and related posts
 * come in pages as the list is scrolled to its bottom. Store.down makes those requests fail, so
 * each error dialog can be dismissed and the failed page asked for again. A post removed from the
 * store ends in a dialog that finishes the screen.
 */
package net.norderio.androidapps.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.FullPostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Open a post from a list, more comments then related posts. */
@RunWith(RobolectricTestRunner.class)
public class FullPostTest {
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    @Test
    public void openAPostFromTheTimeline() throws Exception {
        Store.User author = store.addUser("fp_author", "fp_author@mail.example", "secret1");
        Store.User fan = store.addUser("fp_fan", "fp_fan@mail.example", "secret1");
        // Category 2 shows as "Travel". The post has one like, a comment from fan and the author's
        // reply to it (a parent of 0 is top level).
        Store.Post post = store.addPost(author, 1, "Open me", "The body of the post", "post.png");
        post.category = 2;
        post.likers.add(fan.id);
        Store.Comment comment = store.addComment(post, fan, "Nice trip", 0);
        store.addComment(post, author, "Thanks a lot", comment.id);
        // Same category, so it shows as a related post at the end of the full view.
        store.addPost(fan, 1, "Another trip", "", "post.png").category = 2;
        TestApp.signIn(store.addUser("fp_reader", "fp_reader@mail.example", "secret1"));
        Activity main = TestApp.launch();
        RecyclerView list = main.findViewById(R.id.list);
        TestApp.waitFor("the timeline", () -> list.getAdapter().getItemCount() > 0);
        // Tapping the row opens the full view with the post's id in "postId".
        Lists.holder(list, "Open me").itemView.performClick();
        Activity full = TestApp.next();
        assertEquals(post.id, full.getIntent().getIntExtra("postId", 0));
        RecyclerView content = full.findViewById(R.id.comments_content);
        TestApp.waitFor("the post", () -> content.getAdapter() != null);
        String shown = Lists.rows(content);
        assertEquals(full.getString(R.string.post_published_by, "fp_author"), ((TextView) full.findViewById(R.id.toolbar_text)).getText().toString());
        // Pins the order: author, category, title, body, 1 like, 2 comments counting the reply,
        // the comment and its reply, then the related post.
        assertTrue(shown, shown.matches("(?s)@fp_author\n.*Travel\nOpen me\nThe body of the post\n1\nlikes\n2\ncomments\n.*@fp_fan\n.*Nice trip\n.*@fp_author\n.*Thanks a lot\n.*Another trip\n"));
        Lists.row(content, 2);
        // One liker gives the likers view one child.
        assertEquals(1, ((ViewGroup) content.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.likers)).getChildCount());

        // Gone from the store, so opening it shows error_post_deleted with OK, and OK finishes the
        // screen.
        store.posts.remove(post.id);
        Activity gone = TestApp.start(FullPostActivity.class, new Intent(main, FullPostActivity.class).putExtra("postId", post.id));
        AlertDialog deleted = (AlertDialog) TestApp.dialog();
        assertEquals(main.getString(R.string.error_post_deleted) + "\nOK\n", TestApp.texts(deleted.getWindow().getDecorView()));
        deleted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(0);
        assertTrue(gone.isFinishing());
    }

    @Test
    public void moreCommentsThenRelatedPosts() throws Exception {
        Store.User author = store.addUser("mc_author", "mc_author@mail.example", "secret1");
        Store.Post oldest = store.addPost(author, 1, "Related 1", "", "post.png");
        oldest.category = 4;
        // Five category 4 posts, "Related 1" the oldest, all older than "Much talk".
        for (int i = 2; i <= 5; i++) store.addPost(author, 1, "Related " + i, "", "post.png").category = 4;
        Store.Post post = store.addPost(author, 1, "Much talk", "", "post.png");
        post.category = 4;
        // 25 comments, so the first page shows only 10.
        for (int i = 1; i <= 25; i++) store.addComment(post, author, "Comment " + i, 0);
        TestApp.signIn(store.addUser("mc_reader", "mc_reader@mail.example", "secret1"));
        Activity main = TestApp.launch();
        Activity full = TestApp.start(FullPostActivity.class, new Intent(main, FullPostActivity.class).putExtra("postId", post.id));
        RecyclerView content = full.findViewById(R.id.comments_content);
        TestApp.waitFor("the post", () -> content.getAdapter() != null);
        String shown = Lists.rows(content);
        // The first page ends with "Comment 10", followed by the three newest related posts.
        assertTrue(shown, shown.contains("Comment 10\n") && !shown.contains("Comment 11\n") && shown.matches("(?s).*Related 5\nRelated 4\nRelated 3\n"));

        // a failed page is asked for again on the next scroll, for comments and for related posts
        store.down.add("content/getcomments");
        store.down.add("content/getrelateds");
        // Both requests fail, so the scroll shows an error dialog.
        scrollDown(content);
        AlertDialog error = (AlertDialog) TestApp.dialog();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        store.down.remove("content/getcomments");
        // Comments work again; scrolling loads comments 11 to 25, then the still failing related
        // posts show a new dialog.
        TestApp.waitFor("the other comments, then no related posts", () -> {
            scrollDown(content);
            return ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing();
        });
        ((AlertDialog) TestApp.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        store.down.remove("content/getrelateds");
        TestApp.waitFor("the next related posts", () -> {
            scrollDown(content);
            // With related posts back, the next page adds "Related 2" and "Related 1" after the
            // first three.
            return Lists.rows(content).matches("(?s).*Comment 10\n.*Comment 11\n.*Comment 25\n.*Related 3\nRelated 2\nRelated 1\n.*");
        });
        Lists.tap(content, "Related 1");
        // Tapping a related post opens its own full view.
        assertEquals(oldest.id, TestApp.next().getIntent().getIntExtra("postId", 0));
    }

    /** A swipe up from the bottom of the list, after a small one back. */
    private static void scrollDown(RecyclerView list) {
        // A scrollBy at the bottom moves nothing, so stepping back 10 first makes each call a real
        // scroll that can ask for the next page.
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        TestApp.run(0);
    }
}

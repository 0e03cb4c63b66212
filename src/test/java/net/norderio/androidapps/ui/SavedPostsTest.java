/*
 * These Robolectric tests cover SavedPostsActivity. Each test builds a user's folders and saved
 * posts in the Store, signs in, opens the screen, and drives its list by row name. The shows
 * helper waits until the visible row names, joined by ", ", match exactly. The tap helper clicks a
 * view inside the row with a given name, and the ok helper reads the top dialog and confirms it.
 * After each action, the tests check both the rows on screen and the user's folders and saved maps
 * in the store. At the root, the list is expected to begin with a "New folder" row, followed by
 * folders and then the posts saved in folder 0.
 */
package net.norderio.androidapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.StringJoiner;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.SavedPostsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Browse saved posts and folders, manage folders and saved posts. */
@RunWith(RobolectricTestRunner.class)
public class SavedPostsTest {
    /**
     * Reassigned by servers() before every test.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    @Test
    public void browseFromTheDrawerIntoAFolderAndBack() throws Exception {
        Store.User user = store.addUser("browser", "browser@mail.example", "secret1");
        Store.Post loose = store.addPost(user, 1, "Loose post", "At the root", "post.png");
        Store.Post kept = store.addPost(user, 1, "Kept post", "In a folder", "post.png");
        // addFolder returns the new folder's id, which save takes. Folder 0, used for the loose
        // post, is the root list.
        int recipes = user.addFolder("Recipes");
        user.save(0, loose.id);
        user.save(recipes, kept.id);
        TestApp.signIn(user);
        Activity main = TestApp.launch();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_saved_posts).isVisible());
        drawer.performIdentifierAction(R.id.nav_saved_posts, 0);
        SavedPostsActivity saved = (SavedPostsActivity) TestApp.next();
        // Kept post sits inside Recipes, so the root shows only the "New folder" row, the folder
        // and the loose post.
        shows(saved, "New folder, Recipes, Loose post");

        // Opening a folder stays in the same activity. The rows are replaced, the title becomes
        // the folder name, and the edit action becomes visible.
        tap(saved, "Recipes", R.id.name);
        shows(saved, "Kept post");
        assertEquals("Recipes", title(saved));
        assertTrue(edit(saved));
        tap(saved, "Kept post", R.id.name);
        // Tapping a post's name must start an activity with the post's id in the postId extra.
        assertEquals(kept.id, shadowOf(saved).getNextStartedActivity().getIntExtra("postId", 0));

        // The first back press leaves the folder for the root list without finishing. Only the
        // second back press finishes the activity.
        saved.onBackPressed();
        shows(saved, "New folder, Recipes, Loose post");
        assertEquals(saved.getString(R.string.saved_posts_title), title(saved));
        assertFalse(edit(saved));
        saved.onBackPressed();
        assertTrue(saved.isFinishing());
    }

    @Test
    public void createMoveRemoveDeleteAndRename() throws Exception {
        Store.User user = store.addUser("sorter", "sorter@mail.example", "secret1");
        Store.Post first = store.addPost(user, 1, "First saved", "One", "post.png");
        Store.Post second = store.addPost(user, 1, "Second saved", "Two", "post.png");
        int old = user.addFolder("Old stuff");
        user.save(0, first.id);
        user.save(0, second.id);
        TestApp.signIn(user);
        TestApp.launch();
        SavedPostsActivity saved = TestApp.start(SavedPostsActivity.class, null);
        shows(saved, "New folder, Old stuff, First saved, Second saved");

        // The "New folder" row opens a dialog whose edit field takes the name. The ok helper then
        // confirms it.
        tap(saved, "New folder", R.id.name);
        ((EditText) TestApp.dialog().findViewById(R.id.edit)).setText("Trips");
        ok();
        shows(saved, "New folder, Old stuff, Trips, First saved, Second saved");
        // old is only a starting value. The loop replaces it with the id the store gave to the
        // folder named Trips.
        int trips = old;
        for (int folder : user.folders.keySet()) if (user.folders.get(folder).equals("Trips")) trips = folder;

        // The move button shows move_layout. Tapping a folder row then moves the post there, and
        // the layout hides again.
        tap(saved, "First saved", R.id.move_button);
        assertTrue(saved.findViewById(R.id.move_layout).isShown());
        tap(saved, "Trips", R.id.name);
        shows(saved, "New folder, Old stuff, Trips, Second saved");
        assertFalse(saved.findViewById(R.id.move_layout).isShown());
        // After the move, Trips must hold exactly the first post.
        assertEquals(Collections.singleton(first.id), user.saved.get(trips));

        // Removing a post asks for confirmation first. Once confirmed, the root folder (0) is left
        // empty.
        tap(saved, "Second saved", R.id.del_button);
        assertEquals(saved.getString(R.string.saved_posts_remove_post_confirm), ok());
        shows(saved, "New folder, Old stuff, Trips");
        assertTrue(user.saved.get(0).isEmpty());

        // Deleting a folder also asks for confirmation, and the folder's id disappears from the
        // store. Trips, which holds the moved post, stays.
        tap(saved, "Old stuff", R.id.del_button);
        assertEquals(saved.getString(R.string.saved_posts_remove_folder_confirm), ok());
        shows(saved, "New folder, Trips");
        assertFalse(user.folders.containsKey(old));

        tap(saved, "Trips", R.id.name);
        shows(saved, "First saved");
        // Renaming goes through the toolbar's edit action. Its dialog opens with the folder's
        // current name already filled in.
        saved.onOptionsItemSelected(new RoboMenuItem(R.id.saved_posts_edit_action));
        EditText name = TestApp.dialog().findViewById(R.id.edit);
        assertEquals("Trips", name.getText().toString());
        // A name containing &, + and % must come back unchanged, both in the toolbar title and in
        // the store. The title changes only later, hence waitFor.
        name.setText("Tapas & Wine +1 100%");
        ok();
        TestApp.waitFor("the new name", () -> title(saved).equals("Tapas & Wine +1 100%"));
        assertEquals("Tapas & Wine +1 100%", user.folders.get(trips));
    }

    @Test
    public void loginGateMoveRefusalsAndMoveHere() throws Exception {
        TestApp.launch();
        // Without anyone signed in, the activity finishes as soon as it starts.
        assertTrue(TestApp.start(SavedPostsActivity.class, null).isFinishing());

        Store.User user = store.addUser("mover", "mover@mail.example", "secret1");
        Store.Post post = store.addPost(user, 1, "Twice saved", "In two folders", "post.png");
        // The same post is saved in both Alpha and Beta, so both refusals below can be reached.
        int alpha = user.addFolder("Alpha"), beta = user.addFolder("Beta");
        user.save(alpha, post.id);
        user.save(beta, post.id);
        TestApp.signIn(user);
        SavedPostsActivity saved = TestApp.start(SavedPostsActivity.class, null);
        shows(saved, "New folder, Alpha, Beta");
        tap(saved, "Alpha", R.id.name);
        shows(saved, "Twice saved");
        tap(saved, "Twice saved", R.id.move_button);
        // Tapping the move button brings the list back to the root, with the post still in Alpha.
        shows(saved, "New folder, Alpha, Beta");

        // into its own folder: the app refuses; into a folder that holds it too: the server does
        tap(saved, "Alpha", R.id.name);
        assertEquals(saved.getString(R.string.error_move_to_same_folder), ok());
        tap(saved, "Beta", R.id.name);
        assertEquals("The post is already in this folder", ok());
        // Neither refused move changed the store: the post is still in both folders.
        assertTrue(user.saved.get(alpha).contains(post.id) && user.saved.get(beta).contains(post.id));
        // The confirm button moves the post into the folder now shown, which is the root. It
        // leaves Alpha, and the move layout closes.
        saved.findViewById(R.id.confirm_move_button).performClick();
        shows(saved, "New folder, Alpha, Beta, Twice saved");
        assertTrue(user.saved.get(0).contains(post.id) && !user.saved.get(alpha).contains(post.id));
        assertFalse(saved.findViewById(R.id.move_layout).isShown());
    }

    /**
     * True only while a folder is open, as the browsing test shows.
     */
    private static boolean edit(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.saved_posts_edit_action).isVisible();
    }

    /** Waits until the list shows these rows, by name. */
    private static void shows(Activity a, String names) {
        TestApp.waitFor(names, () -> names(a).equals(names));
    }

    /**
     * RecyclerView's children are only the rows currently laid out. A row scrolled out of view
     * would be missing here and in tap.
     */
    private static String names(Activity a) {
        RecyclerView list = a.findViewById(R.id.list);
        StringJoiner out = new StringJoiner(", ");
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
        return out.toString();
    }

    /** Clicks the view of that id in the row of that name. */
    private static void tap(Activity a, String name, int view) {
        RecyclerView list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
                row.findViewById(view).performClick();
                return;
            }
        }
        // The error lists the rows that are shown, so a failing tap says what was on screen.
        throw new AssertionError(name + " is not in " + names(a));
    }

    /**
     * Reads the toolbar_text view, not the Toolbar's own title.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_text)).getText().toString();
    }

    /** The text of the dialog on top, which is then closed with OK. */
    private static String ok() {
        Dialog dialog = TestApp.dialog();
        // Only the first line of the dialog's text is returned, which is the message the tests
        // compare.
        String text = TestApp.texts(dialog.getWindow().getDecorView()).split("\n")[0];
        // android.R.id.button1 is the AlertDialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        TestApp.run(0);
        return text;
    }
}

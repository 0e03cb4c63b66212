/*
 * Robolectric tests that drive post publishing end to end. Each test adds a user to the in-process
 * Store, signs in and opens NewPostActivity from the main screen's floating button menu. It then
 * fills the fields, picks media and submits, and finally checks the Store's posts and files.
 * Activity results are not delivered on their own, so the helpers started, crop and back take the
 * next started intent and feed results back by hand with receiveResult. The static store is
 * replaced by the @Before method before every test, and the static helpers read it, so they work
 * only after that method has run.
 */
package net.norderio.androidapps.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.github.clans.fab.FloatingActionButton;
import com.yalantis.ucrop.UCrop;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.NewPostActivity;
import net.norderio.androidapps.ui.activities.SplashActivity;
import net.norderio.androidapps.ui.activities.VideoTrimmerActivity;
import net.norderio.androidapps.ui.custom_views.CustomEditText;
import net.norderio.androidapps.ui.dialogs.SpinnerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Create a post, share an image into the app, template post, video post, share after publishing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {
    /**
     * Read by the helpers last and picture and by the video test; it holds the Store that
     * TestApp.servers() returned for the current test.
     */
    private static Store store;

    /**
     * Runs before each test: it takes a fresh Store and grants both storage permissions to the
     * application before any screen starts.
     */
    @Before
    public void servers() {
        store = TestApp.servers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void picturePostFromTheMainMenu() throws Exception {
        Store.User user = store.addUser("painter", "painter@mail.example", "secret1");
        TestApp.signIn(user);
        MainActivity main = (MainActivity) TestApp.launch();
        // types() joins the labels of the menu's labelled floating buttons with a newline after
        // each, so this fixes both the four types and their order.
        assertEquals("Photos\nWhich one?\nVideo\nCard\n", types(main));
        NewPostActivity screen = newPost(main, "Photos");
        type(screen, R.id.title, "My red square");
        type(screen, R.id.description, "Painted #today");
        ((Spinner) screen.findViewById(R.id.category)).setSelection(2);
        ViewGroup slots = screen.findViewById(R.id.photos_layout);
        TestApp.pickPicture(screen, slots.getChildAt(0), Color.RED);
        TestApp.pickPicture(screen, slots.getChildAt(1), Color.BLUE);
        // A second pick into slot 1 replaces blue with green. The layout holds three children, but
        // the post below carries two images, red then green.
        TestApp.pickPicture(screen, slots.getChildAt(1), Color.GREEN);
        assertEquals(3, slots.getChildCount());
        screen.findViewById(R.id.submit_button).performClick();
        // waitFor polls until the screen finishes, which the test takes as the sign that the
        // server accepted the post.
        TestApp.waitFor("the post to be published", screen::isFinishing);

        // last keeps the final post of this user in the store's iteration order, so with one post
        // it is the one just made.
        Store.Post post = last(user);
        assertEquals("My red square", post.title);
        assertEquals("Painted #today", post.content);
        // The category spinner was set to position 2 before the pictures were picked, and the
        // server stores that same number.
        assertEquals(2, post.category);
        assertEquals(2, post.images.size());
        // (200,150) is the centre of the 400x300 pictures that pickPicture and image make. near
        // accepts a summed channel difference under 40, so small colour shifts still pass.
        assertTrue(near(Color.RED, picture(post, 0).getRGB(200, 150)));
        assertTrue(near(Color.GREEN, picture(post, 1).getRGB(200, 150)));
        // This result code reaches the main screen only when back() hands it over below.
        assertEquals(345, shadowOf(screen).getResultCode());
        // A successful publish removes the draft's title key and sets the user's hasPublishedPost
        // flag.
        assertFalse(screen.getSharedPreferences("draft", Context.MODE_PRIVATE).contains("title"));
        assertTrue(screen.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("hasPublishedPost", false));
        back(main, screen);
        assertTrue(TestApp.texts(main.getWindow().getDecorView()).contains("Publish a post"));
        RecyclerView list = main.findViewById(R.id.list);
        TestApp.waitFor("the new post in the timeline", () -> TestApp.texts(list).startsWith("@painter"));
        list.getChildAt(0).performClick();
        // The click on the first timeline row starts the full post screen, and TestApp.next
        // returns it.
        Activity full = TestApp.next();
        TestApp.waitFor("the post in full", () -> TestApp.texts(full.findViewById(R.id.comments_content)).contains("My red square\nPainted #today"));
    }

    @Test
    public void sharedImageBecomesAPost() throws Exception {
        Store.User user = store.addUser("sharer", "sharer@mail.example", "secret1");
        TestApp.signIn(user);
        // Builds a share intent, as another app would send it, carrying a file Uri of a blue
        // 400x300 PNG.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image(Color.BLUE)));
        Context app = RuntimeEnvironment.getApplication();
        // Checks that the manifest routes an image share to the splash screen rather than straight
        // to the main screen.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        TestApp.start(SplashActivity.class, share);
        MainActivity main = (MainActivity) TestApp.next();
        // The splash screen forwards to the main screen, which offers the post types in a
        // SpinnerDialog tagged post_photo.
        TestApp.waitFor("the post types", () -> main.getSupportFragmentManager().findFragmentByTag("post_photo") != null);
        SpinnerDialog types = (SpinnerDialog) main.getSupportFragmentManager().findFragmentByTag("post_photo");
        Spinner list = types.getDialog().findViewById(R.id.spinner);
        StringBuilder offered = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) offered.append(list.getItemAtPosition(i)).append('\n');
        assertEquals("Photos\nWhich one?\nVideo\nCard\n", offered.toString());
        // Position 0 is "Photos". Accepting starts NewPostActivity, which starts the uCrop screen
        // for the shared picture, and crop() answers it.
        list.setSelection(0);
        types.getDialog().findViewById(R.id.buttonAccept).performClick();
        NewPostActivity screen = (NewPostActivity) TestApp.next();
        crop(screen);
        type(screen, R.id.title, "Shared");
        type(screen, R.id.description, "From another app");
        ((Spinner) screen.findViewById(R.id.category)).setSelection(1);
        screen.findViewById(R.id.submit_button).performClick();
        TestApp.waitFor("the post to be published", screen::isFinishing);
        assertEquals("Shared", last(user).title);
        // The cropped output is a byte copy of the shared file, so the centre pixel of the upload
        // stays blue.
        assertTrue(near(Color.BLUE, picture(last(user), 0).getRGB(200, 150)));
    }

    @Test
    public void templatePostIsMadeFromTheUploadedPicture() throws Exception {
        Store.User user = store.addUser("designer", "designer@mail.example", "secret1");
        TestApp.signIn(user);
        // The "Card" type first asks for a picture, then a template, then the text fields, shown
        // as separate parts of one screen.
        NewPostActivity screen = newPost((MainActivity) TestApp.launch(), "Card");
        // Until a picture is picked, neither the next button nor the title field is shown.
        assertFalse(screen.findViewById(R.id.part1_next_button).isShown());
        assertFalse(screen.findViewById(R.id.title).isShown());
        TestApp.pickPicture(screen, screen.findViewById(R.id.add_photo), Color.GREEN);
        screen.findViewById(R.id.part1_next_button).performClick();
        TableLayout designs = screen.findViewById(R.id.templates_table);
        // Two template rows are expected; the click below takes the second cell of the first row.
        TestApp.waitFor("the designs", () -> designs.getChildCount() == 2);
        ((TableRow) designs.getChildAt(0)).getChildAt(1).performClick();
        TestApp.waitFor("the chosen design", () -> screen.findViewById(R.id.part3).isShown());
        // Submitting without a title puts the error text inside part3 and sends nothing, so last
        // stays null.
        screen.findViewById(R.id.submit_button).performClick();
        assertTrue(TestApp.texts(screen.findViewById(R.id.part3)).contains(screen.getString(R.string.error_title_required)));
        assertNull(last(user));
        type(screen, R.id.title, "Party");
        type(screen, R.id.description, "Saturday at eight");
        screen.findViewById(R.id.submit_button).performClick();
        TestApp.waitFor("the post to be published", screen::isFinishing);

        Store.Post post = last(user);
        assertEquals("Party", post.title);
        BufferedImage card = picture(post, 0);
        // The corner pixel at (5,5) matches a fixed colour while the centre matches the picked
        // green, so the upload is the template image holding the photo.
        assertTrue(near(new Color(0x1976D2), card.getRGB(5, 5)));
        assertTrue(near(Color.GREEN, card.getRGB(card.getWidth() / 2, card.getHeight() / 2)));
    }

    @Test
    public void videoPostIsTrimmedThenUploaded() throws Exception {
        Store.User user = store.addUser("filmmaker", "filmmaker@mail.example", "secret1");
        TestApp.signIn(user);
        MainActivity main = (MainActivity) TestApp.launch();
        NewPostActivity screen = newPost(main, "Video");
        type(screen, R.id.title, "My film");
        type(screen, R.id.description, "Twelve seconds");
        ((Spinner) screen.findViewById(R.id.category)).setSelection(4);
        // center_button opens a source dialog, and clickText picks its "Gallery" entry, which
        // starts a picker intent.
        screen.findViewById(R.id.center_button).performClick();
        clickText(TestApp.dialog().getWindow().getDecorView(), "Gallery");
        // 300000 random bytes from seed 7, the same on every run. They are not a playable video,
        // so only a byte-for-byte copy can pass the checks below.
        byte[] film = new byte[300000];
        new Random(7).nextBytes(film);
        File source = File.createTempFile("film", ".mp4");
        Files.write(source.toPath(), film);
        // gallery() also records a 12000 ms duration for the copy, which the trimmer screen can
        // read through MediaMetadataRetriever.
        Uri picked = gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, source);
        // started() returns the picker intent the Gallery choice launched, and the content Uri is
        // sent back as its result.
        shadowOf(screen).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(picked));

        VideoTrimmerActivity trimmer = (VideoTrimmerActivity) TestApp.next();
        // Both Uris are read with getPath, so they are file Uris.
        Uri from = trimmer.getIntent().getParcelableExtra("sourceUri"), to = trimmer.getIntent().getParcelableExtra("destinationUri");
        clickText(trimmer.getWindow().getDecorView(), trimmer.getString(android.R.string.ok));
        assertTrue(trimmer.isFinishing());
        // Confirming with OK and no trimming leaves source and destination identical to the picked
        // bytes.
        assertTrue(Arrays.equals(film, Files.readAllBytes(new File(from.getPath()).toPath())));
        assertTrue(Arrays.equals(film, Files.readAllBytes(new File(to.getPath()).toPath())));
        // The trimmer's result reaches the new-post screen only when passed over by hand, as with
        // back().
        shadowOf(screen).receiveResult(trimmer.getIntent(), shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());

        // AsyncTask.execute runs tasks one at a time on the serial executor, so this waiting task
        // holds the upload back while the progress dialog is checked. The 20 s timeout keeps it
        // from blocking forever.
        CountDownLatch busy = new CountDownLatch(1);
        // the upload queues behind other background work until its progress bar shows
        AsyncTask.execute(() -> {
            try {
                busy.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        });
        // Submitting a video first shows a confirmation dialog, and its positive button starts the
        // upload.
        screen.findViewById(R.id.submit_button).performClick();
        ((AlertDialog) TestApp.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("the progress bar", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Releases the waiting task so the queued upload can run to the final alert.
        busy.countDown();
        TestApp.waitFor("the upload", () -> TestApp.texts(TestApp.dialog().getWindow().getDecorView()).contains(screen.getString(R.string.publish_video_final_alert)));
        // By the time the final alert shows, the progress dialog taken earlier stands at 100.
        assertEquals(100, progress.getProgress());
        ((AlertDialog) TestApp.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("the post to be published", screen::isFinishing);
        Store.Post post = last(user);
        assertEquals("My film", post.title);
        // The video field is a URL beginning with Store.FILES. The rest is the key of the stored
        // bytes, and those must equal the picked film.
        assertTrue(Arrays.equals(film, store.files.get(post.video.substring(Store.FILES.length()))));
        // A video post ends with its own result code, unlike the 345 of a photo post.
        assertEquals(346, shadowOf(screen).getResultCode());
        back(main, screen);
        assertTrue(TestApp.texts(main.getWindow().getDecorView()).contains("Publish a post"));
        // After this video post the main screen shows no share prompt, unlike after the choice
        // post below.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("share_dialog"));
        RecyclerView timeline = main.findViewById(R.id.list);
        TestApp.waitFor("the video in the timeline", () -> TestApp.texts(timeline).startsWith("@filmmaker"));
        // item4 of the main bar opens the user's own profile, and item2 of that profile's bar
        // opens the posts tab.
        main.findViewById(R.id.mainBar).findViewById(R.id.item4).performClick();
        TestApp.waitFor("the own profile", () -> main.findViewById(R.id.bar) != null);
        main.findViewById(R.id.bar).findViewById(R.id.item2).performClick();
        TestApp.waitFor("the video in the posts tab", () -> main.findViewById(R.id.posts_list) != null
                && ((RecyclerView) main.findViewById(R.id.posts_list)).getChildCount() == 1);
    }

    @Test
    public void choicePostOffersToShareIt() throws Exception {
        Store.User user = store.addUser("chooser", "chooser@mail.example", "secret1");
        TestApp.signIn(user);
        // Installs a package with this name so the share dialog's button has an app to target.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        MainActivity main = (MainActivity) TestApp.launch();
        NewPostActivity screen = newPost(main, "Which one?");
        type(screen, R.id.title, "Red or blue?");
        type(screen, R.id.description, "Help me choose");
        ((Spinner) screen.findViewById(R.id.category)).setSelection(3);
        ViewGroup options = screen.findViewById(R.id.photos_layout);
        TestApp.pickPicture(screen, options.getChildAt(0), Color.RED);
        TestApp.pickPicture(screen, options.getChildAt(1), Color.BLUE);
        screen.findViewById(R.id.submit_button).performClick();
        TestApp.waitFor("the post to be published", screen::isFinishing);
        Store.Post post = last(user);
        // A choice post keeps both options as images, in slot order.
        assertEquals(2, post.images.size());
        assertTrue(near(Color.BLUE, picture(post, 1).getRGB(200, 150)));

        back(main, screen);
        DialogFragment share = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("share_dialog");
        View dialog = share.getDialog().getWindow().getDecorView();
        // The explanation text is the string resource formatted with 5 and 10.
        assertTrue(TestApp.texts(dialog).contains(main.getString(R.string.share_dialog_explanation, 5, 10)));
        dialog.findViewById(R.id.share_whatsapp).performClick();
        // The share button starts a chooser, and the intent it wraps carries text ending with the
        // post's path on the server.
        Intent chooser = started();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/post/" + post.id));
        // no_more_button stores shareDialogNoMore in the user preferences.
        dialog.findViewById(R.id.no_more_button).performClick();
        assertTrue(main.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("shareDialogNoMore", false));
    }

    @Test
    public void theSharePromptClosesWhenTheScreenIsRecreated() throws Exception {
        TestApp.signIn(store.addUser("turnsharer", "turnsharer@mail.example", "secret1"));
        MainActivity main = (MainActivity) TestApp.launch();
        NewPostActivity screen = newPost(main, "Photos");
        type(screen, R.id.title, "Turned around");
        type(screen, R.id.description, "Still here");
        ((Spinner) screen.findViewById(R.id.category)).setSelection(2);
        TestApp.pickPicture(screen, ((ViewGroup) screen.findViewById(R.id.photos_layout)).getChildAt(0), Color.RED);
        screen.findViewById(R.id.submit_button).performClick();
        TestApp.waitFor("the post to be published", screen::isFinishing);
        back(main, screen);
        // The share prompt is open before recreation.
        assertTrue(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("share_dialog")).getDialog().isShowing());
        main.recreate();
        // After recreation and 200 ms of looper time, the latest dialog must no longer be showing.
        TestApp.run(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void draftIsReusedOrDiscarded() throws Exception {
        TestApp.signIn(store.addUser("drafter", "drafter@mail.example", "secret1"));
        MainActivity main = (MainActivity) TestApp.launch();
        NewPostActivity screen = newPost(main, "Photos");
        TestApp.pickPicture(screen, ((ViewGroup) screen.findViewById(R.id.photos_layout)).getChildAt(0), Color.RED);
        type(screen, R.id.title, "Half done");
        type(screen, R.id.description, "To be finished");
        // Leaving with back keeps a draft holding the picture, title and description.
        screen.onBackPressed();
        back(main, screen);
        // a category that the catalogue no longer has
        main.getSharedPreferences("draft", Context.MODE_PRIVATE).edit().putInt("category", 99).commit();

        // With a draft of the same type, the app asks first, and the positive answer restores the
        // draft.
        click(main, "Photos");
        answer(main.getString(R.string.publish_draft_exists_same), AlertDialog.BUTTON_POSITIVE);
        screen = (NewPostActivity) TestApp.next();
        assertEquals("Half done", ((CustomEditText) screen.findViewById(R.id.title)).getText());
        // One more child than restored pictures is expected, so one picture came back.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.photos_layout)).getChildCount() - 1);
        screen.findViewById(R.id.submit_button).performClick();
        // Category 99 matches no entry, so submitting stops at the category-required dialog.
        answer(main.getString(R.string.error_category_required), AlertDialog.BUTTON_POSITIVE);
        screen.onBackPressed();
        back(main, screen);

        click(main, "Video");
        // A draft of another type is named in the question, and the positive answer discards it.
        // The Video screen opens empty and the stored draft type becomes 4.
        answer(main.getString(R.string.publish_draft_exists_other, "Photos"), AlertDialog.BUTTON_POSITIVE);
        screen = (NewPostActivity) TestApp.next();
        assertEquals("", ((CustomEditText) screen.findViewById(R.id.title)).getText());
        assertEquals(4, main.getSharedPreferences("draft", Context.MODE_PRIVATE).getInt("type", 0));
    }

    @Test
    public void pictureOrVideoFromDownloadsWithoutANumericIdShowsAnError() throws Exception {
        TestApp.signIn(store.addUser("downloader", "downloader@mail.example", "secret1"));
        MainActivity main = (MainActivity) TestApp.launch();
        NewPostActivity screen = newPost(main, "Photos");
        // With one picture in the media store, the picker strip has one item after the camera and
        // gallery buttons.
        gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image(Color.RED));
        ((ViewGroup) screen.findViewById(R.id.photos_layout)).getChildAt(0).performClick();
        // the only picture on the device shows in the strip, after the camera and gallery buttons
        assertEquals(View.VISIBLE, ((ViewGroup) screen.findViewById(R.id.buttons_container)).getChildAt(2).getVisibility());
        screen.findViewById(R.id.gallery_button).performClick();
        // recent Androids give Downloads documents ids such as "msf:12"
        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12");
        // The Downloads document id has no numeric part, so the app shows error_opening_image with
        // argument 3 and adds no picture.
        shadowOf(screen).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(download));
        answer(screen.getString(R.string.error_opening_image, 3), AlertDialog.BUTTON_POSITIVE);
        // Only the empty slot remains after the refused pick.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.photos_layout)).getChildCount());
        screen.onBackPressed();
        back(main, screen);
        // The Photos draft left by back is discarded so the Video screen can be tested with the
        // same Uri.
        click(main, "Video");
        answer(main.getString(R.string.publish_draft_exists_other, "Photos"), AlertDialog.BUTTON_POSITIVE);
        NewPostActivity video = (NewPostActivity) TestApp.next();
        video.findViewById(R.id.center_button).performClick();
        clickText(TestApp.dialog().getWindow().getDecorView(), "Gallery");
        shadowOf(video).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(download));
        // The video path refuses the same Uri with error_opening_video and argument 2.
        answer(video.getString(R.string.error_opening_video, 2), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void publishChecksTheFieldsThenShowsWhatTheServerRefuses() throws Exception {
        Store.User user = store.addUser("hasty", "hasty@mail.example", "secret1");
        TestApp.signIn(user);
        NewPostActivity screen = newPost((MainActivity) TestApp.launch(), "Photos");
        // With nothing filled in, the missing picture is reported first, as a dialog.
        screen.findViewById(R.id.submit_button).performClick();
        answer(screen.getString(R.string.error_image_required), AlertDialog.BUTTON_POSITIVE);
        TestApp.pickPicture(screen, ((ViewGroup) screen.findViewById(R.id.photos_layout)).getChildAt(0), Color.RED);
        type(screen, R.id.title, "In a hurry");
        screen.findViewById(R.id.submit_button).performClick();
        // With a picture and a title but no description, the error appears as text in the screen
        // and not in a dialog.
        assertTrue(TestApp.texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.error_description_required)));

        type(screen, R.id.description, "Quick");
        ((Spinner) screen.findViewById(R.id.category)).setSelection(1);
        // Changing the stored token makes the Store refuse the request. Its message "Log in to
        // publish" is shown in a dialog, nothing is stored and the screen stays open.
        user.token = "revoked";
        screen.findViewById(R.id.submit_button).performClick();
        answer("Log in to publish", AlertDialog.BUTTON_POSITIVE);
        assertNull(last(user));
        assertFalse(screen.isFinishing());
    }

    /** Clicks the button of the dialog on top, once it shows the message. */
    static void answer(String message, int button) {
        // Waits until the top dialog's text contains the message, so a dialog shown late is not
        // missed. After the click, run(0) processes the work that the click queued.
        TestApp.waitFor(message, () -> TestApp.texts(TestApp.dialog().getWindow().getDecorView()).contains(message));
        ((AlertDialog) TestApp.dialog()).getButton(button).performClick();
        TestApp.run(0);
    }

    /**
     * Clicks the first view whose text matches. With no match, get(0) throws and fails the test at
     * that step.
     */
    static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Opens the new-post screen from the main screen's button menu. */
    static NewPostActivity newPost(MainActivity main, String type) {
        // Returns the activity that the button click started.
        click(main, type);
        return (NewPostActivity) TestApp.next();
    }

    /** The labels of the main screen's new-post buttons, one a line. */
    static String types(MainActivity main) {
        // Only floating buttons with a label count, so other children of the menu never reach the
        // output.
        ViewGroup menu = main.findViewById(R.id.new_post_menu);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i) instanceof FloatingActionButton && ((FloatingActionButton) menu.getChildAt(i)).getLabelText() != null)
                out.append(((FloatingActionButton) menu.getChildAt(i)).getLabelText()).append('\n');
        return out.toString();
    }

    /** Clicks the main screen's new-post button of a post type. */
    static void click(MainActivity main, String type) {
        // Clicks every matching button. If no label matches, nothing happens and the test fails
        // later when no screen has started.
        ViewGroup menu = main.findViewById(R.id.new_post_menu);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i) instanceof FloatingActionButton && type.equals(((FloatingActionButton) menu.getChildAt(i)).getLabelText()))
                menu.getChildAt(i).performClick();
    }

    /**
     * Sets the text straight on the app's own field type without simulating key presses.
     */
    static void type(Activity screen, int field, String text) {
        ((CustomEditText) screen.findViewById(field)).setText(text);
    }

    /** Answers the uCrop screen the app started as uCrop would: the picture cropped whole to its output. */
    static void crop(Activity screen) throws Exception {
        // Copies the input file to the output path unchanged and reports 400x300, the size image()
        // makes. Files.copy throws if the output file already exists.
        Intent crop = started();
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath()).toPath(), new File(out.getPath()).toPath());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 400).putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 300));
    }

    /** Hands the finished screen's result back to the main screen, as Android does. */
    static void back(MainActivity main, Activity screen) {
        // Passes the finished screen's own intent, result code and data to the main screen, then
        // runs 200 ms of looper time so the main screen can react.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestApp.run(200);
    }

    /**
     * Puts a file in the device's media store, as a camera or download does, and gives its content
     * Uri, which a gallery hands back; its _data column names the copy.
     */
    static Uri gallery(Uri table, File file) throws Exception {
        // The MIME type depends on the table. Only the images table Uri, compared by reference,
        // gives image/png; any other table gives video/mp4.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, table == MediaStore.Images.Media.EXTERNAL_CONTENT_URI ? "image/png" : "video/mp4");
        Uri uri = resolver.insert(table, values);
        // Reads back the DATA path the provider gave the new row, creates its folders and copies
        // the file there. Files.copy throws if that path already holds a file.
        try (Cursor c = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File copy = new File(c.getString(0));
            copy.getParentFile().mkdirs();
            Files.copy(file.toPath(), copy.toPath());
            // a video made for the tests is 12 s long
            ShadowMediaMetadataRetriever.addMetadata(Uri.fromFile(copy).toString(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        }
        // The returned content Uri is what the tests send back as a picker result.
        return uri;
    }

    /** A 400x300 PNG of one colour. */
    static File image(Color color) throws Exception {
        // Sets every pixel of a 400x300 RGB image to the one colour and writes it as PNG to a
        // fresh temp file.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, color.getRGB());
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The next screen the app started, as its intent. */
    static Intent started() {
        // The one-element array lets the lambda keep what it read. getNextStartedActivity removes
        // the intent it returns, so each call yields the next one.
        Intent[] next = new Intent[1];
        TestApp.waitFor("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The user's newest post on the server, or null. */
    static Store.Post last(Store.User user) {
        // Matches by identity, not equality, and returns null when the user has no post yet.
        Store.Post last = null;
        for (Store.Post p : store.posts.values()) if (p.user == user) last = p;
        return last;
    }

    /**
     * Strips the Store.FILES prefix from the image URL to get the key of the stored bytes, then
     * decodes them with ImageIO.
     */
    static BufferedImage picture(Store.Post post, int i) throws Exception {
        String url = post.images.get(i).getString("url");
        return ImageIO.read(new ByteArrayInputStream(store.files.get(url.substring(Store.FILES.length()))));
    }

    /**
     * Sums the absolute channel differences. For example, expected red (255,0,0) against
     * (240,10,5) gives 15+10+5=30, which passes, while 40 or more fails.
     */
    static boolean near(Color expected, int rgb) {
        Color c = new Color(rgb);
        return Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen()) + Math.abs(c.getBlue() - expected.getBlue()) < 40;
    }
}

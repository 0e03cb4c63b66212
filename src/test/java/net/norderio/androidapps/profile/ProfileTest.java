/*
 * Exercises profile screens against a fresh in-memory Store for each test. The own profile is
 * reached through a tab of the main screen, and other profiles through UserActivity started with a
 * "nick" extra. The launch and ownProfile helpers must sign in before starting the app, because
 * the launch loads the data that later screens read. Outcomes are checked on the views and on the
 * Store's users, reports and uploaded files. dialogSaying waits for alerts by their text because
 * the alerts appear asynchronously. Some helpers are borrowed from ListActionsTest, and the server
 * is made to fail on chosen paths through Store.down.
 */
package net.norderio.androidapps.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;


import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.post.ListActionsTest;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.InviteFriendsActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.custom_views.CustomEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Profiles, their tabs and what a user does to another. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Replaced before every test by TestApp.servers(), so users and posts seeded earlier are gone.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    @Test
    public void ownProfileOnTheMainTabAndAnotherInUserActivity() {
        // The second user has no e-mail, so only the first can be shown with contact-bound
        // details.
        Store.User me = store.addUser("owner54", "owner54@mail.example", "secret1"), other = store.addUser("other54", null, "secret1");
        me.bio = "Cats and trains";
        me.city = "Lyon";
        // Because the other user follows me, the own followers counter (item3 of the bar) reads
        // "1".
        other.following.add(me.id);
        Activity main = ownProfile(me);
        assertEquals("Cats and trains", text(main, R.id.extra_bio));
        assertEquals("Lyon", text(main, R.id.user_city));
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.follow_button).getVisibility());
        // The own profile shows the edit button and hides the follow button. Another user's
        // profile, opened next, shows follow and report instead.
        assertEquals("1", text(main.findViewById(R.id.bar), R.id.item3_value));

        Activity user = open("other54");
        TestApp.waitFor("the other profile", () -> text(user, R.id.user_name).equals("@other54"));
        assertEquals(View.VISIBLE, user.findViewById(R.id.follow_button).getVisibility());
        assertEquals(View.VISIBLE, user.findViewById(R.id.report_layout).getVisibility());
    }

    @Test
    public void blockedAndUnknownProfilesCloseTheScreen() {
        Store.User me = store.addUser("viewer54", null, "secret1"), other = store.addUser("blocker54", null, "secret1");
        // Being blocked by the profile's owner gets the same treatment as an unknown nick: an
        // alert whose confirmation finishes the screen.
        other.blocked.add(me.id);
        launch(me);
        Activity user = open("blocker54");
        dialogSaying("This profile is not available").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("the screen to close", user::isFinishing);

        Activity unknown = open("nobody54");
        dialogSaying(unknown.getString(R.string.profile_no_exists)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("the screen to close", unknown::isFinishing);
    }

    @Test
    public void visitorsAreAskedToLogInFirst() {
        store.addUser("seen54", null, "secret1");
        TestApp.launch();
        FragmentActivity user = (FragmentActivity) open("seen54");
        TestApp.waitFor("the profile", () -> text(user, R.id.user_name).equals("@seen54"));
        // Nobody is signed in, so follow, report and block each open the tagged login dialog.
        for (int action : new int[] {R.id.follow_button, R.id.report_button, R.id.block_button}) {
            user.findViewById(action).performClick();
            TestApp.run(100);
            assertTrue(user.getSupportFragmentManager().findFragmentByTag("login_dialog") != null);
            // The dialog fragment is removed synchronously with commitNow. This way the next
            // iteration's lookup cannot find the previous one and pass by mistake.
            user.getSupportFragmentManager().beginTransaction().remove(user.getSupportFragmentManager().findFragmentByTag("login_dialog")).commitNow();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeTheOwnPhotoThroughTheGalleryAndTheCrop() throws Exception {
        Store.User me = store.addUser("posing55", "posing55@mail.example", "secret1");
        Activity main = ownProfile(me);
        main.findViewById(R.id.user_image).performClick();
        // Tapping the avatar asks for permissions with request code 75. The grant is fed back by
        // hand, with one GRANTED per permission asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(75, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Two results are given, which assumes exactly two permissions were requested.
        main.onRequestPermissionsResult(75, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(main.findViewById(R.id.gallery_button).isShown());
        // Picks a pure green picture (0, 192, 0) through the gallery and crop flow, so the result
        // can be recognized by colour alone.
        TestApp.pickPicture(main, main.findViewById(R.id.user_image), new Color(0, 192, 0));
        ImageView avatar = main.findViewById(R.id.user_image);
        // The avatar is done only once its drawable is a bitmap whose centre pixel is green, which
        // means the newly cropped picture has replaced the old one.
        TestApp.waitFor("the new avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && green(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(avatar.getDrawable().getIntrinsicWidth() / 2, avatar.getDrawable().getIntrinsicHeight() / 2)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(me.image, UserDataSource.getImageUrl());
        // The stored image address begins with Store.FILES. The rest of it is the key of the
        // uploaded bytes in store.files.
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(store.files.get(me.image.substring(Store.FILES.length()))));
        assertEquals(400, uploaded.getWidth());
        // The upload is scaled to 400 pixels wide. Its pixel at (200, 150) must still be green.
        assertTrue(green(uploaded.getRGB(200, 150)));
    }

    /**
     * Green means red and blue below 40 and green above 150, after shifting out each 8-bit
     * channel. For example, 0xFF00C000 gives r=0, g=192, b=0, which is green.
     */
    private static boolean green(int rgb) {
        return (rgb >> 16 & 0xff) < 40 && (rgb >> 8 & 0xff) > 150 && (rgb & 0xff) < 40;
    }

    @Test
    public void editTheOwnProfileWithFieldErrorsOnTheirFields() {
        Store.User me = store.addUser("editor56", "editor56@mail.example", "secret1");
        me.bio = "Old bio";
        Activity main = ownProfile(me);
        main.findViewById(R.id.edit_button).performClick();
        // The intent is kept so it can later be handed back to the main screen as the form's
        // result.
        Intent editing = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity edit = TestApp.next();
        TestApp.waitFor("the form", () -> field(edit, R.id.profile_bio).getText().equals("Old bio")
                && edit.findViewById(R.id.extra_fields_layout).findViewWithTag("extra_0") != null);
        // Back on a form prompts to confirm leaving. The negative button keeps the form open so
        // editing can go on.
        edit.onBackPressed();
        dialogSaying(edit.getString(R.string.profile_edit_confirm_exit)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        field(edit, R.id.profile_bio).setText("New bio");
        // level2_img sets the experience to 2, and the fourth topic (index 3) is stored as "4", as
        // the asserts below show.
        edit.findViewById(R.id.level2_img).performClick();
        ((ViewGroup) edit.findViewById(R.id.topics_list_layout)).getChildAt(3).performClick();
        field(edit, R.id.profile_url).setText("cats.example");
        // "bad name!" is refused on the device itself. The field shows error_invalid_value, and
        // after 300 ms the server still has the old bio.
        field(edit, R.id.profile_twitter).setText("bad name!");
        field(edit, R.id.profile_instagram).setText("a.very.long.instagram.name.indeed");
        ((CustomEditText) edit.findViewById(R.id.extra_fields_layout).findViewWithTag("extra_0")).setText("French");
        edit.findViewById(R.id.submit_button).performClick();
        assertEquals(edit.getString(R.string.error_invalid_value), error(edit, R.id.profile_twitter));
        TestApp.run(300);
        assertEquals("Old bio", me.bio);

        field(edit, R.id.profile_twitter).setText("catlover");
        edit.findViewById(R.id.submit_button).performClick();
        // The 33-character Instagram name passes the local check and is refused by the server's
        // 30-character limit. The error lands on that field and the Twitter error is cleared.
        TestApp.waitFor("the server's refusal", () -> "At most 30 characters".equals(error(edit, R.id.profile_instagram)));
        assertEquals(null, error(edit, R.id.profile_twitter));
        field(edit, R.id.profile_instagram).setText("cat.lover");
        edit.findViewById(R.id.submit_button).performClick();
        dialogSaying(edit.getString(R.string.profile_changed)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("the form to close", edit::isFinishing);
        assertEquals(675, shadowOf(edit).getResultCode());
        assertEquals("New bio", me.bio);
        assertEquals("http://cats.example", me.about.get("profile_website"));
        assertEquals("cat.lover", me.about.get("profile_instagram"));
        assertEquals("French", me.about.get("Languages"));
        assertEquals(2, me.experience);
        assertEquals("4", me.topics);

        // Handing code 675 back to the main screen makes it reload the profile, which then shows
        // the new bio.
        shadowOf(main).receiveResult(editing, 675, null);
        TestApp.waitFor("the profile to reload", () -> text(main, R.id.extra_bio).equals("New bio"));
    }

    @Test
    public void savingAfterComingBackToTheFormSendsEachAttributeOnce() {
        Store.User me = store.addUser("editor57", "editor57@mail.example", "secret1");
        Activity main = ownProfile(me);
        main.findViewById(R.id.edit_button).performClick();
        Activity edit = TestApp.next();
        ViewGroup extras = edit.findViewById(R.id.extra_fields_layout);
        TestApp.waitFor("the form", () -> extras.findViewWithTag("extra_1") != null);
        // Pausing and resuming the form reloads it behind a dialog. Editing waits until that
        // dialog is gone so the values are not overwritten.
        ListActionsTest.resume(edit);
        TestApp.waitFor("the form again", () -> !ShadowDialog.getLatestDialog().isShowing());
        ((CustomEditText) extras.findViewWithTag("extra_0")).setText("French");
        ((CustomEditText) extras.findViewWithTag("extra_1")).setText("Harbour");
        edit.findViewById(R.id.submit_button).performClick();
        dialogSaying(edit.getString(R.string.profile_changed));
        assertEquals("French", me.about.get("Languages"));
        assertEquals("Harbour", me.about.get("Favourite place"));
        // The stand-in keeps only the attributes it knows, so the form's request itself, as the app logs it, shows what was sent.
        String sent = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics"))
            if (item.msg.startsWith("Api call: user/edit/")) sent = item.msg;
        // Captures the first brace-delimited attributes object in the logged request. It stops at
        // the first "}", so it cannot match nested objects.
        Matcher attributes = Pattern.compile("attributes=(\\{[^}]*\\})").matcher(sent);
        assertTrue(attributes.find());
        // After the reload, each extra attribute must appear exactly once, keyed by its index.
        assertEquals("{\"0\":\"French\",\"1\":\"Harbour\"}", attributes.group(1));
    }

    private static CustomEditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String error(Activity activity, int id) {
        // The error is read from the TextInputLayout inside the custom field. It is null when the
        // field has no error.
        CharSequence error = ((TextInputLayout) activity.findViewById(id).findViewById(R.id.text_input)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void inviteFriendsFromTheOwnProfile() {
        Store.User me = store.addUser("host62", "host62@mail.example", "secret1");
        // Only these two packages get an ApplicationInfo and are installed. Messenger is left out
        // to test the unavailable case.
        for (String app : new String[] {"com.whatsapp", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Activity main = ownProfile(me);
        main.findViewById(R.id.invite_button).performClick();
        Activity invite = TestApp.next();
        assertTrue(invite instanceof InviteFriendsActivity);
        String link = "https://api.example/referrer/host62";
        // An uninstalled target is dimmed to 0.3 alpha and starts nothing when tapped. An
        // installed one stays fully opaque.
        assertEquals(0.3f, invite.findViewById(R.id.invite_messenger).getAlpha(), 0.01);
        assertEquals(1f, invite.findViewById(R.id.invite_whatsapp).getAlpha(), 0.01);
        invite.findViewById(R.id.invite_messenger).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Intent whatsapp = invited(invite, R.id.invite_whatsapp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
        // The Twitter target carries the referral link as the "url" query parameter of its
        // address.
        assertEquals(link, Uri.parse(invited(invite, R.id.invite_twitter).getDataString()).getQueryParameter("url"));
        Intent mail = invited(invite, R.id.invite_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Mail goes through a chooser around a bare "mailto:" SENDTO intent whose text contains
        // the link. The "others" target is a plain SEND intent ending in the link.
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(link));
        Intent other = invited(invite, R.id.invite_others);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
    }

    /** Taps an invite target and returns what it started. */
    private static Intent invited(Activity invite, int target) {
        invite.findViewById(target).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void followThenUnfollow() {
        Store.User me = store.addUser("fan57", null, "secret1"), star = store.addUser("star57", null, "secret1");
        launch(me);
        Activity user = open("star57");
        TestApp.waitFor("the profile", () -> text(user, R.id.user_name).equals("@star57"));
        user.findViewById(R.id.follow_button).performClick();
        TestApp.waitFor("the follow", () -> text(user, R.id.follow_button_text).equals(user.getString(R.string.generic_following)));
        assertTrue(me.following.contains(star.id));
        // After my follow, the star's followers counter (item3) reads "1". The second tap undoes
        // the follow.
        assertEquals("1", text(user.findViewById(R.id.bar), R.id.item3_value));
        user.findViewById(R.id.follow_button).performClick();
        TestApp.waitFor("the unfollow", () -> text(user, R.id.follow_button_text).equals(user.getString(R.string.generic_follow)));
        assertFalse(me.following.contains(star.id));
    }

    @Test
    public void anUnfollowOnAnotherScreenLowersTheOwnFollowingCount() {
        Store.User me = store.addUser("fan57b", null, "secret1"), star = store.addUser("star57b", null, "secret1");
        // The follow exists before launch, so the own following counter (item4) starts at "1".
        me.following.add(star.id);
        MainActivity main = (MainActivity) ownProfile(me);
        assertEquals("1", text(main.findViewById(R.id.bar), R.id.item4_value));
        Activity user = open("star57b");
        TestApp.waitFor("the profile", () -> text(user, R.id.follow_button_text).equals(user.getString(R.string.generic_following)));
        user.findViewById(R.id.follow_button).performClick();
        TestApp.waitFor("the unfollow", () -> text(user, R.id.follow_button_text).equals(user.getString(R.string.generic_follow)));
        user.finish();
        // The user screen's result is delivered by hand with request code 7669. The own following
        // counter must then drop to "0".
        main.onActivityResult(7669, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
        assertEquals("0", text(main.findViewById(R.id.bar), R.id.item4_value));
    }

    @Test
    public void followersFollowingPostsAndMedalsTabs() throws Exception {
        Store.User me = store.addUser("browser58", null, "secret1"), star = store.addUser("star58", null, "secret1");
        Store.User first = store.addUser("follower58x0", null, "secret1");
        first.following.add(star.id);
        // Twelve followers in all, follower58x0 through follower58x11.
        for (int i = 1; i < 12; i++) store.addUser("follower58x" + i, null, "secret1").following.add(star.id);
        star.following.add(me.id);
        store.addPost(star, 1, "Older", "first", "post.png");
        Store.Post newest = store.addPost(star, 1, "Newer", "second", "post.png");
        star.medals.add(1);
        launch(me);
        Activity user = open("star58");
        TestApp.waitFor("the profile", () -> text(user, R.id.user_name).equals("@star58"));
        View bar = user.findViewById(R.id.bar);

        bar.findViewById(R.id.item3).performClick();
        RecyclerView followers = user.findViewById(R.id.users_list);
        // The first page leaves the list with 11 items. Scrolling far down loads more, until the
        // count reaches 13.
        TestApp.waitFor("a page of followers", () -> followers.getAdapter().getItemCount() == 11);
        followers.scrollBy(0, 10000);
        TestApp.waitFor("the next page", () -> followers.getAdapter().getItemCount() == 13);
        followers.scrollToPosition(0);
        TestApp.run(100);
        followers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a row opens that user by nick. The row's own follow button follows them without
        // leaving the list.
        assertEquals("follower58x0", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("nick"));
        followers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_button).performClick();
        TestApp.waitFor("the follow from the list", () -> me.following.contains(first.id));

        bar.findViewById(R.id.item4).performClick();
        // The star follows me, so the following list begins with my own nick marked as myself.
        TestApp.waitFor("the following", () -> TestApp.texts(user.findViewById(R.id.users_list)).startsWith("@browser58 " + user.getString(R.string.generic_yourself)));

        bar.findViewById(R.id.item2).performClick();
        RecyclerView posts = user.findViewById(R.id.posts_list);
        TestApp.waitFor("the posts", () -> posts.getAdapter().getItemCount() == 2 && posts.findViewHolderForAdapterPosition(0) != null);
        posts.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullPostActivity.class.getName(), post.getComponent().getClassName());
        // Posts are listed newest first, so position 0 opens "Newer" by its id.
        assertEquals(newest.id, post.getIntExtra("postId", -1));

        bar.findViewById(R.id.item5).performClick();
        RecyclerView medals = user.findViewById(R.id.medals_list);
        // Medal 1 is earned, so the first entry shows its trophy and the second does not. Tapping
        // the first opens its description.
        TestApp.waitFor("the medals", () -> medals.findViewHolderForAdapterPosition(1) != null
                && medals.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.medal_trophy).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, medals.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.medal_trophy).getVisibility());
        medals.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(TestApp.texts(dialogSaying("First post").getWindow().getDecorView()).contains("Publish your first post"));
    }

    @Test
    public void aFailedPageLetsARefreshLoadAgain() throws Exception {
        Store.User me = store.addUser("patient58", null, "secret1"), star = store.addUser("flaky58", null, "secret1");
        me.following.add(star.id);
        store.addPost(star, 1, "Only", "one", "post.png");
        launch(me);
        Activity user = open("flaky58");
        TestApp.waitFor("the profile", () -> text(user, R.id.user_name).equals("@flaky58"));
        // Store.down makes the server fail on these paths, so opening a tab shows error_500.
        store.down.add("user/followers");
        store.down.add("user/posts");
        // Each pair is {bar item, list id}: followers first, then posts.
        for (int[] tab : new int[][] {{R.id.item3, R.id.users_list}, {R.id.item2, R.id.posts_list}}) {
            user.findViewById(R.id.bar).findViewById(tab[0]).performClick();
            dialogSaying(user.getString(R.string.error_500)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // With the server back, the child fragment's refresh reloads the tab that failed. The
            // followers list should end with 2 items and the posts list with 1.
            store.down.clear();
            ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) user).getSupportFragmentManager().findFragmentById(R.id.user_fragment)
                    .getChildFragmentManager().findFragmentById(R.id.profile_fragment_container)).onRefresh();
            RecyclerView list = user.findViewById(tab[1]);
            TestApp.waitFor("the list", () -> list.getAdapter().getItemCount() == (tab[0] == R.id.item3 ? 2 : 1));
            // The clear above also dropped the posts failure, so it is re-added. This makes the
            // posts tab fail on its first load in the next round.
            store.down.add("user/posts");
        }
        // Leaves the server working once the loop ends.
        store.down.clear();
    }

    @Test
    public void blockThenUnblockFromTheProfile() {
        Store.User me = store.addUser("blocking59", null, "secret1"), other = store.addUser("pest59", null, "secret1");
        me.following.add(other.id);
        launch(me);
        Activity user = open("pest59");
        TestApp.waitFor("the profile", () -> text(user, R.id.user_name).equals("@pest59"));
        user.findViewById(R.id.block_button).performClick();
        // Blocking needs a confirmation, then shows a completion alert. The screen closes, and the
        // follow is removed along with the block.
        dialogSaying(user.getString(R.string.block_confirmation, "pest59")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying(user.getString(R.string.block_complete)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("the screen to close", user::isFinishing);
        assertTrue(me.blocked.contains(other.id));
        assertFalse(me.following.contains(other.id));

        Activity kept = open("pest59");
        // Opening a blocked user asks whether to unblock. Declining closes the screen and keeps
        // the block, while accepting lifts it and shows the profile.
        dialogSaying("Unblock them?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.waitFor("the screen to close", kept::isFinishing);
        assertTrue(me.blocked.contains(other.id));
        Activity again = open("pest59");
        dialogSaying("Unblock them?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("the profile", () -> text(again, R.id.user_name).equals("@pest59") && again.findViewById(R.id.profile_layout).isShown());
        assertFalse(me.blocked.contains(other.id));
        assertFalse(again.isFinishing());
    }

    @Test
    public void reportAUserWithAReason() throws Exception {
        Store.User me = store.addUser("reporter60", null, "secret1");
        store.addUser("spammer60", null, "secret1");
        launch(me);
        Activity user = open("spammer60");
        TestApp.waitFor("the profile", () -> text(user, R.id.user_name).equals("@spammer60"));
        user.findViewById(R.id.report_button).performClick();
        TestApp.waitFor("the reasons", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spinner) != null);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((Spinner) reasons.findViewById(R.id.spinner)).setSelection(2);
        // Spinner position 2 is sent as reason 3. The report is the last one the server received.
        reasons.findViewById(R.id.buttonAccept).performClick();
        TestApp.waitFor("the report", () -> TestApp.texts(user.getWindow().getDecorView()).contains(user.getString(R.string.report_user_complete)));
        JSONObject report = store.reports.get(store.reports.size() - 1);
        assertEquals("spammer60", report.getString("nick"));
        assertEquals(me.id, report.getInt("user"));
        assertEquals(3, report.getInt("reason"));
    }

    @Test
    public void socialLinksOpenTheirPages() {
        Store.User me = store.addUser("visitor61", null, "secret1"), other = store.addUser("social61", null, "secret1");
        other.about.put("profile_facebook", "cat.lover");
        other.about.put("profile_youtube", "UCcats");
        other.about.put("profile_website", "http://cats.example/home");
        launch(me);
        Activity user = open("social61");
        TestApp.waitFor("the profile", () -> text(user, R.id.user_name).equals("@social61"));
        // No Twitter name is set, so its link is hidden. The Facebook and YouTube links are built
        // from the stored handles, while the website address is opened as it is.
        assertEquals(View.GONE, user.findViewById(R.id.twitter_profile).getVisibility());
        assertEquals("https://www.facebook.com/cat.lover", opened(user, R.id.facebook_profile));
        assertEquals("https://www.youtube.com/channel/UCcats", opened(user, R.id.youtube_profile));
        assertEquals("http://cats.example/home", opened(user, R.id.extra_url));
    }

    /** Taps a view and returns the web address it opened. */
    private static String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The dialog on top once it shows that message. */
    private static AlertDialog dialogSaying(String message) {
        // Matches only the newest dialog, only when it is an AlertDialog that is showing and has
        // the message among its texts.
        TestApp.waitFor("a dialog saying " + message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Signs the user in and starts the app, whose splash loads what every screen needs. */
    private static Activity launch(Store.User me) {
        TestApp.signIn(me);
        return TestApp.launch();
    }

    /** The user's own profile, on the main screen's tab. */
    private static Activity ownProfile(Store.User me) {
        Activity main = launch(me);
        // item4 of the main bar is the own profile tab. The wait ends once the screen shows "@"
        // followed by the nick.
        main.findViewById(R.id.mainBar).findViewById(R.id.item4).performClick();
        TestApp.waitFor("the own profile", () -> text(main, R.id.user_name).equals("@" + me.nick));
        return main;
    }

    private static Activity open(String nick) {
        // Starts UserActivity directly with the nick as its only input.
        return TestApp.start(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("nick", nick));
    }

    private static String text(Activity activity, int id) {
        // Looks only inside the activity's content view.
        return text(activity.findViewById(android.R.id.content), id);
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // Returns an empty string when the view is missing or is not a TextView, so waits keep
        // polling instead of throwing.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}

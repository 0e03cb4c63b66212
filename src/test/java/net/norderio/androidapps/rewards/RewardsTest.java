/*
 * Drives the rewards side of the app under Robolectric against an in-process Store. Each test
 * seeds users, points, posts or catalogue entries, signs a user in and opens a screen from the
 * navigation drawer. It then checks the shown texts and the Store's user state after clicks. The
 * helpers drawer/open, rows, rewardRows, redeem and participate wrap the shared paths. redeem
 * leaves the started redeem intent and screen in two static fields so a test can hand that
 * screen's result back to the rewards list. Launching the app adds two points for opening it, so
 * the totals asserted run two above the values the tests set.
 */
package net.norderio.androidapps.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Consumer;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.post.ListActionsTest;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.DrawActivity;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.PointsActivity;
import net.norderio.androidapps.ui.activities.RankingActivity;
import net.norderio.androidapps.ui.activities.RedeemRewardActivity;
import net.norderio.androidapps.ui.activities.RewardsActivity;
import net.norderio.androidapps.ui.activities.UserActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Points rules, points and medal popups, ranking, rewards, redeem, draws. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * Replaced before every test by servers().
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    @After
    public void closeScreens() {
        // Closes whatever screens a test left open so the next test starts without them.
        TestApp.closeScreens();
    }

    /** Signs the user in, launches the app and opens a drawer item's screen. */
    private static Activity drawer(Store.User user, int item) {
        // Sign-in comes before launch so the main screen starts as that user.
        TestApp.signIn(user);
        return open(TestApp.launch(), item);
    }

    private static Activity open(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return TestApp.next();
    }

    @Test
    public void pointsRulesFromTheDrawer() throws Exception {
        Store.User user = store.addUser("rulesreader", "rulesreader@mail.example", "secret1");
        // The shown total is later compared with user.points as it is then, so it already includes
        // any points the launch itself added.
        user.points = 40;
        Activity points = drawer(user, R.id.nav_points);
        assertTrue(points instanceof PointsActivity);
        TableLayout rules = points.findViewById(R.id.rules_table);
        // The rules load asynchronously, so rows are counted only once the table has filled.
        TestApp.waitFor("the rules", () -> rules.getChildCount() > 0);
        // As many rows as the catalogue's points_table has entries.
        assertEquals(store.catalogue.getJSONArray("points_table").length(), rules.getChildCount());
        assertEquals("Publish a post\n10\n5\n", TestApp.texts(rules.getChildAt(1)));
        assertEquals(user.points + "", ((TextView) points.findViewById(R.id.user_points)).getText().toString());
        // Opening the points log and resuming the screen reloads it; the same row count afterwards
        // shows the table is rebuilt, not appended to.
        points.findViewById(R.id.log_points).performClick();
        ListActionsTest.resume(points);
        TestApp.waitFor("the rules again", () -> !points.findViewById(R.id.loading_layout).isShown());
        assertEquals(store.catalogue.getJSONArray("points_table").length(), rules.getChildCount());
    }

    @Test
    public void initPointsShowASnackbarAndAWonMedalADialog() throws Exception {
        Store.User user = store.addUser("medalwinner", "medalwinner@mail.example", "secret1");
        TestApp.signIn(user);
        Activity main = TestApp.launch();
        // The snackbar view exists only once the opening points arrive, so its title id stops
        // being null then.
        TestApp.waitFor("the points snackbar", () -> main.findViewById(R.id.checkpoint_snackbar_title) != null);
        // Reads the title's parent to get both the points line and the reason line.
        assertEquals("+2 points\nOpen the app\n", TestApp.texts((View) main.findViewById(R.id.checkpoint_snackbar_title).getParent()));

        // Enters the draw at the minimum stake; that first draw entry is what wins medal 5 below.
        participate(open(main, R.id.nav_draw), dialog -> dialog.findViewById(R.id.min_button).performClick());
        // Other dialogs can be the latest first, so the wait is for one whose text starts with the
        // medal name.
        TestApp.waitFor("the medal", () -> ShadowDialog.getLatestDialog() != null && TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Lucky"));
        assertEquals("Lucky\nYou won this medal for take part in a draw\n", TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(user.medals.contains(5));
    }

    @Test
    public void rankingShowsUsersByPointsAndPostsByLikes() throws Exception {
        // The second user needs no mail or password to appear in the ranking.
        Store.User first = store.addUser("rankfirst", "rankfirst@mail.example", "secret1"), second = store.addUser("ranksecond", null, null);
        // Totals far above every other seeded user put these two at the top, one point apart.
        first.points = 900001;
        second.points = 900000;
        Store.Post liked = store.addPost(second, 1, "Most liked", "", "post.png"), less = store.addPost(first, 1, "Less liked", "", "post.png");
        // Forty fresh users like the posts: i from 1 to 21 goes to liked and 22 to 40 to less,
        // giving 21 and 19 likes.
        for (int i = 1; i <= 40; i++) (i <= 21 ? liked : less).likers.add(store.addUser(null, null, null).id);
        TestApp.signIn(store.addUser("rankviewer", "rankviewer@mail.example", "secret1"));
        Activity main = TestApp.launch(), ranking;
        // Holding the store's lock while opening and running 100 ms is what holds the reply back
        // until the pages have laid out.
        synchronized (store) { // the reply waits for the pages' first layout, as on a device, where it comes a frame later
            ranking = open(main, R.id.nav_ranking);
            TestApp.run(100);
        }
        assertTrue(ranking instanceof RankingActivity);
        RecyclerView users = rows(ranking, 0), posts = rows(ranking, 1);
        assertEquals("1\nrankfirst\n900001\npoints\n", TestApp.texts(users.getChildAt(0)));
        assertEquals("2\nranksecond\n900000\npoints\n", TestApp.texts(users.getChildAt(1)));
        assertEquals("1\nMost liked\n21\nlikes\n", TestApp.texts(posts.getChildAt(0)));
        assertEquals("2\nLess liked\n19\nlikes\n", TestApp.texts(posts.getChildAt(1)));

        users.getChildAt(0).performClick();
        // A user row starts UserActivity with the nick as an extra; a post row starts
        // FullPostActivity with the post id.
        Intent user = shadowOf(ranking).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("rankfirst", user.getStringExtra("nick"));
        posts.getChildAt(0).performClick();
        Intent post = shadowOf(ranking).getNextStartedActivity();
        assertEquals(FullPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(liked.id, post.getIntExtra("postId", -1));
    }

    /** The list of a ranking page (0 users, 1 posts), once loaded. */
    private static RecyclerView rows(Activity ranking, int page) {
        // Fragment 0 is the users page and fragment 1 the posts page, read from the support
        // fragment manager in that order.
        RecyclerView list = ((FragmentActivity) ranking).getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.ranking_list);
        // More than two children means at least the first two rows the test checks are laid out.
        TestApp.waitFor("the ranking", () -> list.getChildCount() > 2);
        return list;
    }

    @Test
    public void rewardsListOpensTheRedeemScreen() throws Exception {
        Store.User user = store.addUser("rewardbrowser", "rewardbrowser@mail.example", "secret1");
        // 98 plus the two opening points gives the 100 shown.
        user.points = 98;
        TestApp.signIn(user);
        Activity main = TestApp.launch(), rewards = open(main, R.id.nav_prizes);
        assertTrue(rewards instanceof RewardsActivity);
        RecyclerView list = rewardRows(rewards);
        assertEquals("You have 100 points", ((TextView) rewards.findViewById(R.id.user_points_text)).getText().toString());
        assertEquals("Discount coupon\n10% off in the shop\nPoints\n50\nRedeemed\n0\nAvailable\n", TestApp.texts(list.getChildAt(0)));
        assertEquals("T-shirt\nOur T-shirt by mail\nPoints\n200\nRedeemed\n0/1\nAvailable\n", TestApp.texts(list.getChildAt(1)));
        list.getChildAt(1).performClick();
        // The reward is opened for a result, so the list can refresh when the redeem screen
        // returns.
        Intent redeem = shadowOf(rewards).getNextStartedActivityForResult().intent;
        assertEquals(RedeemRewardActivity.class.getName(), redeem.getComponent().getClassName());
        assertEquals("rewardbrowser@mail.example", redeem.getStringExtra("userMail"));

        // Without the stored token the user counts as signed out, and the rewards screen finishes
        // as soon as it opens.
        main.getSharedPreferences("user", Context.MODE_PRIVATE).edit().remove("token").commit();
        assertTrue(open(main, R.id.nav_prizes).isFinishing());
    }

    private static RecyclerView rewardRows(Activity rewards) {
        RecyclerView list = rewards.findViewById(R.id.rewards_list);
        // Two rows are the coupon and the T-shirt, so exactly two means the list is complete.
        TestApp.waitFor("the rewards", () -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void redeemingACouponSpendsPointsCopiesTheCodeAndOpensTheWeb() throws Exception {
        Store.User user = store.addUser("couponfan", "couponfan@mail.example", "secret1");
        // 58 plus 2 opening points is 60; the 50-point coupon leaves 10.
        user.points = 58;
        Activity rewards = drawer(user, R.id.nav_prizes);
        AlertDialog result = redeem(rewards, 0);
        // The code is read from the clipboard, where redeeming put it, and the message must show
        // the same code.
        String code = ((ClipboardManager) rewards.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("Your code for Discount coupon Your code: " + code + "\n", TestApp.texts(result.findViewById(android.R.id.message)));
        assertEquals(10, user.points);
        // The Store counts redeems per reward under "reward" plus its id; the coupon is reward 1.
        assertEquals(1, (int) user.counts.get("reward 1"));

        // Confirming the answer opens the shop link and finishes the redeem screen.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(100);
        Intent web = shadowOf(redeemScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://api.example/shop", web.getDataString());
        assertTrue(redeemScreen.isFinishing());
        // The finished screen's result is not routed back automatically, so the test delivers it;
        // the list then reloads the points.
        shadowOf(rewards).receiveResult(redeemIntent, shadowOf(redeemScreen).getResultCode(), shadowOf(redeemScreen).getResultIntent());
        TestApp.waitFor("the points left", () -> ((TextView) rewards.findViewById(R.id.user_points_text)).getText().toString().equals("You have 10 points"));
    }

    @Test
    public void redeemWithTooFewPointsFailsAndAMailRewardShowsItsMessage() throws Exception {
        Store.User user = store.addUser("shirtfan", "shirtfan@mail.example", "secret1");
        // 150 plus 2 opening points is 152, short of the T-shirt's 200, so nothing is taken.
        user.points = 150;
        Activity rewards = drawer(user, R.id.nav_prizes);
        AlertDialog refused = redeem(rewards, 1);
        assertEquals("You need 200 points for this reward\n", TestApp.texts(refused.findViewById(android.R.id.message)));
        assertEquals(152, user.points);

        // 250 covers the 200; the opening bonus was already given, so 50 remain.
        user.points = 250;
        AlertDialog sent = redeem(rewards, 1);
        assertEquals("We will send it to shirtfan@mail.example\n", TestApp.texts(sent.findViewById(android.R.id.message)));
        assertEquals(50, user.points);
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.run(100);
        shadowOf(rewards).receiveResult(redeemIntent, shadowOf(redeemScreen).getResultCode(), shadowOf(redeemScreen).getResultIntent());
        // After the result the list reloads, and the T-shirt row now ends with 1/1 and Not
        // available.
        TestApp.waitFor("the T-shirt used up", () -> TestApp.texts(rewardRows(rewards).getChildAt(1)).endsWith("1/1\nNot available\n"));
    }

    /**
     * Set by redeem() for the test that called it and read when handing the redeem screen's result
     * back.
     */
    private static Intent redeemIntent;
    private static Activity redeemScreen;

    /** Opens a reward of the list, redeems it and returns the dialog that answers. */
    private static AlertDialog redeem(Activity rewards, int row) {
        rewardRows(rewards).getChildAt(row).performClick();
        redeemIntent = shadowOf(rewards).getNextStartedActivityForResult().intent;
        // The redeem screen is not started from the intent automatically, so the test starts it
        // with that intent.
        redeemScreen = TestApp.start(RedeemRewardActivity.class, redeemIntent);
        redeemScreen.findViewById(R.id.redeem_button).performClick();
        AlertDialog confirm = (AlertDialog) TestApp.dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; the answer is the
        // first showing AlertDialog after the confirm that is not a progress one.
        TestApp.waitFor("the answer", () -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void drawShowsItsCountdownAndTakesPointsFromTheSlider() throws Exception {
        Store.User user = store.addUser("drawplayer", "drawplayer@mail.example", "secret1");
        // 98 plus the two opening points makes the 100 available in the dialog; staking 30 leaves
        // 70.
        user.points = 98;
        // Already holds medal 5, the one the medal test wins by entering a draw.
        user.medals.add(5);
        Activity draw = drawer(user, R.id.nav_draw);
        assertTrue(draw instanceof DrawActivity);
        TestApp.waitFor("the current draw", () -> "Big draw".equals(((TextView) draw.findViewById(R.id.name)).getText().toString()));
        // The countdown ticks, so only its shape is checked: days, hours, minutes and seconds.
        TestApp.waitFor("the countdown", () -> ((TextView) draw.findViewById(R.id.countdown)).getText().toString().matches("\\d+ days \\d+h \\d+m \\d+s"));
        // The lookbehind split keeps each newline on its piece, so element 0 is the first line
        // with its newline.
        assertEquals("Next draw\n", TestApp.texts(draw.findViewById(R.id.next_layout)).split("(?<=\n)")[0]);
        assertTrue(TestApp.texts(draw.findViewById(R.id.prev_layout)).contains("Winner: The winner has been told by mail"));

        participate(draw, dialog -> {
            assertEquals("You have 100 points available.\nIf you win, we will write to drawplayer@mail.example.\n",
                    TestApp.texts(dialog.findViewById(R.id.available_points)) + TestApp.texts(dialog.findViewById(R.id.info_mail)));
            ((SeekBar) dialog.findViewById(R.id.seek)).setProgress(30);
        });
        TestApp.waitFor("the entries", () -> ((TextView) draw.findViewById(R.id.current_participations)).getText().toString().equals("You have 30 entries in this draw."));
        assertEquals(70, user.points);
        // The Store counts entries per draw under "draw" plus its id; 30 equals the stake set on
        // the slider.
        assertEquals(30, (int) user.counts.get("draw 2"));
    }

    @Test
    public void theParticipateCountdownRunsOnBehindOtherScreensAndTheDialogClosesWhenRecreated() throws Exception {
        // The draw at index 1 of the catalogue's draws is moved to end two minutes from now,
        // written in the Europe/Madrid zone.
        JSONObject big = store.catalogue.getJSONArray("draws").getJSONObject(1);
        String end = big.getString("date_to");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        big.put("date_to", format.format(new Date(System.currentTimeMillis() + 120000)));
        try {
            Store.User user = store.addUser("lateplayer", "lateplayer@mail.example", "secret1");
            user.points = 50;
            Activity draw = drawer(user, R.id.nav_draw);
            TestApp.waitFor("the participate button", () -> draw.findViewById(R.id.participate_button).hasOnClickListeners());
            draw.findViewById(R.id.participate_button).performClick();
            Dialog dialog = TestApp.dialog();
            Instrumentation android = InstrumentationRegistry.getInstrumentation();
            // Pausing and stopping before idling three minutes lets the two-minute end pass while
            // the screen is in the background; after resuming, the dialog's button must show
            // draw_end.
            android.callActivityOnPause(draw);
            android.callActivityOnStop(draw);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            android.callActivityOnRestart(draw);
            android.callActivityOnStart(draw);
            android.callActivityOnResume(draw);
            assertEquals(draw.getString(R.string.draw_end), ((TextView) dialog.findViewById(R.id.participate_button)).getText().toString());
            // After the screen is recreated, the latest dialog must no longer be showing.
            draw.recreate();
            TestApp.run(200);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Puts the original end back whatever the outcome, since the catalogue object was
            // changed in place.
            big.put("date_to", end);
        }
    }

    /** Opens the participate dialog of the draw screen, sets the stake and sends it. */
    private static void participate(Activity draw, Consumer<Dialog> stake) {
        // The listener is set only once the draw has loaded; a click before that would do nothing.
        TestApp.waitFor("the participate button", () -> draw.findViewById(R.id.participate_button).hasOnClickListeners());
        draw.findViewById(R.id.participate_button).performClick();
        Dialog dialog = TestApp.dialog();
        // The caller reads the dialog and sets the stake before it is sent.
        stake.accept(dialog);
        dialog.findViewById(R.id.participate_button).performClick();
        // Waits until the dialog closes after sending.
        TestApp.waitFor("the entry", () -> !dialog.isShowing());
    }
}

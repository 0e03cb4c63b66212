/*
 * Exercises the app's miscellaneous screens in Robolectric against the Store object returned by
 * TestApp.servers(): the feedback prompt raised by likes and by direct calls, the remove-ads
 * purchase, the HTML pages fetched from the catalogue, the language change with its restart, the
 * contact mail and the version page. Before each test, servers() takes a new Store and resets
 * FeedbackHelper's static prompt state, because static fields outlive a single test in the same
 * JVM. The tests act through the drawer helper and read dialogs with text(). They then check both
 * the screen and the Store's records: feedback, purchases, devices and catalogue. Tests that
 * change the shared catalogue or the default Locale put them back in finally blocks.
 */
package net.norderio.androidapps.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.util.Locale;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.AboutThisActivity;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.SplashActivity;
import net.norderio.androidapps.ui.activities.WebViewActivity;
import net.norderio.androidapps.ui.custom_views.CustomEditText;
import net.norderio.androidapps.util.FeedbackHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Feedback, remove ads, info pages, language, contact by e-mail, about this version. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {
    /**
     * Static so the lambdas and static helpers can reach it; replaced by whatever
     * TestApp.servers() returns before each test.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
        // Without this reset only the first test in the JVM would start with no prompt shown and
        // no likes counted; later tests would inherit what earlier ones left.
        freshProcess();
    }

    /** What a new process of the app starts with: the feedback prompt not shown yet, no likes counted. */
    private static void freshProcess() {
        // ReflectionHelpers looks both fields up by name, so renaming either field in
        // FeedbackHelper breaks every test here at setup.
        ReflectionHelpers.setStaticField(FeedbackHelper.class, "feedbackPrompted", false);
        ReflectionHelpers.setStaticField(FeedbackHelper.class, "likesCount", 0);
    }

    /**
     * A screen 2000dp tall lays out more rows at once, so row() needs fewer scrolls to reach each
     * of the five posts.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void theFifthLikeAsksForFeedbackAndALowRatingSendsIt() throws Exception {
        Store.User author = store.addUser("potter", "potter@mail.example", "secret1");
        // Five posts because the prompt is expected on the fifth like, one like per post.
        for (int i = 1; i <= 5; i++) store.addPost(author, 1, "Vase " + i, "Clay", "post.png");
        Store.User critic = store.addUser("critic", "critic@mail.example", "secret1");
        TestApp.signIn(critic);
        Activity main = TestApp.launch();
        // Each click waits until the critic's like count in the store reaches i before the next
        // one, so the likes arrive in order and the fifth is the one that raises the prompt.
        for (int i = 1; i <= 5; i++) {
            row(main, "Vase " + i).findViewById(R.id.likes_layout).performClick();
            // Copied to an effectively final local because the lambda cannot capture the changing
            // loop variable i.
            int liked = i;
            TestApp.waitFor("like " + i, () -> critic.counts.getOrDefault("like", 0) == liked);
        }
        Dialog feedback = TestApp.dialog();
        assertEquals(main.getString(R.string.feedback_title, main.getString(R.string.app_name)), text(feedback, R.id.title));
        ((RatingBar) feedback.findViewById(R.id.rating)).setRating(2);
        feedback.findViewById(R.id.buttonSend).performClick();
        assertEquals(main.getString(R.string.feedback_not_liking), text(feedback, R.id.title));
        ((CustomEditText) feedback.findViewById(R.id.content)).setText("  The pictures load slowly ");
        feedback.findViewById(R.id.buttonSend).performClick();
        // Matches the newest feedback entry on the critic's id so an entry from someone else
        // cannot satisfy the wait.
        TestApp.waitFor("the feedback", () -> store.feedback.size() > 0 && store.feedback.get(store.feedback.size() - 1).optInt("user") == critic.id);
        assertEquals("The pictures load slowly", store.feedback.get(store.feedback.size() - 1).getString("feedback"));
        assertFalse(feedback.isShowing());
    }

    @Test
    public void topRatingOffersTheStoreAndLaterAsksAgainOnTheNextRun() {
        TestApp.signIn(store.addUser("rater", "rater@mail.example", "secret1"));
        BaseActivity main = (BaseActivity) TestApp.launch();
        // The prompt is triggered directly with the share event rather than through the UI; true
        // means a prompt was shown.
        assertTrue(FeedbackHelper.maybeShowFeedback(main, "share"));
        Dialog feedback = TestApp.dialog();
        ((RatingBar) feedback.findViewById(R.id.rating)).setRating(5);
        feedback.findViewById(R.id.buttonSend).performClick();
        assertEquals(main.getString(R.string.feedback_goto_review), text(feedback, R.id.title));
        // Later postpones the review: within the same process a second call shows nothing and
        // returns false.
        feedback.findViewById(R.id.buttonLater).performClick();
        assertFalse(FeedbackHelper.maybeShowFeedback(main, "share"));

        // Resetting the static fields plays a new process; the postponed prompt comes back, this
        // time without the rating bar.
        freshProcess();
        assertTrue(FeedbackHelper.maybeShowFeedback(main, "share"));
        Dialog again = TestApp.dialog();
        assertFalse(again.findViewById(R.id.rating).isShown());
        again.findViewById(R.id.buttonSend).performClick();
        // Send on the repeated prompt starts a view of the market details URI for the app's own
        // package name.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Once the store page has been opened, even a further fresh process gets no prompt, so the
        // review request is not repeated.
        freshProcess();
        assertFalse(FeedbackHelper.maybeShowFeedback(main, "share"));
    }

    @Test
    public void removeAdsEndsCancelledAndAdsStayOn() throws Exception {
        Store.User user = store.addUser("adwatcher", "adwatcher@mail.example", "secret1");
        // Turns ads on in the shared catalogue; the finally block sets show_ads back to 0 so later
        // tests start without ads.
        store.catalogue.getJSONObject("app_features").put("show_ads", 1);
        try {
            TestApp.signIn(user);
            // The controller is kept so the test can later send the same splash a new launch
            // intent.
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            Activity main = TestApp.next();
            assertTrue(AppApplication.isFeatureEnabled("show_ads"));
            drawer(main, R.id.nav_remove_ads);
            // Lets 300 ms pass so the purchase flow can end as cancelled; ads must still be on
            // afterwards.
            TestApp.run(300);
            assertTrue(AppApplication.isFeatureEnabled("show_ads"));
            // the launcher icon again (or a forced reload): the splash, still under the main screen, initialises anew
            splash.newIntent(new Intent(Intent.ACTION_MAIN));
            main = TestApp.next();
            drawer(main, R.id.nav_remove_ads);
            TestApp.run(300);
            assertTrue(AppApplication.isFeatureEnabled("show_ads"));
            // Nothing was bought, so the install preference paidNoAdsSent stays false and the
            // store records no purchase for the user.
            assertFalse(main.getSharedPreferences("install", Context.MODE_PRIVATE).getBoolean("paidNoAdsSent", false));
            assertTrue(user.purchases.isEmpty());
        } finally {
            store.catalogue.getJSONObject("app_features").put("show_ads", 0);
        }
    }

    /** Only a test makes the billing stand-in paid: an owned "publi" turns the ads off and is reported once per install. */
    @Test
    public void anOwnedPurchaseTurnsAdsOffAndIsReportedOnce() throws Exception {
        Store.User user = store.addUser("payer", "payer@mail.example", "secret1");
        store.catalogue.getJSONObject("app_features").put("show_ads", 1);
        // OWNED_SKUS is static and shared, so the finally block empties it, or every later test
        // would start with the purchase owned.
        BillingClient.OWNED_SKUS.add("publi");
        try {
            TestApp.signIn(user);
            Activity main = TestApp.launch();
            // The report counts as done once the install preference paidNoAdsSent turns true; only
            // then are the store and the feature checked.
            TestApp.waitFor("the report", () -> main.getSharedPreferences("install", Context.MODE_PRIVATE).getBoolean("paidNoAdsSent", false));
            assertTrue(user.purchases.contains("publi"));
            assertFalse(AppApplication.isFeatureEnabled("show_ads"));
            // Clearing the recorded purchase and launching again shows the once-per-install rule:
            // the flag is already set, so nothing is sent again, yet ads stay off because the
            // purchase is still owned.
            user.purchases.clear();
            TestApp.launch();
            TestApp.run(300);
            assertTrue(user.purchases.isEmpty());
            assertFalse(AppApplication.isFeatureEnabled("show_ads"));
        } finally {
            BillingClient.OWNED_SKUS.clear();
            store.catalogue.getJSONObject("app_features").put("show_ads", 0);
        }
    }

    @Test
    public void legalPrivacyAndAboutPagesFromTheDrawer() throws Exception {
        TestApp.signIn(store.addUser("reader1", "reader1@mail.example", "secret1"));
        Activity main = TestApp.launch();
        // Each row pairs a drawer item with the toolbar title its page must show; names holds the
        // key of the same page under the catalogue's legacy object, in the same order.
        int[][] pages = {{R.id.nav_legal_conditions, R.string.generic_legal_conditions}, {R.id.nav_privacy, R.string.generic_privacy},
                {R.id.nav_about_us, R.string.more_about_us}};
        String[] names = {"terms", "privacy", "about"};
        for (int i = 0; i < 3; i++) {
            drawer(main, pages[i][0]);
            WebViewActivity page = (WebViewActivity) TestApp.next();
            WebView view = page.findViewById(R.id.webview);
            // Waits until the WebView has been given data, then checks it is exactly the
            // catalogue's HTML for that page.
            TestApp.waitFor(names[i], () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
            assertEquals(store.catalogue.getJSONObject("legacy").getString(names[i]), shadowOf(view).getLastLoadDataWithBaseURL().data);
            assertEquals(main.getString(pages[i][1]), ((TextView) page.findViewById(R.id.toolbar_text)).getText().toString());
        }

        // With legacy down the next page load fails; it is removed again as soon as the error
        // dialog appears so later requests are unaffected.
        store.down.add("legacy");
        drawer(main, R.id.nav_privacy);
        WebViewActivity page = (WebViewActivity) TestApp.next();
        android.app.AlertDialog error = (android.app.AlertDialog) TestApp.dialog();
        store.down.remove("legacy");
        assertTrue(TestApp.texts(error.getWindow().getDecorView()).startsWith(main.getString(R.string.error_500)));
        error.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs what is pending, so the finish that OK sets off has taken effect before the
        // assertion.
        TestApp.run(0);
        assertTrue(page.isFinishing());
        // The failed page never passed any data to its WebView.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void changingTheLanguageUnregistersAndRestartsInIt() throws Exception {
        TestApp.signIn(store.addUser("polyglot", "polyglot@mail.example", "secret1"));
        Activity main = TestApp.launch();
        // device1 is registered after the launch; the language change must unregister it and the
        // restart register it again.
        assertTrue(store.devices.get("device1").registered);
        drawer(main, R.id.nav_change_lang);
        Dialog languages = TestApp.dialog();
        Spinner spinner = languages.findViewById(R.id.spinner);
        assertEquals("English", spinner.getSelectedItem());
        // Position 1 is the second language in the spinner; the checks after the restart show it
        // is Spanish.
        spinner.setSelection(1);
        // The default locale is saved and restored in finally so the language chosen here cannot
        // leak into later tests.
        Locale before = Locale.getDefault();
        try {
            // The wait on a condition that never holds keeps the block running, so exits can only
            // return true if the app exits while waiting, after Accept.
            assertTrue(TestApp.exits(() -> {
                languages.findViewById(R.id.buttonAccept).performClick();
                TestApp.waitFor("the restart", () -> false);
            }));
            assertFalse(store.devices.get("device1").registered);
            SharedPreferences versions = main.getSharedPreferences("versions", Context.MODE_PRIVATE);
            // The change wipes the versions preferences entirely.
            assertTrue(versions.getAll().isEmpty());
            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            // The restart is an alarm whose PendingIntent carries the relaunch intent; it must
            // point at SplashActivity.
            Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
            // Starting the saved intent by hand plays the alarm firing.
            TestApp.start(SplashActivity.class, restart);
            Activity next = TestApp.next();
            assertEquals("es", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertTrue(store.devices.get("device1").registered);
            // the restarted app speaks Spanish: the welcome screen over the main one, the drawer and bottom bar, a screen's
            // toolbar and message, the language dialog; choosing English brings English back
            assertTrue(TestApp.texts(TestApp.next().getWindow().getDecorView()).startsWith("Omitir\nSiguiente\nAl registrarte aceptas los \n"));
            assertEquals("Sorteo", drawerTitle(next, R.id.nav_draw));
            assertTrue(TestApp.texts(next.getWindow().getDecorView()).contains("Inicio\nDescubrir\n"));
            drawer(next, R.id.nav_about_this_version);
            String about = TestApp.texts(TestApp.next().getWindow().getDecorView());
            assertTrue(about, about.startsWith("Acerca de esta versión\n") && about.endsWith("Versión de la app: 1.0\n"));
            drawer(next, R.id.nav_change_lang);
            // Waits for a dialog other than the English one from before, so the texts read next
            // come from the new Spanish dialog.
            TestApp.waitFor("the language dialog", () -> ShadowDialog.getLatestDialog() != languages);
            Dialog idiomas = TestApp.dialog();
            assertEquals("Elige el idioma de Norderio. La app se reiniciará.", text(idiomas, R.id.text));
            assertEquals("Reiniciar", text(idiomas, R.id.buttonAccept));
            ((Spinner) idiomas.findViewById(R.id.spinner)).setSelection(0);
            assertTrue(TestApp.exits(() -> {
                idiomas.findViewById(R.id.buttonAccept).performClick();
                TestApp.waitFor("the restart", () -> false);
            }));
            TestApp.start(SplashActivity.class, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
            Activity english = TestApp.next();
            assertTrue(TestApp.texts(TestApp.next().getWindow().getDecorView()).startsWith("Skip\nNext\nBy signing up you accept the \n"));
            assertEquals("Draw", drawerTitle(english, R.id.nav_draw));
            assertTrue(TestApp.texts(english.getWindow().getDecorView()).contains("Home\nDiscover\n"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void contactMailCarriesTheNickAndVersion() {
        TestApp.signIn(store.addUser("writer", "writer@mail.example", "secret1"));
        Activity main = TestApp.launch();
        drawer(main, R.id.nav_contact);
        // The drawer item starts a chooser; the mail itself is the intent wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // SENDTO with a bare mailto: data lets only mail apps answer, and the address travels in
        // EXTRA_EMAIL instead of the URI.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {main.getString(R.string.app_contact_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.contact_subject, main.getString(R.string.app_name), "writer"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Body lines are separated by CR LF; the test pins the nick, version 1.0 and device1 in
        // that order.
        assertTrue(body, body.contains("User: writer\r\nApp version: 1.0\r\nDevice: device1"));
    }

    @Test
    public void aboutThisVersionShowsTheVersion() {
        TestApp.signIn(store.addUser("curious", "curious@mail.example", "secret1"));
        Activity main = TestApp.launch();
        drawer(main, R.id.nav_about_this_version);
        Activity about = TestApp.next();
        assertTrue(about instanceof AboutThisActivity);
        String shown = TestApp.texts(about.getWindow().getDecorView());
        // The page's text must begin with the title line and end with the same app-version line
        // the contact mail uses, formatted with 1.0.
        assertTrue(shown, shown.startsWith(main.getString(R.string.about_this_title) + "\n") && shown.endsWith(main.getString(R.string.contact_body_app, "1.0") + "\n"));
    }

    /** Picks an item of the main screen's drawer. */
    private static void drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Reads an item's title from the menu without opening the drawer, which lets tests check the
     * menu's language.
     */
    private static String drawerTitle(Activity main, int item) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item).getTitle().toString();
    }

    /**
     * Throws ClassCastException if the view of that id is not a TextView, and NullPointerException
     * if the dialog has none.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The row of the list on screen that shows the post of that title, scrolled into view. */
    private static View row(Activity a, String title) {
        // Searches only the children the RecyclerView has laid out, so a post off screen is found
        // by scrolling.
        RecyclerView list = a.findViewById(R.id.list);
        // A one-element array because the lambda cannot assign a local variable but can fill an
        // array slot.
        View[] found = new View[1];
        TestApp.waitFor(title, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.title);
                // Rows without a title view are skipped; when several rows match, the last one
                // scanned wins.
                if (t != null && t.getText().toString().equals(title)) found[0] = list.getChildAt(i);
            }
            // If no row matches, scrolls 200 px down before the next check, so a post further down
            // comes into view after a few tries.
            if (found[0] == null) list.scrollBy(0, 200);
            return found[0] != null;
        });
        return found[0];
    }
}

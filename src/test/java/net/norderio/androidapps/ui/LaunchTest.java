/*
 * These Robolectric tests cover the app's start: the splash screen, the first load, the forced
 * reload, and leaving the app. Before each test, the Store that TestApp.servers() returns is kept
 * in a static field. Each test then usually adds a user and signs in through TestApp. It starts or
 * launches activities and checks which screen follows, what the store recorded, or which dialog
 * came up. Several cases change store fields before starting SplashActivity. The dialogs that end
 * the app are checked through TestApp.exits around a button click.
 */
package net.norderio.androidapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.evernote.android.job.JobManager;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Application start, splash and init, forced reload, exit. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Reassigned by servers() before every test. Tests change its fields (banned, down, splash,
     * stopLoading) to steer the launch, and reset them once a case is done.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    @Test
    public void applicationSetsUpChannelsAndJobs() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the chat channel's importance is checked. For the notifs and pm channels, the test
        // only checks that they exist.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("chat").getImportance());
        assertNotNull(manager.getNotificationChannel("notifs"));
        assertNotNull(manager.getNotificationChannel("pm"));
        // This checks that the job manager exists once the application has started, without any
        // test code creating it.
        assertNotNull(JobManager.instance());
    }

    @Test
    public void splashLoadsInitThenMain() throws Exception {
        Store.User user = store.addUser("launcher", "launcher@mail.example", "secret1");
        TestApp.signIn(user);
        Activity main = TestApp.launch();
        assertTrue(main instanceof MainActivity);
        // Launching must also leave device1 marked as registered in the store, not just open
        // MainActivity.
        assertTrue(store.devices.get("device1").registered);
        // all types but the steps (template 4) and the wizard's welcome post, which have no template the app publishes
        assertEquals(store.catalogue.getJSONArray("types").length(), LocalDataStore.loadPostTypes(main).size() + 2);
    }

    @Test
    public void incompleteProfileGoesToTheWizard() {
        Store.User user = store.addUser("newcomer", "newcomer@mail.example", "secret1");
        // The same sign-in as in the other tests, but with complete set to false, so the launch
        // must end in CreateProfileActivity instead of MainActivity.
        user.complete = false;
        TestApp.signIn(user);
        assertTrue(TestApp.launch() instanceof CreateProfileActivity);
    }

    /**
     * Three cases run in sequence on one user. Each case undoes its store change before the next,
     * so only one cause of closing is active at a time.
     */
    @Test
    public void banStopLoadingAndErrorsCloseTheApp() throws Exception {
        Store.User user = store.addUser("banned", "banned@mail.example", "secret1");
        user.banned = "You are banned";
        TestApp.signIn(user);
        assertEquals("You are banned", closingMessage());

        // Clearing the ban first makes the init failure the only reason for the second dialog.
        user.banned = null;
        store.down.add("init");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_init), closingMessage());
        store.down.clear();

        // With stopLoading set, the splash content shows as a dialog. Its negative button is
        // expected to exit the app.
        store.splash = new JSONObject().put("id", 7).put("content", "<p>Back soon</p>");
        store.stopLoading = true;
        TestApp.start(SplashActivity.class, null);
        AlertDialog splash = (AlertDialog) TestApp.dialog();
        assertTrue(TestApp.exits(() -> splash.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
        store.stopLoading = false;
        store.splash = null;
    }

    /**
     * Starts SplashActivity anew, reads the first line of the dialog's text, then asserts that the
     * positive button exits the app. The text is read before the click.
     */
    private static String closingMessage() {
        TestApp.start(SplashActivity.class, null);
        AlertDialog dialog = (AlertDialog) TestApp.dialog();
        // Only the first line is kept. This is the part compared with the ban message or the
        // error_init string.
        String message = TestApp.texts(dialog.getWindow().getDecorView()).split("\n")[0];
        assertTrue(TestApp.exits(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        return message;
    }

    @Test
    public void staleOrFlaggedSessionReloadsThroughTheSplash() {
        TestApp.signIn(store.addUser("returning", "returning@mail.example", "secret1"));
        Activity main = TestApp.launch();
        // A launch time from long ago makes the saved session stale. Starting MainActivity again
        // must hand over to SplashActivity and finish.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("lastAppLaunch", "2020-01-01 10:00:00").apply();
        main = TestApp.start(MainActivity.class, null);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Removing the stale time leaves the mustReload flag as the one change, so the second
        // start shows that the flag alone sends the app back through the splash.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("lastAppLaunch").putBoolean("mustReload", true).apply();
        main = TestApp.start(MainActivity.class, null);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheFirstTabAsksThenExits() {
        TestApp.signIn(store.addUser("leaving", "leaving@mail.example", "secret1"));
        Activity main = TestApp.launch();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) TestApp.dialog();
        // The dialog text must begin with app_exit_sure, formatted with the app name.
        assertTrue(TestApp.texts(dialog.getWindow().getDecorView()).startsWith(main.getString(R.string.app_exit_sure, main.getString(R.string.app_name))));
        assertTrue(TestApp.exits(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
    }
}

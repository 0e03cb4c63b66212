/*
 * Robolectric tests cover logging in with nick and password, with a Google or Facebook account
 * registered on the device, and logging out from the drawer. Each log-in test takes the same guest
 * route: the main screen opens the profile wizard, whose log-in entry leads to the logged-out tab.
 * Success is checked through the saved token, the store's device record and the fragment the main
 * screen shows. The error helper is package-private because CreateProfileTest reads field errors
 * through it too.
 */
package net.norderio.androidapps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.activities.LoginActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.custom_views.CustomEditText;
import net.norderio.androidapps.ui.fragments.NotificationsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Log in with nick and password, Google and Facebook log-in, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Reassigned by servers() before each test for the helpers' use.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    /** A guest's way to the logged-out tab: the main screen opens the wizard, which offers "log in". */
    private static Activity loggedOutTab() {
        assertTrue(TestApp.launch() instanceof MainActivity);
        Activity wizard = TestApp.next();
        assertTrue(wizard instanceof CreateProfileActivity);
        // The log-in entry in the wizard is how a guest reaches the logged-out tab.
        wizard.findViewById(R.id.login_layout).performClick();
        return TestApp.next();
    }

    static CharSequence error(Activity screen, int field) {
        // Each CustomEditText holds a TextInputLayout with id text_input; its error is null while
        // the field is valid, which tests check with assertNull.
        return ((TextInputLayout) screen.findViewById(field).findViewById(R.id.text_input)).getError();
    }

    @Test
    public void logInWithNickAndPassword() {
        Store.User user = store.addUser("loginnick", "loginnick@mail.example", "secret1");
        Activity main = loggedOutTab();
        main.findViewById(R.id.login_button).performClick();
        LoginActivity login = (LoginActivity) TestApp.next();
        CustomEditText nick = login.findViewById(R.id.email), password = login.findViewById(R.id.password);

        login.findViewById(R.id.email_sign_in_button).performClick();
        // With both fields empty, the view with id email, which holds the nick, says it is
        // required, and the password field shows the invalid-password error.
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.email).toString());
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.password).toString());

        nick.setText("loginnick");
        password.setText("wrong1");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Filled fields pass the local check, so the refusal arrives as a dialog rather than as a
        // field error.
        assertNull(error(login, R.id.email));
        AlertDialog refused = (AlertDialog) TestApp.dialog();
        assertTrue(TestApp.texts(refused.getWindow().getDecorView()).startsWith("The password is not correct"));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the refusal leaves the app logged out.
        assertFalse(UserDataSource.isLoggedIn());

        password.setText("secret1");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The log-in ends by finishing this screen, so the test polls until it is finishing.
        TestApp.waitFor("the log-in", login::isFinishing);
        assertEquals(user.token, UserDataSource.getToken());
        // A successful log-in binds the store's device1 to the user; the Integer is unboxed, so a
        // null would throw.
        assertEquals(user.id, (int) store.devices.get("device1").userId);
        Activity next = TestApp.next();
        assertTrue(next instanceof MainActivity);
        // A returning user lands on the notifications tab.
        assertTrue(((MainActivity) next).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotificationsFragment);
    }

    /** Adds an account of that type to the device, as its settings do. */
    private static void addAccount(String name, String type) {
        // The shadow AccountManager holds the accounts that the log-in buttons find on the device.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, type));
    }

    @Test
    public void logInWithTheGoogleAccountOnTheDevice() {
        Store.User user = store.addUser("googlenick", "googlenick@mail.example", "secret1");
        // The account name equals the user's stored mail, so the Google log-in matches that
        // existing user.
        addAccount("googlenick@mail.example", "com.google");
        Activity main = loggedOutTab();
        main.findViewById(R.id.google_login_button).performClick();
        // The Google button starts a screen for a result; its intent is kept to send the reply
        // below.
        ShadowActivity.IntentForResult google = shadowOf(main).getNextStartedActivityForResult();
        // Drops the next started-activity intent as well, so it does not stand first when the
        // screen after the result is fetched.
        shadowOf(main).getNextStartedActivity();
        // Answering OK with an empty intent completes the Google log-in; the user's social field
        // becomes "google:" followed by the account name.
        shadowOf(main).receiveResult(google.intent, Activity.RESULT_OK, new Intent());
        Activity next = TestApp.next();
        assertEquals(user.token, UserDataSource.getToken());
        assertEquals("google:googlenick@mail.example", user.social);
        assertTrue(next instanceof MainActivity);
        assertTrue(((MainActivity) next).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotificationsFragment);
    }

    @Test
    public void aNewUserLogsInWithTheFacebookAccountOnTheDevice() {
        // Only the device account exists; the store has no user with this mail yet.
        addAccount("fbnew@mail.example", "com.facebook.auth.login");
        Activity main = loggedOutTab();
        main.findViewById(R.id.facebook_login_button).performClick();
        Activity next = TestApp.next();
        // The click created the user with this mail; get() throws if none was stored.
        Store.User user = store.users.values().stream().filter(u -> "fbnew@mail.example".equals(u.mail)).findFirst().get();
        assertEquals("facebook:fbnew@mail.example", user.social);
        assertEquals(user.token, UserDataSource.getToken());
        // A newly created user is sent to the profile wizard, not to the main screen.
        assertTrue(next instanceof CreateProfileActivity);
    }

    @Test
    public void googleAndFacebookHaveNoAccountHere() {
        Activity main = loggedOutTab();
        main.findViewById(R.id.google_login_button).performClick();
        ShadowActivity.IntentForResult google = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled Google pick with no data ends in the generic server error dialog.
        shadowOf(main).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        AlertDialog failed = (AlertDialog) TestApp.dialog();
        assertTrue(TestApp.texts(failed.getWindow().getDecorView()).startsWith(main.getString(R.string.error_500)));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        main.findViewById(R.id.facebook_login_button).performClick();
        // With no Facebook account on the device, the log-in's dialog closes again without logging
        // in, so the test polls until the latest dialog is no longer showing.
        TestApp.waitFor("the cancelled Facebook log-in", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserDataSource.isLoggedIn());
        // The Facebook button is still on screen, so a second attempt remains possible.
        assertTrue(main.findViewById(R.id.facebook_login_button).isShown());
    }

    @Test
    public void logOutFromTheDrawer() {
        Store.User user = store.addUser("logoutnick", "logoutnick@mail.example", "secret1");
        TestApp.signIn(user);
        MainActivity main = (MainActivity) TestApp.launch();
        // Launching while signed in has already bound device1 to the user.
        assertEquals(user.id, (int) store.devices.get("device1").userId);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Runs the drawer's log-out item directly through the menu, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog confirm = (AlertDialog) TestApp.dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity next = TestApp.next();
        assertFalse(UserDataSource.isLoggedIn());
        // Logging out clears the device's user in the store, not just the local token.
        assertNull(store.devices.get("device1").userId);
        assertTrue(next instanceof MainActivity);
        // After the restart the drawer hides its log-out item, as it does for a guest.
        assertFalse(((NavigationView) next.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout).isVisible());
    }
}

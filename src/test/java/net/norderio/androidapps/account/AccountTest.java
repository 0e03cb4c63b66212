package net.norderio.androidapps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.ListView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.AccountActivity;
import net.norderio.androidapps.ui.activities.LogPointsActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.NotificationsSettingsActivity;
import net.norderio.androidapps.ui.custom_views.CustomEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Change nick, e-mail or password, delete the account, notification settings, points history. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Replaced before every test, so a test sees only the users it adds.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    /** The account screen, from the main screen's drawer. */
    private static AccountActivity account(Store.User user) {
        // The session is saved before the launch, so the app starts already logged in as this
        // user.
        TestApp.signIn(user);
        MainActivity main = (MainActivity) TestApp.launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_account, 0);
        // Picking the drawer item only asks for an activity to start; next() waits for that
        // request and builds the screen.
        return (AccountActivity) TestApp.next();
    }

    /** Types into the dialog a row opened and accepts it; returns the text of the dialog that answers. */
    private static String submit(Dialog input, String... values) {
        ((CustomEditText) input.findViewById(R.id.input1)).setText(values[0]);
        // Only the password dialog passes a second value, its confirmation field.
        if (values.length > 1) ((CustomEditText) input.findViewById(R.id.input2)).setText(values[1]);
        input.findViewById(R.id.buttonAccept).performClick();
        AlertDialog answer = (AlertDialog) TestApp.dialog();
        // Only the answer's first text line, its message, is compared.
        String text = TestApp.texts(answer.getWindow().getDecorView()).split("\n")[0];
        // An error answer is closed so the same input dialog can be submitted again. A success
        // answer stays open for the caller to close or check.
        if (!text.equals(input.getContext().getString(R.string.account_success)))
            answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    private static Dialog open(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // The latest dialog may still be a progress dialog or an earlier answer, so the wait lasts
        // until one with the input field shows.
        TestApp.waitFor("the input dialog", () -> TestApp.dialog().findViewById(R.id.input1) != null);
        return TestApp.dialog();
    }

    @Test
    public void changeNickMailAndPassword() {
        Store.User user = store.addUser("changer", "changer@mail.example", "secret1");
        store.addUser("takenname", "takenname@mail.example", "secret1");
        AccountActivity account = account(user);

        Dialog mail = open(account, R.id.change_email);
        // A mail with no "@" is refused. The same dialog is then reused, and the Store's record
        // changes only after the valid mail.
        assertEquals(account.getString(R.string.error_invalid_email), submit(mail, "changer.mail.example"));
        assertEquals(account.getString(R.string.account_success), submit(mail, "changed@mail.example"));
        assertEquals("changed@mail.example", user.mail);
        ((AlertDialog) TestApp.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Dialog password = open(account, R.id.change_password);
        // Three tries: "abc" is too short, secret22 against secret23 do not match, and then a
        // matching pair succeeds.
        assertEquals(account.getString(R.string.error_password_too_short), submit(password, "abc", "abc"));
        assertEquals(account.getString(R.string.error_passwords_not_match), submit(password, "secret22", "secret23"));
        assertEquals(account.getString(R.string.account_success), submit(password, "secret22", "secret22"));
        assertEquals("secret22", user.password);
        ((AlertDialog) TestApp.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Dialog nick = open(account, R.id.change_nick);
        assertEquals(account.getString(R.string.error_field_required), submit(nick, ""));
        // "takenname" belongs to the second user added above, and the Store's own message is
        // compared word for word. The nick stays unchanged, and the dialog is opened again for the
        // next try.
        assertEquals("That nick is taken", submit(nick, "takenname"));
        assertEquals("changer", user.nick);
        nick = open(account, R.id.change_nick);
        assertEquals(account.getString(R.string.account_success), submit(nick, "changed"));
        assertEquals("changed", user.nick);
        AlertDialog done = (AlertDialog) TestApp.dialog();
        // Accepting the answer to a nick change ends the app with System.exit, and exits() catches
        // that.
        assertTrue(TestApp.exits(() -> done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
    }

    @Test
    public void changeTheMailAfterTheScreenIsRecreatedUnderTheDialog() {
        Store.User user = store.addUser("turner", "turner@mail.example", "secret1");
        AccountActivity account = account(user);
        Dialog before = open(account, R.id.change_email);
        // The screen is recreated while the mail dialog shows. The wait then needs a different,
        // showing dialog with the input field, and submitting it must still reach the Store.
        account.recreate();
        TestApp.waitFor("the dialog again", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input1) != null);
        assertEquals(account.getString(R.string.account_success), submit(TestApp.dialog(), "turned@mail.example"));
        assertEquals("turned@mail.example", user.mail);
    }

    @Test
    public void deleteTheAccount() {
        Store.User user = store.addUser("leaver", "leaver@mail.example", "secret1");
        AccountActivity account = account(user);
        account.findViewById(R.id.delete_account).performClick();
        TestApp.dialog().findViewById(R.id.buttonAccept).performClick();
        AlertDialog deleted = (AlertDialog) TestApp.dialog();
        assertEquals(account.getString(R.string.account_delete_success, "leaver", account.getString(R.string.app_name)),
                TestApp.texts(deleted.getWindow().getDecorView()).split("\n")[0]);
        assertFalse(store.users.containsKey(user.id));
        // "device1" is the ANDROID_ID that TestApp.servers gives the device, and deleting the
        // account clears its user there.
        assertNull(store.devices.get("device1").userId);
        assertFalse(UserDataSource.isLoggedIn());
        deleted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the deletion answer leads back to MainActivity.
        assertTrue(TestApp.next() instanceof MainActivity);
    }

    @Test
    public void notificationSettingsAreKeptByTheServer() {
        Store.User user = store.addUser("quiet", "quiet@mail.example", "secret1");
        AccountActivity account = account(user);
        account.findViewById(R.id.notifications_settings).performClick();
        NotificationsSettingsActivity settings = (NotificationsSettingsActivity) TestApp.next();
        ViewGroup rows = settings.findViewById(R.id.push_layout);
        // The four switch rows appear only after the settings arrive, so the wait is for exactly
        // four children.
        TestApp.waitFor("the settings", () -> rows.getChildCount() == 4);
        assertEquals("New followers\nLikes on my posts\nComments on my posts\nChat messages\n", TestApp.texts(rows));
        SwitchCompat likes = rows.getChildAt(1).findViewById(R.id.switch_notification);
        assertTrue(likes.isChecked());
        likes.performClick();
        // Turning off the likes switch shows a dialog while the setting is saved, and the Store is
        // checked once it hides: "like" is the only muted push.
        TestApp.waitFor("the setting saved", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(user.mutedPushes.contains("like"));
        assertEquals(1, user.mutedPushes.size());

        // A fresh screen with a null intent reloads from the Store: the likes row comes back off
        // and the followers row on.
        settings = TestApp.start(NotificationsSettingsActivity.class, null);
        ViewGroup again = settings.findViewById(R.id.push_layout);
        TestApp.waitFor("the settings", () -> again.getChildCount() == 4);
        assertFalse(((SwitchCompat) again.getChildAt(1).findViewById(R.id.switch_notification)).isChecked());
        assertTrue(((SwitchCompat) again.getChildAt(0).findViewById(R.id.switch_notification)).isChecked());
    }

    @Test
    public void pointsHistory() {
        Store.User user = store.addUser("earner", "earner@mail.example", "secret1");
        AccountActivity account = account(user);
        account.findViewById(R.id.log_points).performClick();
        LogPointsActivity log = (LogPointsActivity) TestApp.next();
        ListView entries = log.findViewById(R.id.points_list);
        TestApp.waitFor("the points log", () -> entries.getAdapter() != null);
        // The new user's single log entry is the 2 points for opening the app, so the total shows
        // "2" and the row starts with "+2  Open the app".
        assertEquals(log.getString(R.string.rewards_you_have_points, "2"), TestApp.texts(log.findViewById(R.id.total_points)).trim());
        assertEquals(1, entries.getAdapter().getCount());
        assertTrue(entries.getAdapter().getItem(0).toString().startsWith("+2  Open the app"));
    }
}

/*
 * Robolectric tests drive the profile-creation wizard screen by screen and check each result
 * against the Store that TestApp.servers() hands out before every test. signUp covers the local
 * nick check, the server's refusal of a taken nick, and what the stored user, the saved token, the
 * referrer preference and the device record hold afterwards. completeEachStep takes a signed-in,
 * unfinished user through the nick, knowledge, image, suggested, event and splash steps back to
 * the main screen. skipProfileCreation checks that omitting the wizard does not bring it back on
 * this or the next launch. The helpers read fields by view id, read the current step from the
 * fragment container, and press next and then wait.
 */
package net.norderio.androidapps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.norderio.androidapps.R;
import net.norderio.androidapps.TestApp;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.server.Store;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.custom_views.CustomEditText;
import net.norderio.androidapps.ui.fragments.ProfileFragment;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileImageFragment;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileKnowledgeFragment;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileSplashFragment;
import net.norderio.androidapps.ui.fragments.createprofile.ProfileSuggestedFragment;
import net.norderio.androidapps.ui.fragments.newpost.EventFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Sign up, complete the profile (each wizard step), skip profile creation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateProfileTest {
    /**
     * Reassigned by servers() before each test, so the static helpers below always read the
     * running test's store.
     */
    private static Store store;

    @Before
    public void servers() {
        store = TestApp.servers();
    }

    /** The wizard that the main screen opens for a guest. */
    private static CreateProfileActivity guestWizard() {
        // The cast below throws ClassCastException if the screen after the main one is not the
        // wizard.
        assertTrue(TestApp.launch() instanceof MainActivity);
        return (CreateProfileActivity) TestApp.next();
    }

    private static Store.User byMail(String mail) {
        // Linear scan that returns the first user with that mail, or null. Calling equals on the
        // argument skips users whose mail is null, but the argument itself must not be null.
        for (Store.User u : store.users.values()) if (mail.equals(u.mail)) return u;
        return null;
    }

    /**
     * The field's view must be a CustomEditText, or the cast throws.
     */
    private static void type(Activity screen, int field, String text) {
        ((CustomEditText) screen.findViewById(field)).setText(text);
    }

    private static Fragment step(CreateProfileActivity wizard) {
        // The wizard shows one step at a time in this container; the result is null while no step
        // is attached.
        return wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Presses "next" and waits for the step it leads to. */
    private static void next(CreateProfileActivity wizard, Class<?> step) {
        // Clicking alone is not enough, because the following step may appear later, so the wait
        // polls until the container holds an instance of the wanted class, using its simple name
        // as the label.
        wizard.findViewById(R.id.next_button).performClick();
        TestApp.waitFor(step.getSimpleName(), () -> step.isInstance(step(wizard)));
    }

    @Test
    public void signUp() {
        // Takes the nick "firstcomer" so the second attempt below is refused by the server.
        store.addUser("firstcomer", "firstcomer@mail.example", "secret1");
        assertTrue(TestApp.launch() instanceof MainActivity);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Stored before the wizard opens; the sign-up must empty it, as the last assertions check.
        prefs.edit().putString("referrer", "no-such-inviter").apply(); // as a /referrer/ link leaves it
        CreateProfileActivity wizard = (CreateProfileActivity) TestApp.next();
        type(wizard, R.id.profile_nick, "abc");
        type(wizard, R.id.profile_email, "newbie@mail.example");
        type(wizard, R.id.profile_password, "secret1");
        wizard.findViewById(R.id.next_button).performClick();
        // A three-letter nick is refused on the spot, so the error is read right after the click
        // with no wait, and no account exists yet.
        assertEquals(wizard.getString(R.string.error_nick_too_short), LoginTest.error(wizard, R.id.profile_nick).toString());
        assertNull(byMail("newbie@mail.example"));

        type(wizard, R.id.profile_nick, "firstcomer");
        wizard.findViewById(R.id.next_button).performClick();
        // A free-format nick that is already taken goes to the server, so the test polls until the
        // server's message is on the nick field.
        TestApp.waitFor("the taken nick refused", () -> LoginTest.error(wizard, R.id.profile_nick) != null
                && LoginTest.error(wizard, R.id.profile_nick).toString().equals("That nick is taken"));
        // The account already exists even though its nick was refused: mail, password and token
        // are stored, the nick stays null, and the app keeps that token.
        Store.User user = byMail("newbie@mail.example");
        assertEquals("secret1", user.password);
        assertNull(user.nick);
        assertEquals(user.token, UserDataSource.getToken());

        type(wizard, R.id.profile_nick, "newbie7");
        // A free nick moves the wizard on to the knowledge step.
        next(wizard, ProfileKnowledgeFragment.class);
        assertEquals("newbie7", user.nick);
        // After a successful nick the referrer preference is the empty string, not removed.
        assertEquals("", prefs.getString("referrer", null));
        // The Integer userId is unboxed here; a null would throw NullPointerException rather than
        // fail the assertion.
        assertEquals(user.id, (int) store.devices.get("device1").userId);
    }

    @Test
    public void completeEachStep() throws Exception {
        // The inviter must exist so the second referrer typed below is accepted.
        store.addUser("wizardinviter", "wizardinviter@mail.example", "secret1");
        // No nick and complete=false make the launch below open the wizard directly instead of the
        // main screen.
        Store.User user = store.addUser(null, "halfway@mail.example", "secret1");
        user.complete = false;
        TestApp.signIn(user);
        CreateProfileActivity wizard = (CreateProfileActivity) TestApp.launch();

        // The referrer field is part of the nick step for this user, so its presence marks that
        // step as ready.
        TestApp.waitFor("the nick step", () -> wizard.findViewById(R.id.referrer_layout) != null);
        type(wizard, R.id.profile_nick, "halfway");
        type(wizard, R.id.profile_referrer, "no-such-inviter");
        wizard.findViewById(R.id.next_button).performClick();
        // An unknown referrer leaves an error on that field and keeps the wizard on this step.
        TestApp.waitFor("the referrer refused", () -> LoginTest.error(wizard, R.id.profile_referrer) != null);
        type(wizard, R.id.profile_referrer, "wizardinviter");
        next(wizard, ProfileKnowledgeFragment.class);
        assertEquals("halfway", user.nick);
        assertEquals("wizardinviter", user.referrer);

        // The third level picture is stored as experience 3.
        wizard.findViewById(R.id.level3_img).performClick();
        ViewGroup topics = wizard.findViewById(R.id.topics_list_layout);
        assertEquals("Food\nTravel\nSport\nMusic\n", TestApp.texts(topics));
        // Row 1 is "Travel"; it is saved as topic "2", one more than its row.
        topics.getChildAt(1).performClick();
        next(wizard, ProfileImageFragment.class);
        assertEquals(3, user.experience);
        assertEquals("2", user.topics);

        String before = user.image;
        TestApp.pickPicture(wizard, wizard.findViewById(R.id.add_photo), java.awt.Color.BLUE);
        next(wizard, ProfileSuggestedFragment.class);
        // The new image path starts with Store.FILES, and the rest of the path is the key of the
        // uploaded file.
        assertTrue(!user.image.equals(before) && store.files.containsKey(user.image.substring(Store.FILES.length())));

        RecyclerView friends = wizard.findViewById(R.id.suggested_list);
        TestApp.waitFor("the suggested users", () -> friends.getChildCount() > 0);
        friends.getChildAt(0).findViewById(R.id.follow_button).performClick();
        // The follow goes to the server asynchronously, so the test waits until exactly one
        // followed user is stored.
        TestApp.waitFor("the follow", () -> user.following.size() == 1);
        next(wizard, EventFragment.class);
        // The event step's omit button leads straight to the splash, with no wait needed.
        wizard.findViewById(R.id.omit_button).performClick();
        assertTrue(step(wizard) instanceof ProfileSplashFragment);
        WebView welcome = wizard.findViewById(R.id.webview);
        // The welcome text arrives through loadDataWithBaseURL; until then the shadow reports
        // null.
        TestApp.waitFor("the welcome text", () -> shadowOf(welcome).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(welcome).getLastLoadDataWithBaseURL().data.contains("Welcome, halfway!"));

        wizard.findViewById(R.id.next_button).performClick();
        MainActivity main = (MainActivity) TestApp.next();
        // The main screen opens first and the complete flag is set afterwards, so it is polled.
        TestApp.waitFor("the profile marked complete", () -> user.complete);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileFragment);
        // The newest log entry names the completion; optString gives "" if the entry has no name.
        assertEquals("Complete your profile", user.log.get(user.log.size() - 1).optString("name"));
    }

    @Test
    public void skipProfileCreation() {
        CreateProfileActivity wizard = guestWizard();
        // Omitting finishes the wizard at once and starts the main screen.
        wizard.findViewById(R.id.omit_button).performClick();
        assertTrue(wizard.isFinishing());
        Activity main = TestApp.next();
        assertTrue(main instanceof MainActivity);
        TestApp.run(200);
        // After running queued work, nothing else was started, so the main screen did not reopen
        // the wizard.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A fresh launch must also stay on the main screen without starting the wizard.
        assertTrue(TestApp.launch() instanceof MainActivity);
        TestApp.run(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

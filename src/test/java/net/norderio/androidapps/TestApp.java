package net.norderio.androidapps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.server.Servers;
import net.norderio.androidapps.server.Store;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests and the start share: the server stand-ins, and the app's screens run the way
 * Android runs them, the main looper kept turning while background tasks talk to the stand-ins.
 */
public final class TestApp {
    private static final java.util.List<Activity> SCREENS = new java.util.ArrayList<>();

    /**
     * Starts the server stand-ins once, and gives this test's device its id, as every Android device has one; a chat socket,
     * Google client or Facebook log-in that an earlier test left is dropped, as a fresh app has none.
     */
    public static Store servers() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        SCREENS.clear();
        net.norderio.androidapps.data.ChatClient.disconnect();
        AppApplication.setGoogleApiClient(null);
        com.facebook.login.LoginManager.getInstance().logOut();
        return Servers.start();
    }

    /** Runs the main looper, its clock included, for about ms milliseconds of real time. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
    }

    /** Starts the app from its launcher entry, as the home screen does, and returns the screen after the splash. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return next();
    }

    /** Keeps the user's session on this device, as a log-in leaves it. */
    public static void signIn(Store.User user) {
        try {
            UserDataSource.saveUser(UserProfile.fromJson(new JSONObject().put("id", user.id).put("nick", user.nick).put("token", user.token)));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs an action that may end the app with System.exit, and tells whether it did. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T screen = Robolectric.buildActivity(activity, intent).setup().get();
        SCREENS.add(screen);
        return screen;
    }

    /**
     * Takes the screens that the test started off the window manager. A late background answer
     * would otherwise lay them out while Robolectric sets up the next test, before its application
     * exists, and the chat's and search's keyboard listeners then fail.
     */
    public static void closeScreens() {
        for (Activity screen : SCREENS) {
            View decor = screen.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) screen.getWindowManager().removeViewImmediate(decor);
        }
        SCREENS.clear();
    }

    /** Waits for the next activity the app starts, then starts it as Android would. */
    public static Activity next() {
        Intent[] started = new Intent[1];
        waitFor("the next screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            return start(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog on top, once one shows (a progress dialog only stands for a wait). */
    public static Dialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Picks a 400x300 picture of one colour from the gallery, through the image chooser sheet that
     * opener opens, and answers uCrop as it would: the picture cropped whole to its output.
     */
    public static void pickPicture(Activity screen, View opener, java.awt.Color color) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        opener.performClick();
        screen.findViewById(R.id.gallery_button).performClick();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, color.getRGB());
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, System.nanoTime() + ".png");
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/png");
        android.net.Uri picked = screen.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        java.io.File photo;
        try (android.database.Cursor c = screen.getContentResolver().query(picked, new String[] {android.provider.MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            photo = new java.io.File(c.getString(0));
        }
        photo.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "png", photo);
        Intent[] started = new Intent[1];
        waitFor("the gallery", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        shadowOf(screen).receiveResult(started[0], Activity.RESULT_OK, new Intent().setData(picked));
        waitFor("uCrop", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        android.net.Uri out = started[0].getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
        java.nio.file.Files.copy(photo.toPath(), new java.io.File(out.getPath()).toPath());
        shadowOf(screen).receiveResult(started[0], Activity.RESULT_OK, new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, out)
                .putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 400).putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 300));
    }

    /** The texts a view shows, in layout order. */
    public static String texts(View view) {
        assertNotNull(view);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

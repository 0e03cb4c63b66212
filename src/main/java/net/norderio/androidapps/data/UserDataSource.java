/*
 * Keeps the logged-in user's profile in the private "user" SharedPreferences file, where a
 * non-empty token is what marks a login. getToken, getUserId, getNick and getImageUrl check
 * isLoggedIn first and return a fallback when logged out: an empty string for the token, -1 for
 * the id, and null for nick and image URL. saveUser writes nick, token, id and image URL in one
 * asynchronous apply, while saveNick and saveImageUrl each change a single key.
 */
package net.norderio.androidapps.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.util.CrashReporter;

public class UserDataSource {

    public static boolean isLoggedIn() {
        SharedPreferences pref = AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing token reads as the empty default, so an absent token and an empty one both
        // count as logged out.
        return !pref.getString("token", "").isEmpty();
    }

    public static String getToken() {
        if (!isLoggedIn()) return "";
        SharedPreferences pref = AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        return pref.getString("token", "");
    }

    public static int getUserId() {
        if (!isLoggedIn()) return -1;
        SharedPreferences pref = AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        return pref.getInt("id", -1);
    }

    public static String getNick() {
        if (!isLoggedIn()) return null;
        SharedPreferences pref = AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns null when logged out, but an empty string when logged in with no nick stored.
        return pref.getString("nick", "");
    }

    public static String getImageUrl() {
        if (!isLoggedIn()) return null;
        SharedPreferences pref = AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        return pref.getString("img", null);
    }

    public static boolean isNick(String nick) {
        // The short-circuit skips nick.equals when logged out, so a null nick only throws while a
        // user is logged in.
        return isLoggedIn() && nick.equals(getNick());
    }

    public static boolean isUserId(int userId) {
        return isLoggedIn() && userId == getUserId();
    }

    public static void saveUser(UserProfile profile) {
        CrashReporter.logMessage(Log.DEBUG, "UserDataSource: user saved.");
        SharedPreferences.Editor edit = AppApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        edit.putString("nick", profile.getNick()).putString("token", profile.getToken()).putInt("id", profile.getId());
        // Without an image, any earlier "img" value stays in place rather than being removed.
        if (profile.getImage() != null) {
            edit.putString("img", profile.getImage().getFullUrl());
        }
        edit.apply();
    }

    public static void saveNick(String nick) {
        CrashReporter.logMessage(Log.DEBUG, "UserDataSource: nick saved.");
        AppApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("nick", nick).apply();
    }

    public static void saveImageUrl(String url) {
        AppApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("img", url).apply();
    }
}

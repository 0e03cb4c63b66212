/*
 * Drives login by three routes: nick and password, a Google account token, or a Facebook Graph
 * lookup. Each route ends in a LoginAuthorizeTask whose callbacks arrive here. On success, the
 * presenter caches the user, stores the route in the "login" preferences, installs the app config
 * and starts chat syncing when that feature is on. An error wipes the session through
 * clearSession, and a ban caches the user and shows a closing message. clearSession is static, so
 * other code can log out without a presenter.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.login.LoginAuthorizeTask;
import net.norderio.androidapps.definition.AppConfig;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.services.ChatJob;
import net.norderio.androidapps.ui.fragments.BaseAlertFragment;
import net.norderio.androidapps.util.ChatNotifications;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.UiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the login screen
 */

public class LoginPresenter implements LoginAuthorizeTask.AuthorizeListener {

    private final BaseAlertFragment view;
    private LoginAuthorizeTask loginTask;

    /**
     * Each login entry point writes this value, but it is persisted only on success or ban,
     * through saveLoginMethod.
     */
    private int loginMethod; // 0 = nick/password, 1 = Google, 2 = Facebook

    public LoginPresenter(BaseAlertFragment view) {
        this.view = view;
    }

    public void login(String nick, String password) {
        // Blocks a second nick/password request while one is pending. Each listener callback
        // clears loginTask again.
        if (loginTask != null) {
            return;
        }

        loginMethod = 0;

        boolean cancel = false;

        // Both fields are checked on every call, so the view gets either an error or a cleared
        // error (null) for each field. A password shorter than 4 characters is rejected.
        if (!TextUtils.isEmpty(password) && password.length() >= 4) {
            view.handleResult("password", null);
        } else {
            view.handleResult("password", view.getString(R.string.error_invalid_password));
            cancel = true;
        }

        if (TextUtils.isEmpty(nick)) {
            view.handleResult("nick", view.getString(R.string.error_field_required));
            cancel = true;
        } else {
            view.handleResult("nick", null);
        }

        if (!cancel) {
            // The loading dialog is dismissed in onLoggedIn, onBanned or onAuthorizeCancelled.
            UiHelper.showLoadingDialog(view.getActivity(), R.string.generic_loading);
            loginTask = new LoginAuthorizeTask(this, nick, password);
            loginTask.execute();
        }
    }

    public void loginWithGoogle(GoogleSignInAccount account) {
        loginMethod = 1;
        final String idToken = account.getIdToken();
        final String email = account.getEmail();
        // A missing photo URL is sent as an empty string.
        final String profilePictureUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
        loginWithServer(idToken, email, profilePictureUrl, 1);
    }

    public void loginWithFacebook(final AccessToken accessToken) {
        loginMethod = 2;
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, com.facebook.GraphResponse response) {
                // The user id comes from the request's access token, not from the returned JSON,
                // so it is available even when jsonObject is null. The email stays empty when it
                // is absent, null or can't be parsed.
                String id = response.getRequest().getAccessToken().getUserId();
                String email = "";
                if (jsonObject != null) {
                    try {
                        if (jsonObject.has("email") && !jsonObject.isNull("email")) {
                            email = jsonObject.getString("email");
                        }
                    } catch (JSONException e) {
                        CrashReporter.logMessage(Log.ERROR, "Error attemptLoginFacebook parsing email");
                    }
                }
                loginWithServer(id, email, "", 2);
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "email, user_friends");
        request.setParameters(parameters);
        // Runs asynchronously. The callback then starts the server login with source 2.
        request.executeAsync();
    }

    private void loginWithServer(String id, String email, String profilePictureUrl, int source) {
        // Tasks started by the Google and Facebook routes are not kept in loginTask.
        new LoginAuthorizeTask(this, id, email, profilePictureUrl, source).execute();
    }

    private void saveLoginMethod() {
        AppApplication.getContext().getSharedPreferences("login", Context.MODE_PRIVATE)
                .edit()
                .putInt("loginMethod", loginMethod)
                .apply();
    }

    @Override
    public void onLoggedIn(UserProfile user, AppConfig appConfig, ArrayList<Reward2> rewards, Points newPoints) {
        loginTask = null;

        UiHelper.dismissProgressDialog();

        // Slot 1 is set to "Yes" on login, and clearSession sets it back to "No".
        AppApplication.setCustomDimension(1, "Yes");

        // Cache user profile
        UserDataSource.saveUser(user);
        saveLoginMethod();

        // Save app config
        AppApplication.setConfig(appConfig);

        // Start chat messages service job
        if (AppApplication.isFeatureEnabled("chat")) {
            ChatJob.scheduleChatJob();
            ChatNotifications.refreshChatNotifications();
        }

        // The rewards and points from the login response reach the view last, after the user,
        // login method and config are saved.
        view.onPointsLoaded(rewards, newPoints);
    }

    @Override
    public void onError(String errorMessage) {
        loginTask = null;
        view.showMessage(errorMessage);
        // clearSession also signs out of Facebook and Google, so a failed social login doesn't
        // leave the provider session active.
        clearSession();
        CrashReporter.logMessage(Log.ERROR, "LoginPresenter: Error onLoginError: " + errorMessage);
    }

    @Override
    public void onBanned(UserProfile user, String banMessage) {
        loginTask = null;
        UiHelper.dismissProgressDialog();
        CrashReporter.logMessage(Log.ERROR, "LoginPresenter: Banned: " + banMessage);

        // Cache user profile
        UserDataSource.saveUser(user);
        saveLoginMethod();
        view.showClosingMessage(banMessage);
    }

    @Override
    public void onAuthorizeCancelled() {
        loginTask = null;
        UiHelper.dismissProgressDialog();
    }

    /**
     * Clears six preference groups and resets the config to new AppConfig(true, true). It signs
     * out of Facebook when a token exists and of Google when the client is connected, then empties
     * the app index, cancels the chat job and marks slot 1 "No".
     */
    public static void clearSession() {
        Context context = AppApplication.getContext();

        // Clear user info
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("draft", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("chat_notifications", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("manufacturer", Context.MODE_PRIVATE).edit().clear().apply();

        // Clear app config
        AppApplication.setConfig(new AppConfig(true, true));

        // Logout from Facebook
        if (AccessToken.getCurrentAccessToken() != null) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }

        // Logout from Google
        if (AppApplication.getGoogleApiClient() != null && AppApplication.getGoogleApiClient().isConnected()) {
            com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(AppApplication.getGoogleApiClient());
        }

        // App Indexing API: remove everything from the index
        com.google.android.gms.tasks.Task<Void> result = com.google.firebase.appindexing.FirebaseAppIndex.getInstance().removeAll();
        // removeAll runs asynchronously, so clearSession returns before it finishes. Its outcome
        // is only logged.
        result.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                CrashReporter.logMessage(Log.INFO, "App Indexing API: Successfully removed all");
            }
        });
        result.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CrashReporter.logMessage(Log.ERROR, "App Indexing API: Failed to remove all, " + e.getMessage());
            }
        });

        // Cancel chat scheduled job
        ChatJob.cancelChatJob();

        AppApplication.setCustomDimension(1, "No");
    }
}

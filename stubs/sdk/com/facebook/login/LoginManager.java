// Stand-in for the Facebook SDK's LoginManager: no log-in screen is shown here. Log-in signs in the
// Facebook account that the device holds (AccountManager, type com.facebook.auth.login): its token
// becomes the current one and the registered callback hears onSuccess; with no such account it hears
// onCancel (both on the main looper). Log-out clears the current token.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Account[] accounts = AccountManager.get(fragment.getContext().getApplicationContext()).getAccountsByType("com.facebook.auth.login");
        final AccessToken token = accounts.length == 0 ? null : new AccessToken(accounts[0]);
        if (token != null) {
            AccessToken.setCurrentAccessToken(token);
        }
        final FacebookCallback<LoginResult> current = callback;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (token != null) {
                        current.onSuccess(new LoginResult(token));
                    } else {
                        current.onCancel();
                    }
                }
            });
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

// Stand-in for Play services' GoogleSignInApi: no sign-in screen is shown here; the result of a sign-in
// is the Google account that the device holds (AccountManager, type com.google), or "not signed in"
// when it holds none. Signing out has nothing to do.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    private GoogleApiClient client;

    /** The sign-in screen's intent; no app here handles it. The client's context is kept for the result. */
    public Intent getSignInIntent(GoogleApiClient client) {
        this.client = client;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        return new GoogleSignInResult(accounts.length == 0 ? null : new GoogleSignInAccount(accounts[0]));
    }

    public void signOut(GoogleApiClient client) {
    }
}

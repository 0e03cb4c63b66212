// Stand-in for Play services' GoogleSignInApi: there is no Google account here, so every sign-in
// result says "not signed in" and signing out has nothing to do.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    /** The sign-in screen's intent; no app here handles it. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null);
    }

    public void signOut(GoogleApiClient client) {
    }
}

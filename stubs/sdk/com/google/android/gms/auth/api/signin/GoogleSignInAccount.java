// Stand-in for Play services' GoogleSignInAccount: a Google account that the device holds. The device
// knows it by its name alone, so that name is its e-mail, its display name and its id token; it has no
// photo.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {

    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public String getIdToken() {
        return account.name;
    }

    public String getEmail() {
        return account.name;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getDisplayName() {
        return account.name;
    }
}

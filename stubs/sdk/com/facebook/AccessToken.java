// Stand-in for the Facebook SDK's AccessToken: the Facebook account that the device holds (AccountManager,
// type com.facebook.auth.login), known by its name alone, which is also its user id. A log-in makes it
// the current token until log-out (see LoginManager).
package com.facebook;

import android.accounts.Account;

public class AccessToken {

    private static AccessToken current;

    final Account account;

    public AccessToken(Account account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return account.name;
    }
}

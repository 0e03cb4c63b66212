// Stand-in for the Facebook SDK's AccessToken: no Facebook account is signed in here, so there is no
// current token and nothing makes one.
package com.facebook;

public abstract class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public abstract String getUserId();
}

// Stand-in for the Facebook SDK's LoginResult: a successful log-in. Log-in never succeeds here, so
// nothing makes one.
package com.facebook.login;

import com.facebook.AccessToken;

public abstract class LoginResult {

    public abstract AccessToken getAccessToken();
}

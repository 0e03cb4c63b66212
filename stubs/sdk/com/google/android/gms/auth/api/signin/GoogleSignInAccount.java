// Stand-in for Play services' GoogleSignInAccount: a signed-in Google account. There is none here, so
// nothing makes one; only its type and getters exist.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public abstract class GoogleSignInAccount {

    public abstract String getIdToken();

    public abstract String getEmail();

    public abstract Uri getPhotoUrl();

    public abstract String getDisplayName();
}

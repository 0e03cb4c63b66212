// Stand-in for Play services' AppInvite: only the API name that a GoogleApiClient is built with.
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public final class AppInvite {

    public static final Api<Void> API = new Api<>("AppInvite.API");

    private AppInvite() {
    }
}

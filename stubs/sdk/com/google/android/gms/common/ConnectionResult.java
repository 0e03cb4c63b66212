// Stand-in for Play services' ConnectionResult. Nothing here fails to connect, so no result with an
// error is ever made.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    public String getErrorMessage() {
        return null;
    }
}

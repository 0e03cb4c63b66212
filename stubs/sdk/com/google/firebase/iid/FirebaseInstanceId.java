// Stand-in for Firebase's FirebaseInstanceId: no push server hands out a token here, so the token is
// null unless a test sets token.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    /** The push token; null means this device has none. */
    public static String token;

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}

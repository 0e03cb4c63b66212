// Stand-in for Firebase's FirebaseInstanceIdService: the base class of the app's token service. No
// token ever changes here, so onTokenRefresh is only called by whoever delivers a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

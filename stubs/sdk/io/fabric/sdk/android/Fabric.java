// Stand-in for Fabric: starting it with its kits does nothing more; Crashlytics logs on its own.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}

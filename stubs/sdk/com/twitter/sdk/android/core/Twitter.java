// Stand-in for Twitter Kit's core: there is no Twitter account here, so initialising sets up nothing.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    public static void initialize(Context context) {
    }
}

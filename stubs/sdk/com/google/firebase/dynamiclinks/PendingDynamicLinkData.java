// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: a link found for this launch. None is
// ever found here, so nothing makes one.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public abstract class PendingDynamicLinkData {

    public abstract Uri getLink();
}

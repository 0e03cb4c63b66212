// Stand-in for the Facebook SDK's AppLinkData: there is no deferred app link here, so the handler
// hears null.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public abstract class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public abstract Uri getTargetUri();
}

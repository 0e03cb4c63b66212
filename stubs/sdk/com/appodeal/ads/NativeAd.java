// Stand-in for Appodeal's NativeAd: one ad to show in a list. Appodeal has no ads here, so nothing
// implements it.
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

public interface NativeAd {
    String getTitle();

    String getDescription();

    String getCallToAction();

    float getRating();

    String getIconUrl();

    String getMainImageUrl();

    View getProviderView(Context context);

    void registerViewForInteraction(View view);

    void unregisterViewForInteraction();
}

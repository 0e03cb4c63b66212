// Stand-in for the Facebook SDK's ShareLinkContent: the link to share. Shares end cancelled here (see
// ShareDialog), so nothing reads it.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private ShareLinkContent() {
    }

    public static class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}

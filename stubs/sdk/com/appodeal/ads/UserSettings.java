// Stand-in for Appodeal's UserSettings: who sees the ads; there are none here, so nothing reads it.
package com.appodeal.ads;

public class UserSettings {

    public UserSettings setUserId(String userId) {
        return this;
    }
}

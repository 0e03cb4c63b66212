// Stand-in for the Facebook SDK's MessageDialog (share through Messenger): like ShareDialog here, a
// share ends cancelled and nothing is sent.
package com.facebook.share.widget;

import android.app.Activity;

public class MessageDialog extends ShareDialog {

    public MessageDialog(Activity activity) {
        super(activity);
    }
}

// Stand-in for ExoPlayer 2.5's DefaultRenderersFactory. The stand-in player renders nothing, so it
// holds nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}

// Stand-in for ExoPlayer 2.5's DefaultDataSourceFactory. The stand-in player reads no media data, so
// it holds nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}

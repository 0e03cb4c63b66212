// Stand-in for ExoPlayer 2.5's PlaybackParameters: only the type of a listener argument; the stand-in
// player always plays at normal speed, so it never makes one.
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    private PlaybackParameters() {
    }
}

// Stand-in for ExoPlayer 2.5's Timeline: only the type of a listener argument; the stand-in player
// never makes one.
package com.google.android.exoplayer2;

public final class Timeline {

    private Timeline() {
    }
}

// Stand-in for ExoPlayer 2.5's TrackGroupArray: only the type of a listener argument; the stand-in
// player has no tracks, so it never makes one.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}

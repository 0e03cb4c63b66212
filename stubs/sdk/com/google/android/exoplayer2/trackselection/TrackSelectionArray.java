// Stand-in for ExoPlayer 2.5's TrackSelectionArray: only the type of a listener argument; the stand-in
// player has no tracks, so it never makes one.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}

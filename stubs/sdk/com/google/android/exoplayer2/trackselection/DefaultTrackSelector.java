// Stand-in for ExoPlayer 2.5's DefaultTrackSelector. The stand-in player has no tracks to choose.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}

// Stand-in for ExoPlayer 2.5's DefaultLoadControl. The stand-in player buffers nothing, so it holds
// nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}

// Stand-in for ExoPlayer 2.5's DefaultExtractorsFactory. The stand-in player demuxes nothing.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}

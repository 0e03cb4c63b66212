// Stand-in for ExoPlayer 2.5's SimpleExoPlayer: a player with no codec. It keeps its state (idle,
// ready, ended), play/pause, a position that runs with the clock while playing, and its volume, and
// tells its listeners of state changes on the main looper. It ends when the position reaches the
// media's length, where the media's metadata gives one.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = durationMs;
            setState(STATE_ENDED);
        }
    };
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = -1;
    /** The position when the clock last started or stopped counting, and that moment. */
    private long position;
    private long positionTime;
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        durationMs = mediaSource.getDurationMs();
        if (resetPosition) {
            position = 0;
        }
        positionTime = SystemClock.uptimeMillis();
        setState(STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            position = getCurrentPosition();
            positionTime = SystemClock.uptimeMillis();
            this.playWhenReady = playWhenReady;
            setState(state);
        }
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        positionTime = SystemClock.uptimeMillis();
        setState(state == STATE_ENDED && (durationMs < 0 || positionMs < durationMs) ? STATE_READY : state);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getCurrentPosition() {
        if (state != STATE_READY || !playWhenReady) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - positionTime;
        return durationMs < 0 ? now : Math.min(now, durationMs);
    }

    public void release() {
        handler.removeCallbacks(end);
        listeners.clear();
        state = STATE_IDLE;
    }

    /** Sets the state, tells the listeners added by then, and schedules the end while playing. */
    private void setState(final int newState) {
        state = newState;
        handler.removeCallbacks(end);
        if (state == STATE_READY && playWhenReady && durationMs >= 0) {
            handler.postDelayed(end, Math.max(0, durationMs - getCurrentPosition()));
        }
        final boolean play = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(play, newState);
                }
            }
        });
    }
}

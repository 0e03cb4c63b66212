/*
 * An editing preview for a chosen video. setUri builds an ExoPlayer for a URI and attaches it to
 * the player view, and the delete button tears it down, shows the center button and tells the
 * listener. The mute state is a static flag shared by all instances, so a newly set video starts
 * with whatever mute state was last chosen in any of them. The center button only reports taps
 * through the listener and does not start playback itself.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import net.norderio.androidapps.R;

public class CustomEditableVideoView extends FrameLayout {

    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Static, so toggling mute on one view sets the starting volume of the next player any
     * instance builds; starts as muted.
     */
    private static boolean muted = true;
    private EditableVideoListener listener;

    public CustomEditableVideoView(Context context) {
        super(context);
        init(context);
    }

    public CustomEditableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_editable_video_view, this, true);
        ((AspectRatioFrameLayout) findViewById(R.id.frame_layout)).setAspectRatio(16f / 9f);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.findViewById(R.id.mute).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setMuted uses the player without a null check, so the toggle does nothing until
                // setUri has built one.
                if (player != null) {
                    setMuted(!muted);
                }
            }
        });
        findViewById(R.id.center_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick();
                }
            }
        });
        playerView.findViewById(R.id.delete).setVisibility(VISIBLE);
        playerView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Release, then show the center button, then notify, so the listener sees an empty
                // player view.
                releasePlayer();
                showEndState();
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
    }

    public void setUri(Uri uri) {
        // Any earlier player is released before a new one is built, so one view holds at most one
        // player.
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext()), new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(), new DefaultLoadControl());

        com.google.android.exoplayer2.source.ExtractorMediaSource mediaSource = new com.google.android.exoplayer2.source.ExtractorMediaSource(uri,
                new DefaultDataSourceFactory(getContext(), "ua"), new DefaultExtractorsFactory(), null, null);

        // The position is reset for the new source; this class itself never calls
        // setPlayWhenReady, so starting playback is left to the player and its controls.
        player.prepare(mediaSource, true, false);
        // Must come after the player is created, since setMuted dereferences it.
        setMuted(muted);
        playerView.setPlayer(player);
    }

    public void showEndState() {
        // Detaches without releasing, so the player stays alive until releasePlayer or the next
        // setUri.
        playerView.setPlayer(null);
        findViewById(R.id.center_button).setVisibility(VISIBLE);
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        playerView.setPlayer(null);
    }

    public void hideCenterButton() {
        findViewById(R.id.center_button).setVisibility(GONE);
    }

    /**
     * Volume is 0 when muted and 1 otherwise, with the icon swapped to match; it needs a non-null
     * player.
     */
    public void setMuted(boolean muted) {
        CustomEditableVideoView.muted = muted;
        if (muted) {
            player.setVolume(0.0f);
            ((ImageView) playerView.findViewById(R.id.mute)).setImageResource(R.drawable.icon_sound_off);
        } else {
            player.setVolume(1.0f);
            ((ImageView) playerView.findViewById(R.id.mute)).setImageResource(R.drawable.icon_sound_on);
        }
    }

    public void setRatio(float ratio) {
        ((AspectRatioFrameLayout) findViewById(R.id.frame_layout)).setAspectRatio(ratio);
    }

    public void setListener(EditableVideoListener listener) {
        this.listener = listener;
    }

    public interface EditableVideoListener {
        void onPlayClick();
        void onDelete();
    }
}

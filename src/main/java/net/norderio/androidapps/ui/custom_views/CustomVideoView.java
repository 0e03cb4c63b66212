/*
 * A video card that either shows a preview image with a play button or plays the video in an
 * ExoPlayer, and then overlays an end screen with replay, share and related-post buttons. setVideo
 * decides which, startPlayback builds the player from the video URL only when none exists, and
 * stopPlayback releases it; the button handlers set up in initViews call these too. The ended
 * flag, set by the player listener, lets a repeated setVideo for the same video bring the end
 * screen back. During normal playback a once-a-second poll reports when ten seconds have been
 * watched, and the mute flag is static and shared by all instances.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.VideoInfo;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.PackageChecker;
import net.norderio.androidapps.util.WeakContextHolder;

public class CustomVideoView extends FrameLayout {

    public interface VideoListener {
        void onPlaybackStarted();
        void onShare(int network);
        void onRelatedSelected(int postId);
        void onReplay();
        void onTenSecondsWatched();
    }

    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Static, so the mute choice made in one view carries to every player built afterwards in any
     * instance; starts as muted.
     */
    private static boolean muted = true;
    private VideoInfo video;
    private VideoListener listener;
    private WeakContextHolder imageOptions;
    /**
     * Set when the player reports the ended state, cleared on replay or when setVideo receives a
     * different video.
     */
    private boolean ended = false;
    /**
     * Together with progressRunnable this is non-null only while the ten-second poll is pending;
     * stopPlayback and the poll itself null both.
     */
    private Handler handler;
    private Runnable progressRunnable;

    public CustomVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_video_view, this, true);
        ((AspectRatioFrameLayout) findViewById(R.id.frame_layout)).setAspectRatio(16f / 9f);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.findViewById(R.id.mute).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setMuted dereferences the player, so the toggle does nothing until a player
                // exists.
                if (player != null) {
                    setMuted(!muted);
                }
            }
        });
        findViewById(R.id.center_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // false means a normal start: play at once, notify onPlaybackStarted and start the
                // ten-second poll.
                startPlayback(false);
            }
        });
        findViewById(R.id.play_again).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a player still held, replay rewinds to 0 and plays it without building a
                // new one.
                if (player != null) {
                    ended = false;
                    findViewById(R.id.end_layout).setVisibility(GONE);
                    player.seekTo(0L);
                    player.setPlayWhenReady(true);
                    playerView.hideController();
                } else {
                    // Without a player, startPlayback(true) builds one paused and without the
                    // poll, so play is started here; if no URL was available no player exists and
                    // the end screen stays.
                    startPlayback(true);
                    if (player != null) {
                        ended = false;
                        findViewById(R.id.end_layout).setVisibility(GONE);
                        player.setPlayWhenReady(true);
                    }
                }
                // onReplay fires in both branches, including the case where no player could be
                // built.
                if (listener != null) {
                    listener.onReplay();
                }
            }
        });
        findViewById(R.id.share_facebook).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Each share button passes its own fixed code: 0 from this button, 4 from
                    // clipboard, 1 from Twitter and 2 from WhatsApp.
                    listener.onShare(0);
                }
            }
        });
        findViewById(R.id.share_clipboard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare(4);
                }
            }
        });
        // The Twitter and WhatsApp buttons are shown only when PackageChecker reports the app
        // installed; otherwise they are hidden and get no click listener.
        if (PackageChecker.isInstalled("com.twitter.android")) {
            findViewById(R.id.share_twitter).setVisibility(VISIBLE);
            findViewById(R.id.share_twitter).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShare(1);
                    }
                }
            });
        } else {
            findViewById(R.id.share_twitter).setVisibility(GONE);
        }
        if (PackageChecker.isInstalled("com.whatsapp")) {
            findViewById(R.id.share_whatsapp).setVisibility(VISIBLE);
            findViewById(R.id.share_whatsapp).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShare(2);
                    }
                }
            });
        } else {
            findViewById(R.id.share_whatsapp).setVisibility(GONE);
        }
    }

    public void setVideo(VideoInfo newVideo, Image image, WeakContextHolder imageOptions) {
        boolean wasEnded;
        // Compared by reference, so only the same VideoInfo object keeps its ended state; an equal
        // but different object starts fresh.
        if (newVideo == video) {
            wasEnded = ended;
        } else {
            wasEnded = false;
            ended = false;
        }
        video = newVideo;
        this.imageOptions = imageOptions;
        // Always releases the current player first, so startPlayback below finds player null and
        // builds a new one.
        stopPlayback();
        if (wasEnded) {
            // Returning to an ended video rebuilds the player paused, with no poll, and shows the
            // end screen again so replay works.
            startPlayback(true);
            findViewById(R.id.end_layout).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.end_layout).setVisibility(GONE);
            // The related button stays hidden until setRelatedVideo is called for this video.
            findViewById(R.id.related_button).setVisibility(INVISIBLE);
            // A view count of -1 hides the count; 1 uses the singular string and any other value
            // the formatted plural, e.g. 12 fills R.string.video_views with 12.
            if (newVideo.getViewCount() != -1) {
                findViewById(R.id.count_views).setVisibility(VISIBLE);
            if (newVideo.getViewCount() == 1) {
                ((TextView) findViewById(R.id.count_views)).setText(getContext().getString(R.string.video_views_single));
            } else {
                ((TextView) findViewById(R.id.count_views)).setText(getContext().getString(R.string.video_views, newVideo.getViewCount()));
            }
            } else {
                findViewById(R.id.count_views).setVisibility(GONE);
            }
            // With a preview image the card waits for a tap on the center button; with a null
            // image playback starts at once.
            if (image != null) {
                findViewById(R.id.player_view).setVisibility(GONE);
                findViewById(R.id.preview).setVisibility(VISIBLE);
                findViewById(R.id.preview_loading_layout).setVisibility(VISIBLE);
                findViewById(R.id.center_button).setVisibility(VISIBLE);
                ImageLoader.loadImageWithPlaceholderView(image, imageOptions, (ImageView) findViewById(R.id.preview), findViewById(R.id.preview_loading_layout));
                if (newVideo.getViewCount() != -1) {
                    findViewById(R.id.preview_count_views).setVisibility(VISIBLE);
                    if (newVideo.getViewCount() == 1) {
                        ((TextView) findViewById(R.id.preview_count_views)).setText(getContext().getString(R.string.video_views_single));
                    } else {
                        ((TextView) findViewById(R.id.preview_count_views)).setText(getContext().getString(R.string.video_views, newVideo.getViewCount()));
                    }
                } else {
                    findViewById(R.id.preview_count_views).setVisibility(GONE);
                }
            } else {
                startPlayback(false);
            }
        }
    }

    private void startPlayback(boolean loopPlayback) {
        // A player is built only when none exists and the video has a URL; otherwise the existing
        // player, if any, is reused.
        if (player == null && video != null && video.getUrl() != null) {
            // Player is null here, so this only cancels any leftover poll and detaches the view.
            stopPlayback();
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext()), new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(), new DefaultLoadControl());

            com.google.android.exoplayer2.source.ExtractorMediaSource mediaSource = new com.google.android.exoplayer2.source.ExtractorMediaSource(Uri.parse(video.getUrl()),
                    new DefaultDataSourceFactory(getContext(), "ua"), new DefaultExtractorsFactory(), null, null);

            player.prepare(mediaSource, true, false);
            // Placed after the player is created because setMuted uses it without a null check.
            setMuted(muted);
            playerView.setPlayer(player);
            // Only state changes are handled; the other callbacks are empty.
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // 4: playback has ended
                    if (playbackState == 4) {
                        // The end screen appears and the controller is hidden so the replay and
                        // share buttons are not covered.
                        ended = true;
                        findViewById(R.id.end_layout).setVisibility(VISIBLE);
                        playerView.hideController();
                    }
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onPositionDiscontinuity() {

                }

                @Override
                public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
                        com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

                }

                @Override
                public void onRepeatModeChanged(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {

                }
            });
        }
        if (player != null) {
            if (loopPlayback) {
                // true prepares the player but leaves it paused, and skips onPlaybackStarted and
                // the poll.
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(true);
                if (listener != null) {
                    listener.onPlaybackStarted();
                }
                // A new Handler is created for each normal start and bound to the calling thread's
                // looper.
                handler = new Handler();
                // Polls once a second, starting now. When player.getCurrentPosition() exceeds 10000, it calls
                // onTenSecondsWatched once and stops. A listener must be set by then, because it
                // is called without a null check.
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 10000 is milliseconds of playback position, i.e. ten seconds.
                        if (player != null && player.getCurrentPosition() > 10000) {
                            listener.onTenSecondsWatched();
                            if (handler != null && progressRunnable != null) {
                                handler.removeCallbacks(progressRunnable);
                                handler = null;
                                progressRunnable = null;
                            }
                        } else {
                            if (handler != null && progressRunnable != null) {
                                // The poll re-posts itself every 1000 ms until the threshold or
                                // until stopPlayback nulls the fields.
                                handler.postDelayed(progressRunnable, 1000L);
                            }
                        }
                    }
                };
                handler.post(progressRunnable);
            }

            // The controller is hidden 1000 ms later in both modes, with the delayed task posted
            // on a separate Handler that stopPlayback does not cancel.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerView != null) {
                        playerView.hideController();
                    }
                }
            }, 1000);
        }
        // These run even when no player was built, so the preview is swapped for the player view
        // regardless.
        findViewById(R.id.center_button).setVisibility(GONE);
        findViewById(R.id.preview).setVisibility(GONE);
        findViewById(R.id.preview_count_views).setVisibility(GONE);
        findViewById(R.id.player_view).setVisibility(VISIBLE);
    }

    public void stopPlayback() {
        // Cancels the ten-second poll before releasing so it cannot read a released player.
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            handler = null;
            progressRunnable = null;
        }
        // With nothing held this step is skipped and only the view is detached, so repeated calls
        // do no harm.
        if (player != null) {
            player.release();
            player = null;
        }
        playerView.setPlayer(null);
    }

    public void setMuted(boolean muted) {
        CustomVideoView.muted = muted;
        if (muted) {
            // Volume is 0 when muted and 1 otherwise, with the icon swapped to match; callers must
            // ensure a player exists.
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

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    // 3: ready, 2: buffering
    public boolean isPlaying() {
        // A ready but paused player still counts as playing, while the ended state 4 does not.
        return player != null && (player.getPlaybackState() == 3 || player.getPlaybackState() == 2);
    }

    public void pausePlayback() {
        if (player != null) {
            // The player and its position are kept, so isStopped stays false after a pause.
            player.setPlayWhenReady(false);
        }
    }

    public void setRelatedVideo(final Post related) {
        // Uses the first image of the related post and the image options stored by the last
        // setVideo; setVideo hides this button again unless the video had ended.
        findViewById(R.id.related_button).setVisibility(VISIBLE);
        ((TextView) findViewById(R.id.related_name)).setText(related.getTitle());
        ImageLoader.loadImage((Image) related.getImages().get(0), imageOptions, (ImageView) findViewById(R.id.related_img));
        findViewById(R.id.related_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be set before the
                // related button is tapped.
                listener.onRelatedSelected(related.getId());
            }
        });
    }

    public boolean isStopped() {
        // True before any playback has started and after stopPlayback or setVideo has released the
        // player.
        return player == null;
    }
}

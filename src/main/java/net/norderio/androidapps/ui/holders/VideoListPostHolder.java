/*
 * Binds a video post in the feed and drives autoplay through two self-reposting tasks on one
 * Handler. After a new setup, checkVisibilityTask polls every 100 ms and clicks the center button
 * once the video has stayed fully on screen for more than 500 ms; when playback starts it is
 * removed and playbackProgressTask takes over, pausing the video whenever its top reaches the top
 * of the window. currentPosition lets a rebind at the same layout position skip resetting a video
 * that is not stopped. release removes both tasks and stops playback.
 */
package net.norderio.androidapps.ui.holders;

import android.os.Handler;
import android.view.View;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.adapters.FeedAdapter;
import net.norderio.androidapps.ui.custom_views.CustomVideoView;

/**
 * A ViewHolder for a video post RecyclerView list item.
 */
public class VideoListPostHolder extends AbstractListPostHolder {

    /**
     * Layout position of the last video setup; -1 before the first bind, so the first bind always
     * sets the video up.
     */
    private int currentPosition = -1;
    /**
     * Time the video was first seen fully visible in the current streak; 0 means no streak has
     * started.
     */
    private long viewStartTime = 0;
    /**
     * Created on the constructing thread's Looper, so both tasks run on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable checkVisibilityTask;
    private final Runnable playbackProgressTask;

    public VideoListPostHolder(final View root) {
        super(root);

        // autoplays the video once it has been fully visible for a while
        checkVisibilityTask = new Runnable() {
            @Override
            public void run() {

                final boolean fullyVisible;
                int[] location = new int[2];
                root.findViewById(R.id.video).getLocationInWindow(location);
                int top = location[1];
                int bottom = top + root.findViewById(R.id.video).getHeight();
                // Usable height is the display height minus the main bar height, and the video
                // counts as fully visible only when it lies strictly between 0 and that value.
                int screenSize = root.getResources().getDisplayMetrics().heightPixels
                        - (int) root.getResources().getDimension(R.dimen.main_bar_height);
                fullyVisible = top > 0 && bottom < screenSize;

                if (fullyVisible) {
                    if (viewStartTime == 0) {
                        viewStartTime = System.currentTimeMillis();
                        handler.postDelayed(VideoListPostHolder.this.checkVisibilityTask, 100);
                    } else {
                        int TIME_REQUIRED_BEFORE_AUTOPLAY = 500;
                        long now = System.currentTimeMillis();
                        // Example: the first fully visible tick records t=0, ticks up to 500 ms
                        // repost, and the first tick past 500 ms clicks the center button; nothing
                        // reposts after the click, so polling stops there.
                        if (now > viewStartTime + TIME_REQUIRED_BEFORE_AUTOPLAY) {
                            root.findViewById(R.id.center_button).performClick();
                        } else {
                            handler.postDelayed(VideoListPostHolder.this.checkVisibilityTask, 100);
                        }
                    }

                } else {
                    // Leaving full visibility restarts the 500 ms wait.
                    viewStartTime = 0;
                    handler.postDelayed(VideoListPostHolder.this.checkVisibilityTask, 100);
                }
            }
        };

        // pauses the playing video once it reaches the top of the window
        playbackProgressTask = new Runnable() {
            @Override
            public void run() {
                CustomVideoView videoView = (CustomVideoView) root.findViewById(R.id.video);
                if (videoView.isPlaying()) {

                    int[] location = new int[2];
                    root.findViewById(R.id.video).getLocationInWindow(location);

                    // Checked only while playing; the task reposts itself every 100 ms regardless,
                    // until its callbacks are removed.
                    if (location[1] <= 0) {
                        videoView.pausePlayback();
                    }

                }
                handler.postDelayed(VideoListPostHolder.this.playbackProgressTask, 100);
            }
        };
    }

    /**
     * The third argument is used as the adapter position for column padding, and highlight is
     * always 0 here.
     */
    @Override
    public void bindPost(final Post post, final FeedAdapter.FeedListener listener, final int position) {
        super.bindListPost(post, listener, 0, position);
        bindPostType(post, listener);
        animateLike = true;
    }

    private void bindPostType(final Post post, final FeedAdapter.FeedListener listener) {

        final int pos = getLayoutPosition();
        final CustomVideoView videoView = (CustomVideoView) itemView.findViewById(R.id.video);
        // Setup is skipped when the same layout position is rebound and the video has not stopped,
        // so a playing video is not reset; a new position or a stopped video gets a fresh video
        // and listener.
        if (pos != currentPosition || videoView.isStopped()) {
            videoView.setVideo(post.getVideoUrl(), post.getImages().get(0), listener.getContextHolder());
            videoView.setListener(new CustomVideoView.VideoListener() {

                @Override
                public void onPlaybackStarted() {
                    // Playback start swaps polling: the autoplay check stops and the scroll-pause
                    // check begins.
                    handler.removeCallbacks(checkVisibilityTask);
                    handler.post(playbackProgressTask);
                    AppApplication.trackEvent("List", "Play");
                    listener.onVideo(post.getId(), videoView);
                }

                @Override
                public void onReplay() {
                    // Removing before posting keeps a single progress chain running.
                    handler.removeCallbacks(playbackProgressTask);
                    handler.post(playbackProgressTask);
                }

                @Override
                public void onShare(int network) {
                    listener.onChoiceVote(post.getId(), network);
                }

                @Override
                public void onRelatedSelected(int postId) {
                    listener.openRelatedVideo(postId);
                }

                @Override
                public void onTenSecondsWatched() {
                    AppApplication.trackEvent("List", "10s played");
                }

            });
            currentPosition = pos;
            viewStartTime = 0;
            // Removing before posting keeps one visibility chain per holder, and viewStartTime was
            // reset above so the 500 ms wait starts over for the new video.
            handler.removeCallbacks(checkVisibilityTask);
            handler.post(checkVisibilityTask);

        }

    }

    public void pauseVideo() {
        CustomVideoView videoView = (CustomVideoView) itemView.findViewById(R.id.video);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Both tasks repost themselves, so they keep running on the handler until removed here.
     */
    public void release() {
        handler.removeCallbacks(checkVisibilityTask);
        handler.removeCallbacks(playbackProgressTask);
        pauseVideo();
    }

}

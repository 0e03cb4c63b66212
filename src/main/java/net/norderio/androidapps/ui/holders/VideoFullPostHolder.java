/*
 * Binds a video post on the full-post screen: bind runs the shared full-post binding, then
 * prepares the CustomVideoView, sized from the first image's proportions, and forwards its share,
 * related-video and ten-second events to the FullPostFragment. The private renderCategory here is
 * separate from the base class's private method of the same name, which runs inside
 * super.bindPost. pauseVideo stops playback.
 */
package net.norderio.androidapps.ui.holders;

import android.view.View;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.ui.custom_views.CustomVideoView;
import net.norderio.androidapps.ui.fragments.FullPostFragment;

/**
 * A ViewHolder for a video post shown in full.
 */
public class VideoFullPostHolder extends AbstractFullPostHolder {

    public VideoFullPostHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Post post, final FullPostFragment fragment) {

        super.bindPost(post, fragment, 0);
        renderCategory(post, fragment);
        animateLike = true;

    }

    private void renderCategory(final Post post, final FullPostFragment fragment) {

        CustomVideoView videoView = (CustomVideoView) itemView.findViewById(R.id.video);
        // A video that is already playing is left alone, so rebinding the holder does not restart
        // it.
        if (videoView.isPlaying()){
            return;
        }

        int width = itemView.getResources().getDisplayMetrics().widthPixels;
        int height = itemView.getResources().getDisplayMetrics().heightPixels;
        // Needs at least one image with a non-zero height; ratio is that image's width over
        // height.
        float ratio = (float) post.getImages().get(0).getWidth() / (float) post.getImages().get(0).getHeight();

        // Height at full screen width is width/ratio; above 60% of the screen height the ratio
        // becomes width/cutMargin. On a 1080x1920 screen a 1080x1920 video gives 0.5625 and 1920
        // px, over the 1152 px cap, so 0.9375 is used; a 1920x1080 video gives 607.5 px and keeps
        // 1.778.
        float finalRatio = width/ratio;

        float cutMargin = height * 0.6f; // 0.6 of the screen height
        videoView.setRatio(finalRatio > cutMargin ? width / cutMargin : ratio);
        videoView.setVideo(post.getVideoUrl(), null, fragment.getContextHolder());


        videoView.setListener(new CustomVideoView.VideoListener() {
            @Override
            public void onPlaybackStarted() {
            }

            @Override
            public void onReplay() {
            }

            @Override
            public void onShare(int network) {
                fragment.onChoiceVote(post.getId(), network);
            }

            @Override
            public void onRelatedSelected(int postId) {
                fragment.openRelatedVideo(postId);
            }

            @Override
            public void onTenSecondsWatched() {
                AppApplication.trackEvent("Post", "10s played");
            }

        });

        // The prepared view is handed to the fragment only after its video and listener are set.
        fragment.onVideo(-1, videoView);

    }

    public void pauseVideo() {
        CustomVideoView videoView = (CustomVideoView) itemView.findViewById(R.id.video);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

}

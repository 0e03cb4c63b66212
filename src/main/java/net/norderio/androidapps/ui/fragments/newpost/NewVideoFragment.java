/*
 * Builds the video variant of the post screen: the constructor selects the video layout, and
 * onActivityCreated creates a VideoPresenter for picking media and a PublishPresenter, loads the
 * draft and fills the views. The chosen video's URI lives in the presenter; the player view shows
 * it, is released on pause and reloaded on resume. Before publishing, an active network of mobile
 * type or no active network leads to a confirmation showing the upload size in megabytes, while
 * any other network type publishes directly. After publishing, a non-cancelable notice comes
 * before the medals.
 */
package net.norderio.androidapps.ui.fragments.newpost;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.NewPostActivity;
import net.norderio.androidapps.ui.custom_views.CustomEditableVideoView;
import net.norderio.androidapps.ui.presenters.PublishPresenter;
import net.norderio.androidapps.ui.presenters.VideoPresenter;
import net.norderio.androidapps.util.UiHelper;

public class NewVideoFragment extends BasePostFragment implements ApiParser.ProgressListener, VideoPresenter.VideoViewInterface {

    private CustomEditableVideoView videoView;

    private long videoSize;

    public NewVideoFragment() {
        this.layoutId = R.layout.fragment_new_video;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When finishIfNotLogged returns true, setup stops here and no presenters are created.
        if (finishIfNotLogged()) {
            return;
        }

        mediaHandler = new VideoPresenter(this, (BaseActivity) getActivity(), (RelativeLayout) rootView.getRootView().findViewById(R.id.root_view));

        presenter = new PublishPresenter(this, 5);
        presenter.loadDraft();
        populateFields();

        // An attached video in the launching intent is handled only on first creation, so
        // restoring after a configuration change does not pick it again.
        if (savedInstanceState == null && getActivity().getIntent().hasExtra("attachedVideo")) {
            ((VideoPresenter)mediaHandler).handlePickedVideo((Uri) getActivity().getIntent().getParcelableExtra("attachedVideo"));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause releases the player, so the URI is set again here to rebuild playback.
        if (videoView != null && presenter.getVideoUri() != null) {
            videoView.setUri(presenter.getVideoUri());
        }
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            videoView.releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void populateFields() {
        super.populateFields();

        String value = getString(R.string.publish_video_alert);
        SpannableString str = new SpannableString(value);
        // The bold span runs from the last space up to, but not including, the final character: in
        // a 20-character string whose last space is at index 12, indices 12 to 18 are bold.
        str.setSpan(new StyleSpan(Typeface.BOLD), value.lastIndexOf(' '), value.length() - 1, 0);
        ((TextView) rootView.findViewById(R.id.info_alert)).setText(str);

        videoView = (CustomEditableVideoView) rootView.findViewById(R.id.video_view);
        videoView.setListener(new CustomEditableVideoView.EditableVideoListener() {
            @Override
            public void onPlayClick() {
                ((VideoPresenter) mediaHandler).showVideoOptions(false);
            }

            @Override
            public void onDelete() {
                // Deleting clears the presenter's video with a size of 0.
                presenter.setVideo(null, false, 0);
            }
        });
        refreshVideoView();
    }

    @Override
    public void onVideoReady(Uri result, boolean isVideo, long videoSize) {
        // The size is kept for the data-usage warning in submitPost.
        this.videoSize = videoSize;
        presenter.setVideo(result, isVideo, videoSize);
        // This callback can arrive before populateFields has found the video view, so refreshing
        // is skipped until then.
        if (videoView != null) {
            refreshVideoView();
        }
    }

    /**
     * Shows the draft's video with the center button hidden, or the end state when there is none;
     * videoView must be non-null.
     */
    private void refreshVideoView() {
        if (presenter.getVideoUri() != null) {
            videoView.setUri(presenter.getVideoUri());
            videoView.hideCenterButton();
        } else {
            videoView.showEndState();
        }
    }

    @Override
    public void onProgress(int progress) {
        UiHelper.updateProgress(progress);
    }

    @Override
    public void publishPost(final ArrayList<Reward2> rewards, final Points methodPoints) {
        final Context ctx = rootView.getContext();
        // The dialog cannot be cancelled, so the medals appear only after the user taps OK; this
        // path always casts the host to NewPostActivity.
        new AlertDialog.Builder(ctx).setMessage(getString(R.string.publish_video_final_alert)).setCancelable(false).setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((NewPostActivity)getActivity()).getMedalQueue().showMedals(rewards, methodPoints);
            }
        }).show();
    }

    @Override
    public void submitPost() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True for any active network whose type is not mobile; with no active network the value
        // is false and the warning is shown.
        boolean isConnectedWifi = activeNetwork != null && // connected to the internet
                activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE;

        if (isConnectedWifi) {
            presenter.publish();
        } else {
            final Context ctx = rootView.getContext();
            // The byte count is shown in megabytes: 5,242,880 bytes / 1,048,576 gives 5.0. Only OK
            // publishes; cancel just closes the dialog.
            new AlertDialog.Builder(ctx).setMessage(getString(R.string.publish_video_alert_data, videoSize / (float) (1024 * 1024.0))).setCancelable(false).setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.publish();
                }
            }).setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }
    
}

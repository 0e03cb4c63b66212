/*
 * Hosts a K4LVideoTrimmer that reads the video at the "sourceUri" extra and writes the trimmed
 * result to the path of the "destinationUri" extra. It then finishes with a result for the caller:
 * the destination Uri on success, or a cancel code with no data.
 */
package net.norderio.androidapps.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;

public class VideoTrimmerActivity extends BaseActivity implements OnTrimVideoListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("VideoTrimmer", "ON CREATE VT");
        setContentView(R.layout.activity_video_trimmer);
        rootView = findViewById(R.id.root_view);
        // Both extras are required; without them the screen finishes before the trimmer is set up.
        if (getIntent() == null || !getIntent().hasExtra("sourceUri") || !getIntent().hasExtra("destinationUri")) {
            finish();
        } else {
            K4LVideoTrimmer videoTrimmer = findViewById(R.id.trimmer);
            if (videoTrimmer != null) {
                videoTrimmer.setVideoURI((Uri) getIntent().getParcelableExtra("sourceUri"));
                // The trimmer takes a file path, so only the path part of the destination Uri is
                // used.
                videoTrimmer.setDestinationPath(((Uri)getIntent().getParcelableExtra("destinationUri")).getPath());
                videoTrimmer.setOnTrimVideoListener(this);
            }
        }
    }

    @Override
    public void getResult(Uri uri) {
        Log.e("VideoTrimmer", "getResult");
        Intent data = new Intent();
        // The result carries the destination Uri from the launching intent, not the uri argument;
        // -1 is RESULT_OK.
        data.putExtra("destinationUri", (Parcelable) getIntent().getParcelableExtra("destinationUri"));
        setResult(-1, data);
        finish();
    }

    @Override
    public void cancelAction() {
        Log.e("VideoTrimmer", "cancelAction");
        // 0 is RESULT_CANCELED, sent with no data.
        setResult(0);
        finish();
    }

    @Override
    public void onPointsChanged(Points points, int giftType) {

    }
}

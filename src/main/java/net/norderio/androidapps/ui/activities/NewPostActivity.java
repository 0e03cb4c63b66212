package net.norderio.androidapps.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.PostType;
import net.norderio.androidapps.ui.fragments.newpost.BasePostFragment;
import net.norderio.androidapps.util.ContentFactory;

/**
 * Activity to publish a post of the "postType" extra, with the fragment of its template (or of
 * the "draftTemplate" extra when a draft is loaded). The fragments read "attachedPhoto" themselves.
 */
public class NewPostActivity extends BaseActivity {

    private BasePostFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        rootView = findViewById(R.id.root_view);

        PostType postType = getIntent().getParcelableExtra("postType");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(postType.getName());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The fragments are retained, so a recreated activity finds the same one in the container.
        if (savedInstanceState == null) {
            fragment = ContentFactory.createFragment(getIntent().getIntExtra("draftTemplate",
                    postType.getTemplates().get(0)));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        } else {
            fragment = (BasePostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.submitPost();
            }
        });

        AppApplication.trackScreen("Publish/" + postType.getName());
    }

    /**
     * The fragment's media chooser starts pickers and asks permissions through this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A back press first closes the open media view.
     */
    @Override
    public void onBackPressed() {
        if (fragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Reached after the medals of a published post. Value 1 comes from the post fragments and
     * gives 345 (MainActivity offers to share the post); the video fragment passes none, since
     * the video is still being processed, and gives 346. The points go on as "pendingPoints".
     */
    @Override
    public void onPointsChanged(Points points, int giftType) {
        ContentFactory.onNewPostCreated(this);
        Intent data = new Intent();
        data.putExtra("pendingPoints", points);
        setResult(giftType == 1 ? 345 : 346, data);
        finish();
    }
}

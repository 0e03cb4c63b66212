package net.norderio.androidapps.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.fragments.FullPostFragment;

/**
 * Activity that shows a post with its comments. The fragment reads the "postId" and
 * "goToComments" extras from this activity's intent.
 */
public class FullPostActivity extends ActionsActivity {

    private FullPostFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_post);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.generic_loading);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        fragment = (FullPostFragment) getSupportFragmentManager().findFragmentById(R.id.full_post_fragment);

        AppApplication.trackScreen("Post/" + getIntent().getIntExtra("postId", -1));
    }

    /**
     * Back closes the fragment's open layers first; the fragment finishes the activity.
     */
    @Override
    public void onBackPressed() {
        fragment.handleBackPressed();
    }

    /**
     * The fragment starts the edit screen (543) and the image chooser through this activity, so
     * their results are handed on to it after the actions replay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 7669) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onVoteResult(int postId, int vote, ContentFilter contentFilter) {
        fragment.onVoteResult(postId, vote, contentFilter);
    }

    @Override
    public void onLikeResult(int postId, boolean liked) {
        fragment.onLikeResult(postId, liked);
    }

    @Override
    public void notifyFollowChanged(String nick, boolean follow, int from) {
        fragment.notifyFollowChanged(nick, follow, from);
    }

    @Override
    public void onCommentsChanged(int postId, int numComments) {
        // NOP: the fragment reloads its own comments
    }

    @Override
    public void onPointsChanged(Points points, int giftType) {
        // NOP
    }
}

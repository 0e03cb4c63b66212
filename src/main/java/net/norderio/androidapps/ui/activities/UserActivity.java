/*
 * Shows a user's profile, taken from the "nick" intent extra, inside a ProfileFragment declared in
 * the layout. Follow changes recorded through ActionsActivity, including those replayed from child
 * screens, are forwarded to the fragment. Like, vote, comment and points callbacks do nothing
 * here, although those actions are still logged for the parent screen.
 */
package net.norderio.androidapps.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.fragments.ProfileFragment;

/**
 * Activity that shows an user profile.
 */
public class UserActivity extends ActionsActivity {

    /**
     * Taken from the layout in onCreate; every back press and follow change goes through it.
     */
    private ProfileFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || !getIntent().hasExtra("nick")) {
            finish();
        }
        String nick = getIntent().getStringExtra("nick");
        setContentView(R.layout.activity_user);
        // Assigned before setToolbarTitle, which looks up the title view through rootView.
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.toolbar_text);
        // The loading text is replaced a few lines below by setToolbarTitle.
        toolbarText.setText(getString(R.string.generic_loading));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.app_bar).setElevation(0);
        }
        profileFragment = (ProfileFragment) getSupportFragmentManager()
                .findFragmentById(R.id.user_fragment);
        profileFragment.setRetainInstance(true);
        profileFragment.setUsername(nick);

        setToolbarTitle("@" + nick);

        // Send a page view for this username
        AppApplication.trackScreen("Profile/" + nick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The fragment decides first: the screen finishes only when handleBack returns true, and
        // backAllowed from BaseActivity is not consulted.
        if (profileFragment.handleBack()) {
            finish();
        }
    }

    @Override
    public void notifyFollowChanged(String nick, boolean follow, int userId) {
        // The three values are passed on to the fragment unchanged.
        profileFragment.notifyFollowChanged(nick, follow, userId);
    }

    @Override
    public void onPointsChanged(Points points, int giftType) {
        // NOP
    }

    @Override
    public void onCommentsChanged(int postId, int count) {
        // NOP
    }

    @Override
    public void onVoteResult(int classifiedId, int voteValue, ContentFilter contentFilter) {
        // NOP
    }

    @Override
    public void onLikeResult(int postId, boolean like) {
        // NOP
    }
}

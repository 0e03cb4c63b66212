/*
 * Shows saved posts in folders through a SavedPostsFragment and routes activity-level events to
 * it. A "folderId" extra opens that folder once, on resume. The back and up buttons first ask the
 * fragment's presenter to go back to the root folder. The toolbar edit action opens the
 * rename-folder dialog. setEditActionVisible stores the state in editMode, so the edit action's
 * visibility is right whether the menu already exists or is created later.
 */
package net.norderio.androidapps.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.fragments.SavedPostsFragment;

/**
 * Activity to show saved posts
 */
public class SavedPostsActivity extends BaseActivity {

    /**
     * Kept from onCreateOptionsMenu; it stays null until the menu has been created.
     */
    private Menu optionsMenu;
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppApplication.isFeatureEnabled("saved_posts")) {
            // saved posts should not be enabled
            finish();
        }

        loginRequired = true;
        if (finishIfNotLoggedIn()) {
            return;
        }

        setContentView(R.layout.activity_saved_posts);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.saved_posts_title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.saved_posts_fragment);
        fragment.setRetainInstance(true);

        AppApplication.trackScreen("SavedPosts");
    }

    @Override
    public void onPointsChanged(Points points, int invite){}

    @Override
    public void onResume() {
        super.onResume();
        // The extra is removed after use, so later resumes, for example after coming back from
        // another screen, do not reopen the folder.
        if (getIntent() != null && getIntent().hasExtra("folderId")) {
            SavedPostsFragment fragment = (SavedPostsFragment) getSupportFragmentManager().findFragmentById(R.id.saved_posts_fragment);
            fragment.getPresenter().openFolder(getIntent().getIntExtra("folderId", 0));
            getIntent().removeExtra("folderId");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.saved_posts_menu, menu);
        optionsMenu = menu;
        setEditActionVisible(editMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sending up through onBackPressed makes it leave a subfolder first, just like the
            // back button.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.saved_posts_edit_action) {
            ((SavedPostsFragment)getSupportFragmentManager().findFragmentById(R.id.saved_posts_fragment)).showRenameFolderDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        SavedPostsFragment fragment = (SavedPostsFragment) getSupportFragmentManager().findFragmentById(R.id.saved_posts_fragment);
        // A false result from goToRootFolder passes the press to the default handling, which
        // closes the activity. A true result keeps the user on this screen.
        if (!fragment.getPresenter().goToRootFolder()) {
            super.onBackPressed();
        }
    }

    public void setEditActionVisible(boolean visible) {
        editMode = visible;
        if (optionsMenu != null) {
            // Index 0 is taken as the edit action of saved_posts_menu.
            optionsMenu.getItem(0).setVisible(visible);
        }
    }
}

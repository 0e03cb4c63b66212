package net.norderio.androidapps.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;

/**
 * Activity with the e-mail and password login form.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        rootView = findViewById(R.id.root_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(R.string.login_title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppApplication.trackScreen("Login");
    }

    /**
     * Reached after the medals of a successful login: as the social logins do, it goes on to
     * complete the profile or to the refreshed main screen, with the points.
     */
    @Override
    public void onPointsChanged(Points points, int giftType) {
        Intent intent;
        if (AppApplication.getConfig().isProfileIncomplete()) {
            intent = new Intent(this, CreateProfileActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("refreshFragments", true);
            intent.putExtra("tab", 2);
        }
        if (points != null) {
            intent.putExtra("pendingPoints", points);
        }
        startActivity(intent);
        finish();
    }
}

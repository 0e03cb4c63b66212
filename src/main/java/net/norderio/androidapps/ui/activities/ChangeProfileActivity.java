/*
 * Shows the profile-edit layout under a toolbar for logged-in users, asks for confirmation before
 * Back leaves, and shows points passed in the launch intent as a snackbar, once.
 */
package net.norderio.androidapps.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.util.UiHelper;

public class ChangeProfileActivity extends BaseActivity {

  /**
   * handlePendingPoints is turned off here because onResume shows the intent's pendingPoints
   * itself.
   */
  public ChangeProfileActivity() {
    this.loginRequired = true;
    this.handlePendingPoints = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (reloadRequired)
      return;

    setContentView(R.layout.activity_change_profile);

    this.rootView = findViewById(R.id.root_view);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_text);
    textView.setText(R.string.profile_edit);

    AppApplication.trackScreen("Profile/me/edit");

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public void onBackPressed() {
    // Back never finishes directly: Yes finishes the activity, while No only closes the dialog and
    // keeps the user on the edit screen.
    new AlertDialog.Builder(this)
        .setMessage(getString(R.string.profile_edit_confirm_exit))
        .setCancelable(false)
        .setPositiveButton(R.string.generic_yes,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                                  int id) {
                finish();
              }
            })
        .setNegativeButton(R.string.generic_no,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                                  int id) {

              }
            })
        .show();
  }

  @Override
  public void onPointsChanged(Points points, int achievement) {

  }

  @Override
  public void onResume() {
    super.onResume();
    if (getIntent() != null && getIntent().hasExtra("pendingPoints") && getIntent().getParcelableExtra("pendingPoints") != null) {
      UiHelper.showPointsSnackbar((Points) getIntent().getParcelableExtra("pendingPoints"), this);
      // Removing the extra stops later resumes, such as returning from another screen, from
      // showing the same snackbar again.
      getIntent().removeExtra("pendingPoints");
    }
  }
}

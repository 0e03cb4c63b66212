/*
 * Builds the account settings screen. Each row either opens another activity or opens a dialog
 * whose result comes back through submit or a click listener. The three text-entry rows open
 * InputDialog with this activity as listener and pass a tag; submit switches on that tag to
 * validate the typed values, then hands them to AccountPresenter. Deleting the account goes
 * through a confirmation InfoDialog whose action button calls the presenter. The presenter is
 * created last in onCreate, so its methods are only reached from clicks after setup has finished.
 */
package net.norderio.androidapps.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.ui.dialogs.InfoDialog;
import net.norderio.androidapps.ui.dialogs.InputDialog;
import net.norderio.androidapps.ui.presenters.AccountPresenter;

public class AccountActivity extends BaseActivity implements
    InputDialog.InputListener {

  /**
   * Stays null when onCreate returns early; otherwise it is set before any click handler can run.
   */
  AccountPresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When reloadRequired is true, nothing below runs, so no layout is set and presenter
    // stays null.
    if (reloadRequired)
      return;

    setContentView(R.layout.activity_account);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_text);
    textView.setText(R.string.more_account);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    findViewById(R.id.log_points).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(AccountActivity.this, LogPointsActivity.class);
        startActivity(intent);
      }
    });

    findViewById(R.id.change_nick).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag "input_nick" must match the case label in submit. The 0 takes the place where
        // the password dialog passes its repeat hint.
        InputDialog.show("input_nick",
            getSupportFragmentManager(),
            R.string.account_change_nick,
            R.string.account_change_nick_explanation,
            R.string.account_change_nick_hint,
            0,
            "name",
            AccountActivity.this);
      }
    });

    findViewById(R.id.change_email).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InputDialog.show("input_email",
            getSupportFragmentManager(),
            R.string.account_change_email,
            R.string.account_change_email_explanation,
            R.string.account_change_email_hint,
            0,
            "email",
            AccountActivity.this);
      }
    });

    findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The password dialog is the only one given a repeat hint, and submit compares its second
        // value against the first.
        InputDialog.show("input_password",
            getSupportFragmentManager(),
            R.string.account_change_password,
            R.string.account_change_password_explanation,
            R.string.account_change_password_hint,
            R.string.account_change_password_repeat_hint,
            "password",
            AccountActivity.this);
      }
    });

    findViewById(R.id.notifications_settings).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(AccountActivity.this, NotificationsSettingsActivity.class);
        startActivity(intent);
      }
    });

    findViewById(R.id.delete_account).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InfoDialog dialog = InfoDialog.newInstance(R.string.account_delete,
            0,
            R.string.account_delete_explanation,
            R.string.generic_close,
            R.string.account_delete,
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Runs only from the dialog's action button, after the user has confirmed.
                presenter.deleteAccount();
              }
            });
        dialog.show(getSupportFragmentManager(), "delete_account");
      }
    });

    presenter = new AccountPresenter(this);

    AppApplication.trackScreen("Account");
  }

  @Override
  public boolean submit(String id,
                        String value1,
                        String value2) {
    // Returns false after showing an error, and true once the value has gone to the presenter. An
    // unrecognised tag falls through to the final true without doing anything.
    switch (id) {
      case "input_nick":
        if (value1.isEmpty()) {
          showMessageRes(R.string.error_field_required);
          return false;
        } else
          presenter.changeNick(value1);
        return true;
      case "input_email":
        if (value1.isEmpty()) {
          showMessageRes(R.string.error_email_empty);
          return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(value1).matches()) {
          showMessageRes(R.string.error_invalid_email);
          return false;
        } else {
          presenter.changeMail(value1);
        }
        return true;
      case "input_password":
        // A length of 6 passes the check and 5 fails, so "abc12" is rejected and "abc123" moves on
        // to the match check against value2.
        if (value1.length() < 6) {
          showMessageRes(R.string.error_password_too_short);
          return false;
        } else if (!value1.equals(value2)) {
          showMessageRes(R.string.error_passwords_not_match);
          return false;
        } else {
          presenter.changePassword(value1);
        }
        return true;
    }

    return true;
  }
  
  /**
   * The dialog cannot be cancelled, so the user must press OK. When restart is true, OK restarts
   * the app; otherwise OK only closes the dialog.
   */
  public void showSuccessDialog(final boolean restart) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.account_success).setCancelable(false)
        .setPositiveButton(R.string.generic_ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                                  int id) {
                if (restart) {
                  AppApplication.restartApp(AccountActivity.this);
                }
              }
            });
    builder.show();
  }

  public void showDeleteSuccessDialog(String userNick) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The message is formatted with the deleted user's nick and the app name.
    builder.setMessage(getString(R.string.account_delete_success, userNick, getString(R.string.app_name))).setCancelable(false)
        .setPositiveButton(R.string.generic_ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog,
                                  int id) {
                // Sends MainActivity the refreshFragments flag and finishes this screen, so Back
                // does not return to the deleted account.
                Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                intent.putExtra("refreshFragments", true);
                startActivity(intent);
                finish();
              }
            });
    builder.show();
  }

  @Override
  public void onPointsChanged(Points points, int achievement) {

  }
}

/*
 * Shows the login choices as an alert dialog built from the logged-out layout. Each of the four
 * buttons gets a listener from open, which starts a prepared intent from the host activity and
 * then dismisses the dialog. The Facebook and Google choices send MainActivity a "login" extra
 * naming the provider. The e-mail choice opens LoginActivity, and the register choice opens
 * CreateProfileActivity.
 */
package net.norderio.androidapps.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.activities.LoginActivity;
import net.norderio.androidapps.ui.activities.MainActivity;

/**
 * Login gate added by UiHelper.showLoginDialog. It offers the logged-out choices of the profile
 * tab; the social logins run there, through MainActivity's "login" extra.
 */
public class LoginDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent because the AlertDialog supplies its own container
        // for the view set below.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_nologged, null);

        Intent facebook = new Intent(getActivity(), MainActivity.class);
        facebook.putExtra("login", "facebook");
        dialogView.findViewById(R.id.facebook_login_button).setOnClickListener(open(facebook));

        Intent google = new Intent(getActivity(), MainActivity.class);
        google.putExtra("login", "google");
        dialogView.findViewById(R.id.google_login_button).setOnClickListener(open(google));

        dialogView.findViewById(R.id.login_button).setOnClickListener(
                open(new Intent(getActivity(), LoginActivity.class)));

        Intent register = new Intent(getActivity(), CreateProfileActivity.class);
        // The "orig" extra tells CreateProfileActivity which button opened it.
        register.putExtra("orig", "registerButton");
        dialogView.findViewById(R.id.register_button).setOnClickListener(open(register));

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

    /**
     * Each intent is built once, when the dialog is created, and the returned listener reuses it
     * on every click.
     */
    private View.OnClickListener open(final Intent intent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(intent);
                dismiss();
            }
        };
    }
}

/*
 * Login form hosted in an alert-style fragment. The sign-in button calls signIn, which hides the
 * keyboard and passes the email and password text to LoginPresenter. The presenter reports field
 * errors back through handleResult and earned rewards through onPointsLoaded. The
 * forgotten-password button opens a URL from string resources in whatever app handles ACTION_VIEW.
 * The fields are bound in onCreateView and the presenter is created in onActivityCreated, and
 * signIn needs both.
 */
package net.norderio.androidapps.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.custom_views.CustomEditText;
import net.norderio.androidapps.ui.presenters.LoginPresenter;

public class LoginFragment extends BaseAlertFragment {
    /**
     * Created in onActivityCreated with this fragment as its view; signIn assumes it is already
     * set.
     */
    private LoginPresenter presenter2;
    private CustomEditText emailField, passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is recreated with saved state and still holds its old view, that view
        // is detached from any earlier parent and reused, so the field references and listeners
        // set below stay valid. A view can have only one parent, and adding one that is still
        // attached throws IllegalStateException.
        if (savedInstanceState != null && rootView != null) {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        emailField = (CustomEditText) rootView.findViewById(R.id.email);
        passwordField = (CustomEditText) rootView.findViewById(R.id.password);
        rootView.findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        rootView.findViewById(R.id.button_forgotten_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = null;
                try {
                    // If no installed app can handle the URL, startActivity throws
                    // ActivityNotFoundException, which becomes a message instead of a crash.
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_recover_password)));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    showMessage(getString(R.string.error_no_activity_to_handle));
                }

            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter2 = new LoginPresenter(this);
        // Keeps the soft keyboard hidden when the window first shows, so it opens only when the
        // user taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    protected void signIn() {
        // The keyboard is hidden only when some view has focus; rootView's window token identifies
        // the window the keyboard belongs to.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
        // The raw field contents are passed on unchecked; validation happens in the presenter,
        // which answers through handleResult.
        presenter2.login(emailField.getText(), passwordField.getText());
    }

    @Override
    public void handleResult(String key, String errorMessage) {
        // Key "nick" maps to the email field and "password" to the password field; any other key
        // is ignored, and key must not be null.
        if (key.equals("nick"))
            emailField.setError(errorMessage);
        if (key.equals("password"))
            passwordField.setError(errorMessage);
    }

    @Override
    public void onPointsLoaded(ArrayList<Reward2> rewards, Points userPoints) {
        // The presenter can answer after the fragment has detached; getActivity is then null and
        // the medals are skipped.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).getMedalQueue().showMedals(rewards, userPoints);
    }
}

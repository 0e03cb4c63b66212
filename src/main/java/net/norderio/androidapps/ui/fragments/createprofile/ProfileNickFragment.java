/*
 * Collects a nickname, an email, an optional referrer and, for users who are not logged in, a
 * password, then sends them to ProfilePresenter. onActivityCreated shapes the form from the
 * presenter's flags: it validates or hides the nick, hides the email, sets referrer visibility,
 * and adds a login link, password field and legal rows for logged-out users. save calls
 * registerProfile when the user is logged in and saveProfile otherwise. The presenter reports
 * problems back through showError, keyed by field name. Skipping and the login link both set
 * omitCreateProfile in the install preferences and leave for MainActivity.
 */
package net.norderio.androidapps.ui.fragments.createprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.WebViewActivity;
import net.norderio.androidapps.ui.custom_views.CustomEditText;
import net.norderio.androidapps.ui.fragments.BaseFragment;
import net.norderio.androidapps.ui.presenters.ProfilePresenter;
import net.norderio.androidapps.util.UiHelper;

public class ProfileNickFragment extends BaseFragment implements ProfileStep {
    private ProfilePresenter profile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_profile_nick, container, false);
        // Both legal links open WebViewActivity and choose the page with the section extra: 0 from
        // the terms text, 1 from the privacy text.
        rootView.findViewById(R.id.terms_conditions_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(AppApplication.getInstance(), WebViewActivity.class);
                intent.putExtra("section", 0);
                getActivity().startActivity(intent);
            }
        });
        rootView.findViewById(R.id.privacy_policy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("section", 1);
                getActivity().startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        profile = ((CreateProfileActivity) getActivity()).getProfileManager();
        // Logged-out users get extra UI: a login shortcut, a password field and the two legal
        // rows.
        if (!UserDataSource.isLoggedIn()) {
            rootView.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.login_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Writes the same omitCreateProfile flag as omit does, then opens MainActivity
                    // with the tab extra set to 3.
                    getActivity().getSharedPreferences("install", Context.MODE_PRIVATE).edit().putBoolean("omitCreateProfile", true).apply();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("tab", 3);
                    startActivity(intent);
                    // Finishing closes the create-profile activity after MainActivity is started.
                    getActivity().finish();
                }
            });
            rootView.findViewById(R.id.profile_password).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.legal_row1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.legal_row2).setVisibility(View.VISIBLE);
        }
        // Validation runs after every edit. A non-empty nick with any character other than ASCII
        // letters, digits, hyphen or underscore shows the forbidden-character error; for example
        // ab_1 passes and ab.1 fails. An empty field clears the error.
        if (profile.isNickRequired()) {
            final CustomEditText nickView = (CustomEditText) rootView.findViewById(R.id.profile_nick);
            nickView.addTextWatcher(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!nickView.getText().isEmpty() && !nickView.getText().matches("[A-Za-z0-9-_]+")) {
                        nickView.setError(R.string.error_nick_forbidden_char);
                    } else {
                        nickView.clearError();
                    }
                }
            });
        } else {
            // When the presenter doesn't require a nick, the field is hidden and no validator is
            // attached.
            rootView.findViewById(R.id.profile_nick).setVisibility(View.GONE);
        }
        if (!profile.isMailRequired()) {
            rootView.findViewById(R.id.profile_email).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.referrer_layout).setVisibility(profile.isCheckReferrer() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSkippable() {
        // Only logged-out users may skip; once logged in, the user must complete this step.
        return !UserDataSource.isLoggedIn();
    }

    @Override
    public void omit() {
        if (getActivity() == null) {
            return;
        }
        AppApplication.trackEvent("Create profile", "Omit", "Nick and email");
        // Stores omitCreateProfile as true in the install preferences before MainActivity is
        // opened and this activity is finished.
        getActivity().getSharedPreferences("install", Context.MODE_PRIVATE).edit().putBoolean("omitCreateProfile", true).apply();
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void save() {
        // The keyboard is hidden only when some view in the activity has focus, before the field
        // values are read.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }
        // Logged-in users go through registerProfile, which takes no password; logged-out users go
        // through saveProfile, which also gets the password field. Fields hidden in
        // onActivityCreated are still read and passed on.
        if (UserDataSource.isLoggedIn()) {
            profile.registerProfile(
                    this,
                    ((CustomEditText) rootView.findViewById(R.id.profile_nick)).getText(),
                    ((CustomEditText) rootView.findViewById(R.id.profile_email)).getText(),
                    ((CustomEditText) rootView.findViewById(R.id.profile_referrer)).getText()
            );
        } else {
            profile.saveProfile(
                    this,
                    ((CustomEditText) rootView.findViewById(R.id.profile_nick)).getText(),
                    ((CustomEditText) rootView.findViewById(R.id.profile_email)).getText(),
                    ((CustomEditText) rootView.findViewById(R.id.profile_password)).getText(),
                    ((CustomEditText) rootView.findViewById(R.id.profile_referrer)).getText()
            );
        }
    }

    /**
     * Looks up the string resource and hands off to the String overload.
     */
    public void showError(String field, int errorResId) {
        showError(field, getString(errorResId));
    }

    public void showError(String field, String error) {
        // Dismisses the progress dialog first, so any error the presenter reports ends the waiting
        // state.
        UiHelper.dismissProgressDialog();
        // A known field name puts the error on its input, and any other name shows a general
        // message. For loading, profile.start() is called and, because that case has no break, the
        // message is also shown. A null error becomes the generic error text.
        switch (field) {
            case "nick":
                ((CustomEditText) rootView.findViewById(R.id.profile_nick)).setError(error);
                break;
            case "mail":
                ((CustomEditText) rootView.findViewById(R.id.profile_email)).setError(error);
                break;
            case "password":
                ((CustomEditText) rootView.findViewById(R.id.profile_password)).setError(error);
                break;
            case "referrer":
                ((CustomEditText) rootView.findViewById(R.id.profile_referrer)).setError(error);
                break;
            case "loading":
                profile.start();
            default:
                showMessage(error == null ? getString(R.string.error_generic) : error);
                break;
        }
    }

    /**
     * Hides only the email and password inputs; nick and referrer keep their current visibility.
     */
    public void hideEmailAndPassword() {
        rootView.findViewById(R.id.profile_email).setVisibility(View.GONE);
        rootView.findViewById(R.id.profile_password).setVisibility(View.GONE);
    }
}

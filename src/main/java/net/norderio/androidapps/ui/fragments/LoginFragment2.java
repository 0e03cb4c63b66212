/*
 * Shows the logged-out screen with four entry points. The Facebook and Google buttons start their
 * sign-in flows, while the login and register buttons open LoginActivity and
 * CreateProfileActivity. Both sign-in results arrive in onActivityResult: Google's under request
 * code 10, and Facebook's through the CallbackManager and its registered callback. The resulting
 * token or account is passed to the LoginPresenter built in onActivityCreated. onPointsLoaded then
 * queues medals on the host and opens either profile creation or the main screen.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.ArrayList;
import java.util.Arrays;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.CreateProfileActivity;
import net.norderio.androidapps.ui.activities.LoginActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.presenters.LoginPresenter;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.UiHelper;

public class LoginFragment2 extends BaseAlertFragment {

    /**
     * Created in onActivityCreated; onActivityResult forwards every result other than request code
     * 10 to it, so it must exist before any result arrives.
     */
    private CallbackManager callbackManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nologged, container, false);
        rootView.findViewById(R.id.facebook_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithFacebook();
            }
        });
        rootView.findViewById(R.id.google_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithGoogle();
            }
        });
        rootView.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CreateProfileActivity.class);
                intent.putExtra("orig", "registerButton");
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is assigned here; both the Facebook callback and the Google result branch
        // call it.
        presenter = new LoginPresenter(this);

        // The callback is registered on the shared LoginManager instance. It fires only for
        // results that onActivityResult passes into this callbackManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                presenter.loginWithFacebook(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancel only closes the loading dialog that loginWithFacebook opened, while an
                // error shows the Facebook login message.
                UiHelper.dismissProgressDialog();
            }

            @Override
            public void onError(FacebookException error) {
                showMessageRes(R.string.error_facebook_login);
            }
        });
    }

    @Override
    public void onPointsLoaded(ArrayList<Reward2> rewards, Points pendingPoints) {
        // Does nothing once the fragment is detached. Otherwise the reward medals are queued on
        // the host, which must be a BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).getMedalQueue().showMedals(rewards, pendingPoints);

            Intent intent;
            // An incomplete profile goes to CreateProfileActivity. A complete one opens
            // MainActivity on tab 2 with refreshFragments set.
            if (AppApplication.getConfig().isProfileIncomplete()) {
                intent = new Intent(getActivity(), CreateProfileActivity.class);
            } else {
                intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("refreshFragments", true);
                intent.putExtra("tab", 2);
            }
            // pendingPoints is attached to either intent only when it is non-null.
            if (pendingPoints != null) {
                intent.putExtra("pendingPoints", pendingPoints);
            }
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void handleResult(String result, String error) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10 matches the request made by loginWithGoogle. Google results stop here and are
        // not passed to super or to the Facebook manager. A null or failed result shows the
        // generic error.
        if (requestCode == 10) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                CrashReporter.logMessage(Log.DEBUG, "GoogleSignIn Sucess, DisplayName: " + result.getSignInAccount().getDisplayName());
                presenter.loginWithGoogle(result.getSignInAccount());
            } else {
                showMessageRes(R.string.error_500);
            }
        } else {
            // All other request codes go to the CallbackManager first, which dispatches Facebook
            // results to the callback registered in onActivityCreated.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void loginWithGoogle() {
        if (getActivity() == null) {
            return;
        }
        UiHelper.showLoadingDialog(getActivity(), R.string.generic_loading);
        // Started from the fragment with code 10, so the result returns to this fragment's
        // onActivityResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(AppApplication.getGoogleApiClient());
        startActivityForResult(signInIntent, 10);
    }

    public void loginWithFacebook() {
        if (getActivity() == null) {
            return;
        }
        UiHelper.showLoadingDialog(getActivity(), R.string.generic_loading);
        // Passing the fragment lets the SDK start its login screen from it, so the result comes
        // back through onActivityResult to callbackManager. The login asks for friends, email and
        // public profile read permissions.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_friends", "email", "public_profile"));
    }
}

/*
 * Gives the app's fragments shared lifecycle checks and helpers. onAttach and onResume close the
 * host activity while AppApplication reports its features as not loaded. onResume also closes it
 * when a subclass has set requiresLogin and UserDataSource reports no login. startActivity and the
 * message helpers go through the host activity, and the message helpers cast it to BaseActivity.
 */
package net.norderio.androidapps.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.ui.activities.BaseActivity;

public class BaseFragment extends Fragment {

    /**
     * Root of the inflated layout; subclasses assign it in their onCreateView, and their view
     * helpers read it.
     */
    protected View rootView;
    /**
     * Subclasses set this to true so that onResume, through finishIfNotLogged, closes the activity
     * for users who are not logged in.
     */
    protected boolean requiresLogin = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!AppApplication.isFeaturesLoaded() && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        // The early-return path still calls super.onResume, because the framework requires the
        // super call on every resume.
        if (!AppApplication.isFeaturesLoaded() && !getActivity().isFinishing()) {
            getActivity().finish();
            super.onResume();
            return;
        }
        finishIfNotLogged();
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

    /**
     * Returns true after finishing the activity so a caller can skip any further work; returns
     * false when login is not required or the user is logged in.
     */
    protected boolean finishIfNotLogged() {
        if (requiresLogin && !UserDataSource.isLoggedIn()) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    public void showMessageRes(int messageRes) {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).showMessageRes(messageRes);
        }
    }

    public void showMessage(String message) {
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).showMessage(message);
        }
    }
}

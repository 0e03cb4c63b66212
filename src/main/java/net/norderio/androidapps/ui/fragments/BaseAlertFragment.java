/*
 * Base for screens that get login results and reward/point data through a LoginPresenter, and that
 * can show an alert whose only exit closes the app through AppApplication.closeApp. Subclasses
 * implement the two result callbacks, onPointsLoaded and handleResult. The presenter is built in
 * onActivityCreated, so it is null until the activity has been created.
 */
package net.norderio.androidapps.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.presenters.LoginPresenter;

/**
 * A base fragment that can show a message which closes the app when dismissed.
 */
public abstract class BaseAlertFragment extends BaseFragment {

    protected LoginPresenter presenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than at the field, so presenter stays null before this lifecycle step;
        // it is given this fragment as its view.
        presenter = new LoginPresenter(this);
    }

    public abstract void onPointsLoaded(ArrayList<Reward2> availableRewards, Points userPoints);

    public abstract void handleResult(String status, String username);

    /**
     * Shows an alert with a message. When dismissed, closes the app.
     */
    public void showClosingMessage(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppApplication.closeApp(getActivity());
                    }
                })
                .show();
    }
}

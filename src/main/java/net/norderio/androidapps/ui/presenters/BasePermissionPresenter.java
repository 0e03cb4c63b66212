/*
 * Abstract base for presenters that run runtime-permission flows inside a host activity. Before
 * asking the system for a permission, it records in the "perms" preferences that the request was
 * made. It offers two dialogs whose single button routes back to the subclass's onPositiveClick or
 * onNegativeClick, and a snackbar that opens this app's page in system settings. Subclasses handle
 * the results and the image chooser. When a subclass sets the view field, that view is what
 * hasView and removeView track inside the given container.
 */
package net.norderio.androidapps.ui.presenters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.ui.activities.BaseActivity;

/**
 * Base class for classes that handle runtime permissions
 */

public abstract class BasePermissionPresenter {

    protected BaseActivity activity;
    protected ViewGroup container;
    protected int containerId;
    protected View view;

    public BasePermissionPresenter(BaseActivity activity, ViewGroup container, int containerId) {
        this.activity = activity;
        this.container = container;
        this.containerId = containerId;
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, int[] grantResults);

    /**
     * The flag is written with apply() before the system prompt appears, so the record that the
     * permission was asked for exists even if the user never answers. A repeated storageKey just
     * writes true again. The method is package-private, so only presenters in this package can
     * call it.
     */
    void requestPermissions(String[] permissions, String storageKey, int requestCode) {
        // Set permission requested in preferences
        AppApplication.getInstance().getSharedPreferences("perms", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(storageKey, true)
                .apply();

        // Request permissions
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    abstract public void onPositiveClick();
    abstract public void onNegativeClick();

    /**
     * Ask user to allow permission
     * @param messageId message id
     */
    public void showPermissionDialog(int messageId) {
        // The dialog can't be cancelled and has one OK button, so back presses and outside taps
        // don't close it and the only way out is onPositiveClick.
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onPositiveClick();
                    }
                }).show();
    }

    /**
     * Show message that there was an error allowing permission
     * @param messageId message id
     */
    public void showErrorDialog(int messageId) {
        // Has the same non-cancellable single-button shape as showPermissionDialog, but OK routes
        // to onNegativeClick instead.
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onNegativeClick();
                    }
                }).show();
    }

    public void showPermissionSnackbar(int messageId) {
        // The snackbar is anchored to the container's root view. Its text is then forced to white
        // by looking up the snackbar's own text view by id.
        Snackbar snackbar = Snackbar.make(container.getRootView(), messageId, Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                .setTextColor(ContextCompat.getColor(container.getContext(), R.color.white));
        snackbar.setAction(R.string.permissions_enable_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens this app's details page in system settings, where the user can grant
                    // the permission by hand. The "package:" URI selects the app by its package
                    // name.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + AppApplication.getInstance().getPackageName()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Ignore, app settings screen not available
                }
            }
        });
        snackbar.show();
    }

    public boolean hasView() {
        return view != null;
    }

    /**
     * After removal, view is set to null, so hasView returns false until a subclass sets a new
     * view.
     */
    public void removeView() {
        container.removeView(view);
        view = null;
    }

    abstract public void showImageChooser();
}

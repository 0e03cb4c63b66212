/*
 * Loads and saves the notification settings through NotificationSettingsParser, using GET to read
 * and POST with a body to write. Loading shows the fragment's own loading state, while saving
 * shows the global progress dialog from UiHelper. Both operations share one failure callback, so
 * it clears both indicators.
 */
package net.norderio.androidapps.ui.presenters;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.data.net.user.NotificationSettingsParser;
import net.norderio.androidapps.definition.Tab;
import net.norderio.androidapps.ui.fragments.NotificationsSettingsFragment;
import net.norderio.androidapps.util.UiHelper;

public class NotificationSettingsPresenter implements NotificationSettingsParser.NotificationSettingsCallback {
    private final NotificationsSettingsFragment fragment;

    public NotificationSettingsPresenter(NotificationsSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public void loadSettings() {
        fragment.showLoading(true);
        // A GET carries no body, and onlyFollowing is passed as false.
        new NotificationSettingsParser(this, ApiParser.requestType.GET, null, false).execute();
    }

    public void saveSettings(String body, boolean onlyFollowing) {
        UiHelper.showLoadingDialog(fragment.getActivity(), R.string.generic_sending);
        new NotificationSettingsParser(this, ApiParser.requestType.POST, body, onlyFollowing).execute();
        AppApplication.trackEvent("More", "Notification settings", "Save changes");
    }

    @Override
    public void onLoaded(ArrayList<Tab> tabs) {
        // The result can arrive after the fragment is detached, so the UI is only touched while it
        // is still added.
        if (fragment.isAdded()) {
            fragment.showSettings(tabs);
            fragment.showLoading(false);
        }
    }

    @Override
    public void onSaved() {
        // Only the save dialog needs closing here; the settings shown already match what was sent.
        UiHelper.dismissProgressDialog();
    }

    @Override
    public void onFailure(String error) {
        if (fragment.isAdded()) {
            fragment.showLoading(false);
            // A failure can come from either a load or a save, so both the loading state and the
            // dialog are cleared.
            UiHelper.dismissProgressDialog();
            fragment.showMessage(error);
        }
    }
}

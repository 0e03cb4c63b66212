/*
 * Screen of notification switches for a logged-in user. The constructor marks the fragment as
 * login-only and builds the presenter. onCreateView returns no view when finishIfNotLogged reports
 * true, and onActivityCreated asks the presenter to load settings only if a view exists. The
 * presenter calls back showLoading and showSettings, which adds one switch row per Tab and sends
 * each toggle back as the tab key and the new state.
 */
package net.norderio.androidapps.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Tab;
import net.norderio.androidapps.ui.presenters.NotificationSettingsPresenter;

public class NotificationsSettingsFragment extends BaseFragment {

    private NotificationSettingsPresenter presenter;

    public NotificationsSettingsFragment() {
        // Marks this fragment as requiring a login, alongside the finishIfNotLogged check in
        // onCreateView.
        requiresLogin = true;
        presenter = new NotificationSettingsPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view, which onActivityCreated detects
        // through getView.
        if (finishIfNotLogged())
            return null;
        rootView = inflater.inflate(R.layout.fragment_notifications_settings, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips loading when onCreateView returned null, since showSettings and showLoading both
        // need rootView.
        if (getView() == null)
            return;
        presenter.loadSettings();
    }

    public void showSettings(final ArrayList<Tab> tabs) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.push_layout);
        // Rows are appended to push_layout without clearing it, so each call adds its tabs after
        // any rows already there.
        for (int i = 0; i < tabs.size(); i++) {
            View row = inflater.inflate(R.layout.row_notification_setting, layout, false);
            SwitchCompat switchCompat = (SwitchCompat) row.findViewById(R.id.switch_notification);
            // setChecked runs before the listener is attached, so the initial state is not sent
            // back to the presenter as a change.
            switchCompat.setChecked(tabs.get(i).getActive());
            // The loop index is copied into a final local so the listener can capture it. For
            // example, flipping the third row saves tabs.get(2).getKey() with the new checked
            // state.
            final int id = i;
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    presenter.saveSettings(tabs.get(id).getKey(), b);
                }
            });
            ((TextView) row.findViewById(R.id.notification_title)).setText(tabs.get(i).getLabel());
            layout.addView(row);
        }
    }

    public void showLoading(boolean loading) {
        if(loading)
            rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        else rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }
}

/*
 * Loads the notification list with GetNotifications and highlights entries newer than the last one
 * seen. Taps are routed by deeplink: "/user" opens a profile, "/post" opens a post, and "dialog"
 * shows the description in place. The list from the latest load is kept for openNotification. The
 * "notifications" SharedPreferences file stores the date of the newest entry seen, which decides
 * the highlighting on the next load.
 */
package net.norderio.androidapps.ui.presenters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.user.GetNotifications;
import net.norderio.androidapps.definition.Promotion;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.fragments.NotificationsFragment;
import net.norderio.androidapps.util.DeepLinks;

public class NotificationsPresenter extends TaskPresenter implements GetNotifications.NotificationsCallback {
    private NotificationsFragment fragment;
    /**
     * Stays null until the first successful load; openNotification needs it loaded and indexes it
     * by position.
     */
    private ArrayList<Promotion> notifications = null;

    public NotificationsPresenter(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    public void refreshIfEmpty() {
        // Loads only when nothing has been shown yet, and keeps an existing list as it is.
        if (notifications == null || notifications.size() == 0)
            start();
    }

    @Override
    public void start() {
        cancelTask();
        task = new GetNotifications(this);
        task.execute();
        fragment.setRefreshing(true);
    }

    public void openNotification(int position) {
        if (notifications.get(position).getDeeplink().startsWith("/user")) {
            String nick = DeepLinks.stripUserPrefix(notifications.get(position).getDeeplink());
            if (fragment.getActivity() != null) {
                // A nick that UserDataSource.isNick accepts opens MainActivity on tab 4 instead of
                // a separate UserActivity.
                if (UserDataSource.isNick(nick)) {
                    Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
                    intent.putExtra("tab", 4);
                    fragment.getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(fragment.getActivity(), UserActivity.class);
                    intent.putExtra("nick", nick);
                    // The post branch below uses the same request code.
                    fragment.getActivity().startActivityForResult(intent, 7669);
                }
                AppApplication.trackEvent("Notifications", "Go to user");
            }
        } else if (notifications.get(position).getDeeplink().startsWith("/post")) {
            int postId = DeepLinks.extractPostId(notifications.get(position).getDeeplink());
            if (fragment.getActivity() != null) {
                Intent intent = new Intent(fragment.getActivity(), FullPostActivity.class);
                intent.putExtra("postId", postId);
                fragment.getActivity().startActivityForResult(intent, 7669);
                AppApplication.trackEvent("Notifications", "Go to post");
            }
        } else if (notifications.get(position).getDeeplink().equals("dialog")) {
            new AlertDialog.Builder(fragment.getContext()).setMessage(notifications.get(position).getDescription())
                    .setCancelable(false).setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                // Pressing OK only dismisses the dialog. Because setCancelable(false) is set, this
                // button is the only way to close it.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // NO-OP
                }
            }).show();
            AppApplication.trackEvent("Notifications", "Open dialog");
        }
    }

    @Override
    public void onNotificationsLoaded(final ArrayList<Promotion> notifications) {
        this.notifications = notifications;
        fragment.setRefreshing(false);
        if (notifications.size() > 0) {
            //Check which notifications are new
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SharedPreferences preferences = fragment.getContext().getSharedPreferences("notifications", 0);
            Date lastNotification;
            try {
                // A missing or unreadable stored value falls back to Date(0), so every entry
                // counts as new.
                lastNotification = dateFormat.parse(preferences.getString("lastNotification", ""));
            } catch (ParseException e) {
                lastNotification = new Date(0);
            }
            int index = 0;
            // Stops at the first entry that is not newer, which relies on the list being newest
            // first. With a stored time of 10:00 and dates 12:00, 11:00, 09:00, 13:00, only the
            // first two are highlighted.
            while (index < notifications.size() && notifications.get(index).getDate().after(lastNotification)) {
                notifications.get(index).setHighlighted(true);
                index++;
            }
            //Save the last notification as the first in the new array
            preferences.edit().putString("lastNotification", dateFormat.format(notifications.get(0).getDate())).apply();
        }
        fragment.showNotifications(notifications);
        // Clearing task means a later cancelTask call has no finished request to act on.
        task = null;
    }

    @Override
    public void onNotificationsError(String error) {
        fragment.setRefreshing(false);
        // The existing list is kept on error, so openNotification still works on the previous
        // results.
        fragment.showMessage(error);
        task = null;
    }
}

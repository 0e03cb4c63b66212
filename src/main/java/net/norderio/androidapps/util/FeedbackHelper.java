package net.norderio.androidapps.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.dialogs.FeedbackDialog;

public class FeedbackHelper {
    private static boolean feedbackPrompted;
    private static int likesCount;
    private static String pendingSource;

    public static boolean maybeShowFeedback(BaseActivity activity, String source) {
        if (!feedbackPrompted && UserDataSource.isLoggedIn()) {
            if (source.equals("likes") && likesCount != 4) {
                likesCount++;
            } else {
                feedbackPrompted = true;
                if (!activity.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("feedbackSent", false)
                        || activity.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("rememberPlayStoreReview", false)) {
                    pendingSource = source;
                    showFeedbackDialog(activity);
                    return true;
                }
            }
        }
        return false;
    }

    public static void submitFeedback(int choice) {
        AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("feedbackSent", true).apply();
        if (pendingSource != null && choice != -1)
            AppApplication.trackEvent("Feedback", Integer.toString(choice), pendingSource);
    }

    public static void setRememberPlayStoreReview(boolean val) {
        AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("rememberPlayStoreReview", val).apply();
    }

    public static boolean isRememberPlayStoreReview() {
        return AppApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("rememberPlayStoreReview", false);
    }

    private static void showFeedbackDialog(BaseActivity activity) {
        if (!activity.isFinishing()) {
            FeedbackDialog feedbackDialog = new FeedbackDialog();
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("feedback_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            feedbackDialog.show(ft, "feedback_dialog");
        }
    }

    public static void openPlayStore() {
        try {
            Uri uri = Uri.parse("market://details?id=" + AppApplication.getContext().getPackageName().replace(".debug", ""));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + AppApplication.getContext().getPackageName().replace(".debug", ""));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppApplication.getContext().startActivity(intent);
        }
    }
}

/*
 * Sends follow and unfollow requests for a user and applies the result to the hosting activity.
 * sendFollow checks the login state and drops a second request for a nick that already has one in
 * flight. It then shows a loading dialog, records the origin code in pendingFollows and starts a
 * FollowUserParser with this object as callback. The parser then calls onFollowChanged or
 * onFailure, and both remove the nick from pendingFollows so the user can be followed again.
 */
package net.norderio.androidapps.ui.presenters;

import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.user.FollowUserParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.ActionsActivity;
import net.norderio.androidapps.util.UiHelper;

public class FollowPresenter implements FollowUserParser.FollowUserCallback {

    private ActionsActivity activity;
    /**
     * Nick of each user with a request in flight, mapped to the origin code passed to sendFollow;
     * onFollowChanged hands that code back to the activity.
     */
    private SimpleArrayMap<String, Integer> pendingFollows = new SimpleArrayMap<>();

    public FollowPresenter(ActionsActivity activity) {
        this.activity = activity;
    }

    /**
     * from is an origin code: each of 0 to 11 logs its own analytics event and any other value
     * logs nothing. A logged-out user gets the login dialog and no request is sent.
     */
    public void sendFollow(UserSummary user, int from) {
        if (!UserDataSource.isLoggedIn()) {
            UiHelper.showLoginDialog(activity);
            return;
        }
        // A repeated tap while a request for this nick is still pending is dropped silently, with
        // no dialog.
        if (pendingFollows.containsKey(user.getNick())) {
            return;
        }
        UiHelper.showLoadingDialog(activity, R.string.generic_sending);
        pendingFollows.put(user.getNick(), from);
        new FollowUserParser(this, user).execute();
        switch (from) {
            case 0:
                AppApplication.trackEvent("Profile", "Followers", "Follow-Unfollow");
                break;
            case 1:
                AppApplication.trackEvent("Profile", "Following", "Follow-Unfollow");
                break;
            case 2:
                AppApplication.trackEvent("User", "Main", "Follow-Unfollow");
                break;
            case 3:
                AppApplication.trackEvent("User", "Followers", "Follow-Unfollow");
                break;
            case 4:
                AppApplication.trackEvent("User", "Following", "Follow-Unfollow");
                break;
            case 5:
                AppApplication.trackEvent("Post", "Likers", "Follow-Unfollow");
                break;
            case 6:
                AppApplication.trackEvent("List", "Follow-Unfollow");
                break;
            case 7:
                AppApplication.trackEvent("List", "Follow-Unfollow", "Suggested");
                break;
            case 8:
                AppApplication.trackEvent("Create profile", "Follow-Unfollow");
                break;
            case 9:
                AppApplication.trackEvent("Post", "Main", "Follow-Unfollow");
                break;
            case 10:
                AppApplication.trackEvent("List", "Follow-Unfollow", "Post");
                break;
            case 11:
                AppApplication.trackEvent("List", "Follow-Unfollow", "Ranking");
                break;
        }
    }

    @Override
    public void onFollowChanged(UserSummary user, boolean followed, ArrayList<Reward2> rewards, Points totalPoints) {
        // The user object and the activity are updated only when the server state differs from the
        // local one, so a response that changes nothing records no follow.
        if (user.isFollowing() != followed) {
            user.setFollowing(followed);
            activity.recordFollow(user.getNick(), followed, pendingFollows.get(user.getNick()));
            // The stored value moves by one per change: up on follow, down on unfollow.
            AppApplication.setAppVersion(AppApplication.getAppVersion() + (followed ? 1 : -1));
        }
        // Removed in every case so that later sendFollow calls for this nick go through.
        pendingFollows.remove(user.getNick());
        activity.getMedalQueue().showMedalsAt(rewards, null, 0);
        UiHelper.showPointsSnackbar(totalPoints, activity);
    }

    @Override
    public void onFailure(UserSummary user, String error) {
        // Clearing the pending entry lets the user retry after the error message is shown.
        pendingFollows.remove(user.getNick());
        UiHelper.dismissProgressDialog();
        activity.showMessage(error);
    }

    /**
     * Callback shape for views told of a follow change: the nick, the new state and the origin
     * code.
     */
    public interface FollowListener {
        void notifyFollowChanged(String user, boolean following, int from);
    }

}

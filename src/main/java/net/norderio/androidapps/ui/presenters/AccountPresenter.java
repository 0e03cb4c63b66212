/*
 * Runs one account change at a time for the account screen: nick, mail, password or account
 * cancellation. Each request sets busy, starts an AccountChangeParser against its endpoint, shows
 * a loading dialog and records an event. The parser then reports through onSuccess, onFailure or
 * onCancelDate. onCancelDate starts a LogoutTask, whose onLoggedOut or onError clears the session
 * and shows the deletion result with the nick read before logout.
 */
package net.norderio.androidapps.ui.presenters;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.login.LogoutTask;
import net.norderio.androidapps.data.net.user.AccountChangeParser;
import net.norderio.androidapps.ui.activities.AccountActivity;
import net.norderio.androidapps.util.UiHelper;

public class AccountPresenter extends TaskPresenter implements LogoutTask.LogoutListener, AccountChangeParser.AccountChangeCallback {

    final AccountActivity activity;
    /**
     * While true, every change method returns without doing anything, so requests never overlap.
     * Cleared in onSuccess, onFailure and onLoggedOut.
     */
    boolean busy = false;
    /**
     * Only changeNick sets nick, and a non-null nick tells onSuccess that the finished change was
     * a nick change. userInfo holds the nick read before logout, for the deletion dialog.
     */
    String nick, userInfo;

    public AccountPresenter(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {

    }

    public void changeNick(String newNick) {
        if(!busy) {
            busy = true;
            // Stored before the request starts, so onSuccess can tell which kind of change it
            // finished.
            nick = newNick;
            task = new AccountChangeParser(this, "user/changenick", newNick);
            task.execute();
            UiHelper.showLoadingDialog(activity, R.string.generic_loading);
            AppApplication.trackEvent("Account", "Change nick");
        }
    }

    public void changeMail(String newMail) {
        if(!busy) {
            busy = true;
            task = new AccountChangeParser(this, "user/changemail", newMail);
            task.execute();
            UiHelper.showLoadingDialog(activity, R.string.generic_loading);
            AppApplication.trackEvent("Account", "Change mail");
        }
    }

    public void changePassword(String newPassword) {
        if(!busy) {
            busy = true;
            task = new AccountChangeParser(this, "user/changepassword", newPassword);
            task.execute();
            UiHelper.showLoadingDialog(activity, R.string.generic_loading);
            AppApplication.trackEvent("Account", "Change password");
        }
    }

    public void deleteAccount() {
        if(!busy) {
            busy = true;
            // Sends only the endpoint, with no value.
            task = new AccountChangeParser(this, "user/cancelaccount", null);
            task.execute();
            UiHelper.showLoadingDialog(activity, R.string.generic_loading);
            AppApplication.trackEvent("Account", "Delete account");
        }
    }

    @Override
    public void onSuccess() {
        busy = false;
        task = null;
        UiHelper.dismissProgressDialog();
        // Passes true only when the finished request was a nick change. nick is not reset here.
        activity.showSuccessDialog(nick != null);
    }

    @Override
    public void onFailure(String message) {
        busy = false;
        task = null;
        // Resetting nick keeps a later mail or password success from being reported as a nick
        // change.
        nick = null;
        activity.showMessage(message);
    }

    @Override
    public void onCancelDate(String userInfo) {
        task = null;
        // Reads the nick before logging out, because it is still needed after the session is
        // cleared. busy stays true until onLoggedOut.
        this.userInfo = UserDataSource.getNick();
        LogoutTask status = new LogoutTask(this);
        status.execute();
    }

    @Override
    public void onLoggedOut() {
        UiHelper.dismissProgressDialog();
        busy = false;
        // The session is cleared once the user is logged out.
        LoginPresenter.clearSession();
        activity.showDeleteSuccessDialog(userInfo);
    }

    @Override
    public void onError(String message) {
        // A logout error follows the same path as a successful logout.
        onLoggedOut();
    }
}

/*
 * Loads a profile by nick with GetProfileByNick and drives ProfileMainFragment from the result. It
 * also handles reporting, blocking and unblocking, profile photo upload and social links. The
 * loading flag stops start from overlapping with a profile load or a block request, and every
 * callback that ends one of these requests clears it. user holds the last loaded profile, and
 * reportUser and openSocialLink need it to be set. onCannotUnblock blanks nick, after which start
 * does nothing.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.user.BlockUser;
import net.norderio.androidapps.data.net.user.GetProfileByNick;
import net.norderio.androidapps.data.net.user.ReportUser;
import net.norderio.androidapps.data.net.user.UpdateImage;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.ui.fragments.ProfileMainFragment;
import net.norderio.androidapps.util.UiHelper;

public class UserProfilePresenter extends TaskPresenter implements BlockUser.BlockUserCallback,
        UpdateImage.UpdateImageCallback, GetProfileByNick.ProfileByNickCallback, ReportUser.ReportUserCallback {
    private final ProfileMainFragment fragment;
    /**
     * Not final because onCannotUnblock blanks it.
     */
    private String nick;
    private UserProfile user;
    /**
     * Set by start, blockUser and unblockUser, and cleared by the profile, block and cancel paths.
     */
    private boolean loading = false;

    public UserProfilePresenter(ProfileMainFragment fragment, String nick) {
        this.fragment = fragment;
        this.nick = nick;
    }

    /**
     * Starts the task to load the profile.
     */
    @Override
    public void start() {
        // Skips when a load or block request is pending, or when nick is empty, for example after
        // onCannotUnblock.
        if (!loading && !TextUtils.isEmpty(nick)) {
            fragment.setRefreshing(true);
            task = new GetProfileByNick(nick, this);
            task.execute();
            loading = true;
        }
    }

    @Override
    public void cancelTask() {
        // A cancelled load never calls back, so it no longer holds "loading" and start runs again.
        if (task != null) loading = false;
        super.cancelTask();
    }

    public void reportUser(int reason) {
        // Uses the loaded profile's nick rather than the nick field, so a profile must have loaded
        // first.
        new ReportUser(this, user.getNick(), reason).execute();
        AppApplication.trackEvent("User", "Main", "Report");
    }

    @Override
    public void onReported() {
        fragment.showReportSuccess();
    }

    @Override
    public void onReportError(String message) {
        fragment.showMessage(message);
    }

    public void blockUser(String nick) {
        // Setting loading keeps start from running until onBlockChanged or onBlockError.
        loading = true;
        new BlockUser(this, nick).execute();
        AppApplication.trackEvent("User", "Main", "Block");
    }

    public void unblockUser(String nick) {
        loading = true;
        // Sends the same BlockUser request as blockUser; only the tracked event differs, and
        // onBlockChanged reports which state resulted.
        new BlockUser(this, nick).execute();
        AppApplication.trackEvent("User", "Main", "Unblock");
    }

    @Override
    public void onBlockChanged(boolean isBlock) {
        loading = false;
        fragment.onBlockResult(isBlock);
    }

    @Override
    public void onBlockError(String message) {
        loading = false;
        fragment.showMessage(message);
    }

    public void changeProfilePhoto(Uri uri) {
        UiHelper.showLoadingDialog(fragment.getActivity(), R.string.generic_sending);
        new UpdateImage(this, uri).execute();
        AppApplication.trackEvent("Profile", "Main", "Change profile photo");
    }

    @Override
    public void onImageUploaded(Image image) {
        UiHelper.dismissProgressDialog();
        // user is null if the photo changes before the profile has loaded; the image URL is still
        // saved below in that case.
        if (user != null) {
            user.setImage(image);
            if (fragment.isAdded())
                fragment.loadProfileImage();
        }
        UserDataSource.saveImageUrl(image.getFullUrl());
    }

    @Override
    public void onImageFailed() {
        UiHelper.dismissProgressDialog();
        // The dialog is dismissed even when the fragment is detached, but the message is shown
        // only while it is added.
        if (fragment.isAdded())
            fragment.showMessage(fragment.getString(R.string.error_image_profile_not_changed));
    }

    public void openSocialLink(String network) {

        // The category is "Profile" when UserDataSource.isNick accepts the nick, otherwise "User".
        String ec = UserDataSource.isNick(nick) ? "Profile" : "User";

        // Unknown network names do nothing. Every case reads from user, so the profile must have
        // loaded first.
        switch (network) {
            case "facebook":
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + user.getFacebook())));
                AppApplication.trackEvent(ec, "Main", "Go to Facebook");
                break;
            case "twitter":
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/" + user.getTwitter())));
                AppApplication.trackEvent(ec, "Main", "Go to Twitter");
                break;
            case "instagram":
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + user.getInstagram())));
                AppApplication.trackEvent(ec, "Main", "Go to Instagram");
                break;
            case "snapchat":
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.snapchat.com/add/" + user.getSnapchat())));
                AppApplication.trackEvent(ec, "Main", "Go to Snapchat");
                break;
            case "youtube":
                Uri youtubeurl;
                if (user.getYoutube().startsWith("UC"))
                    youtubeurl = Uri.parse("https://www.youtube.com/channel/" + user.getYoutube());
                else
                    youtubeurl = Uri.parse("https://www.youtube.com/" + user.getYoutube());
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, youtubeurl));
                AppApplication.trackEvent(ec, "Main", "Go to Youtube");
                break;
            case "gplus":
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/" + user.getGooglePlus())));
                AppApplication.trackEvent(ec, "Main", "Go to Google+");
                break;
        }
    }

    @Override
    public void onProfileLoaded(UserProfile user) {
        loading = false;
        fragment.setRefreshing(false);

        // A null profile closes the hosting activity instead of showing an empty page.
        if (user == null) {
            fragment.getActivity().finish();
            return;
        }

        this.user = user;

        fragment.showProfile(this.user);
        fragment.getProfileBar().setVisibility(View.VISIBLE);
        fragment.getProfileBar().setNumPosts(user.getPostsCount());
        fragment.getProfileBar().setNumFollowers(user.getFollowersCount());
        fragment.getProfileBar().setNumFollowing(user.getFollowingCount());
        fragment.getProfileBar().setNumMedals(user.getMedalsCount());
        task = null;

        // Only when UserDataSource.isNick accepts the loaded nick is its following count passed on
        // to AppApplication.
        if (UserDataSource.isNick(user.getNick())) {
            AppApplication.setAppVersion(user.getFollowingCount());
        }
    }

    @Override
    public void onProfileError(String error) {
        loading = false;
        fragment.setRefreshing(false);
        fragment.showMessage(error);
        task = null;
    }

    @Override
    public void onCanUnblock(String error) {
        loading = false;
        fragment.setRefreshing(false);
        // nick is kept, so a later refresh can load the profile again.
        fragment.showError(error);
        task = null;
    }

    @Override
    public void onCannotUnblock(String error) {
        loading = false;
        fragment.setRefreshing(false);
        // Blanking nick makes every later start call a no-op for this presenter.
        nick = "";
        fragment.showUnavailable(error);
        task = null;
    }

    @Override
    public void onNotFound() {
        loading = false;
        fragment.setRefreshing(false);
        // nick is kept, so a refresh asks for the same profile again.
        fragment.showNoProfile();
        task = null;
    }
}

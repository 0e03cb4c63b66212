/*
 * Builds a personal invite link from the user's nick and sends it through several share targets:
 * the Facebook share and message dialogs, a tweet composer, WhatsApp, email and the generic send
 * sheet. An optional "custom_text" extra on the launching intent replaces the default message in
 * the tweet, WhatsApp and email texts, while shareOther always uses the default. Each share method
 * records an analytics event; the Facebook and Messenger ones record it even when their dialog
 * cannot be shown.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.kennyc.bottomsheet.BottomSheet;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.ui.activities.BaseActivity;

public class InvitePresenter {

    private BaseActivity activity;
    /**
     * Read once in the constructor; null means the default strings are used.
     */
    private String customText = null;

    public InvitePresenter(BaseActivity activity) {
        this.activity = activity;
        if (activity.getIntent() != null && activity.getIntent().hasExtra("custom_text")) {
            customText = activity.getIntent().getStringExtra("custom_text");
        }
    }

    private String buildShareLink() {
        // The nick is formatted into the share_link string, so the link differs for each user.
        return  activity.getString(R.string.share_link, UserDataSource.getNick());
    }

    public void shareFacebook() {
        ShareLinkContent content;
        // When the dialog cannot be shown nothing appears, but the event is still tracked.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(buildShareLink()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.show(content);
        }
        AppApplication.trackEvent("More", "Invitations","Invite Facebook");
    }

    public void shareMessenger() {
        ShareLinkContent content;
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(buildShareLink()))
                    .build();
            MessageDialog shareDialog = new MessageDialog(activity);
            shareDialog.show(content);
        }
        AppApplication.trackEvent("More", "Invitations","Invite Messenger");
    }

    public void shareTwitter() {
        URL url = null;
        try {
            // A link that is not a valid URL is dropped silently, and the tweet goes out with only
            // its text and banner.
            url = new URL(buildShareLink());
        } catch (MalformedURLException e) {
        }

        // customText, when present, replaces the default tweet text, and the banner is attached by
        // the android.resource URI from buildBannerUri.
        TweetComposer.Builder builder = new TweetComposer.Builder(activity)
                .text(customText != null ? customText : activity.getString(R.string.invite_banner_twitter))
                .image(Uri.parse(buildBannerUri()));
        if (url != null) {
            builder.url(url);
        }
        Intent shareIntent = builder.createIntent();
        activity.startActivity(shareIntent);
        AppApplication.trackEvent("More", "Invitations","Invite Twitter");
    }

    public void shareWhatsapp() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String text = (customText != null ? customText : activity.getString(R.string.invite_banner_text)) + " " + buildShareLink();
        // Setting the package limits the send to WhatsApp, though the intent is still wrapped in a
        // chooser.
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, "Share with"));
        AppApplication.trackEvent("More", "Invitations","Invite Whatsapp");
    }

    public void shareEmail() {
        AppApplication.trackEvent("More", "Invitations","Invite mail");


        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_banner_title));

        // From N on, fromHtml takes a mode flag; both branches build the same body: the message,
        // two line breaks, then the link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml((customText != null ? customText : activity.getString(R.string.invite_banner_full_text)) + "<br /><br />" + buildShareLink(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml((customText != null ? customText : activity.getString(R.string.invite_banner_full_text)) + "<br /><br />" + buildShareLink()));
        }

        boolean foundChooser = false;
        // Below M a share bottom sheet is tried first; if it returns null, or on M and later, the
        // system chooser is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BottomSheet bs = BottomSheet.createShareBottomSheet(activity, emailIntent, activity.getString(R.string.invite_title), true);
            if (bs != null) {
                bs.show();
                foundChooser = true;
            }
        }
        if (!foundChooser) {
            Intent chooser = Intent.createChooser(emailIntent, activity.getString(R.string.invite_title));
            activity.startActivity(chooser);
        }
    }


    public void shareOther() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Unlike the other targets, this one ignores customText.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.invite_banner_text) + " " + buildShareLink());
        shareIntent.setType("text/plain");

        // When no app can handle a plain-text send, the user gets an error message instead of a
        // crash.
        try {
            activity.startActivity(shareIntent);
        } catch(ActivityNotFoundException ex) {
            activity.showMessage(activity.getString(R.string.error_no_activity_to_handle));
        }
        AppApplication.trackEvent("More", "Invitations","Invite others");

    }

    private String buildBannerUri() {
        return ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + activity.getResources().getResourcePackageName(R.drawable.invite_banner)
                + '/' + activity.getResources().getResourceTypeName(R.drawable.invite_banner)
                + '/' + activity.getResources().getResourceEntryName(R.drawable.invite_banner);
    }
}

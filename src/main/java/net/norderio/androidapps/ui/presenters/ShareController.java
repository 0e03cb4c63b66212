/*
 * Handles likes, votes, sharing and related-video lookups for posts on behalf of an
 * ActionsActivity. It starts background tasks and receives their results through the listener
 * interfaces it implements. Requests in flight are tracked by post id in likeCallbacks,
 * pendingVotes and videoViews, so a second request for the same post is dropped until a result
 * clears the entry. Sharing goes through the post and source fields: showShareSheet or shareTo
 * must set them before any share method runs. Facebook, Messenger, email and copy-link clear post
 * when they use it; the other targets leave it set for recordShare.
 */
package net.norderio.androidapps.ui.presenters;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.kennyc.bottomsheet.BottomSheet;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.InstagramImageTask;
import net.norderio.androidapps.data.net.content.LikeParser.LikeListener;
import net.norderio.androidapps.data.net.content.LikeParser;
import net.norderio.androidapps.data.net.content.SharedPostsParser.SharedPostsListener;
import net.norderio.androidapps.data.net.content.SharedPostsParser;
import net.norderio.androidapps.data.net.content.VideoRelatedParser.VideoRelatedListener;
import net.norderio.androidapps.data.net.content.VideoRelatedParser;
import net.norderio.androidapps.data.net.content.VoteTask.VoteListener;
import net.norderio.androidapps.data.net.content.VoteTask;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.activities.ActionsActivity;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.custom_views.CustomVideoView;
import net.norderio.androidapps.ui.holders.AbstractPostHolder;
import net.norderio.androidapps.util.FeedbackHelper;
import net.norderio.androidapps.util.PackageChecker;
import net.norderio.androidapps.util.UiHelper;

public class ShareController
    implements VideoRelatedListener, LikeListener, SharedPostsListener, VoteListener {
  /**
   * Listener contract for reporting a finished vote (post id, vote value, content filter) and a
   * finished like (post id, liked flag).
   */
  public interface ShareCallback {
    void onVoteResult(int postId, int vote, ContentFilter contentFilter);

    void onLikeResult(int postId, boolean liked);
  }

  private final ActionsActivity activity;
  /**
   * The Facebook share dialog and the Messenger dialog both register their result callbacks on
   * this one manager.
   */
  private final CallbackManager
      callbackManager;
  /**
   * Maps a post id to the holder whose like button must show the result. While an entry exists,
   * further like taps for that post send nothing; onLike or onError removes it.
   */
  private final SparseArray<AbstractPostHolder> likeCallbacks = new SparseArray<>();
  /**
   * Ids of posts with a vote request in flight. vote adds an id before starting VoteTask, and
   * onVoted or onVoteError removes it.
   */
  private final ArrayList<Integer> pendingVotes = new ArrayList<>();
  /**
   * Video views waiting for a related post, keyed by post id. An entry blocks a repeat lookup
   * until onRelated delivers a result for that id.
   */
  private final SparseArray<CustomVideoView> videoViews = new SparseArray<>();
  /**
   * Post the next share method acts on. It is read when a share runs, not when the menu is built.
   */
  private Post post;
  /**
   * Tracking source: 0 is reported as "Post" and any other value as "List".
   */
  private int source;

  /**
   * Open share menu, or null. The menu's click handlers require it to be non-null, so taps after
   * the sheet is dismissed do nothing.
   */
  private BottomSheet bottomSheet;

  public ShareController(ActionsActivity activity) {
    this.activity = activity;
    callbackManager = CallbackManager.Factory.create();
  }

  /**
   * Button states: 0 resets it, 1 means liked and 2 means not liked. A logged-out user gets the
   * reset and the login dialog, and no request is sent.
   */
  public void like(final int postId, final AbstractPostHolder callback, int source) {
    if (!UserDataSource.isLoggedIn()) {
      callback.updateLikeButton(0);
      UiHelper.showLoginDialog(activity);
      return;
    }
    // Don't send duplicate requests
    if (this.likeCallbacks.get(postId) == null) {
      this.likeCallbacks.put(postId, callback);
      // The request is registered before it starts, so a quick second tap finds the entry and is
      // ignored.
      new LikeParser(this, postId).execute();
      AppApplication.trackEvent(source == 0 ? "Post" : "List",
          "Like");
    }
  }

  /**
   * Maps the server result to the button state, 1 for liked and 2 for not liked. The holder lookup
   * is null-checked, but the activity record, medals and points run either way. The feedback
   * prompt only follows a like, not an unlike.
   */
  @Override public void onLike(int postId, boolean liked, ArrayList<Reward2> rewards,
                               Points points) {
    if (this.likeCallbacks.get(postId) != null) {
      this.likeCallbacks.get(postId).updateLikeButton(liked ? 1 : 2);
    }
    // Clearing the entry allows a new like request for this post.
    this.likeCallbacks.remove(postId);
    activity.recordLike(postId, liked);
    activity.getMedalQueue().showMedals(rewards, null);
    UiHelper.showPointsSnackbar(points, activity);
    if (liked) {
      FeedbackHelper.maybeShowFeedback(activity, "likes");
    }
  }

  /**
   * Resets the button to its neutral state and frees the post id so the user can try again.
   */
  @Override public void onError(int postId, String error) {
    if (this.likeCallbacks.get(postId) != null) {
      this.likeCallbacks.get(postId).updateLikeButton(0);
    }
    activity.showMessage(error);
    this.likeCallbacks.remove(postId);
  }

  /**
   * The order of checks matters. A logged-out user gets the login dialog; a null post or one
   * already pending is ignored. An unvoted post sends the vote at once. A different earlier vote
   * asks for confirmation first, and repeating the same vote does nothing.
   */
  public void vote(final Post post, int vote) {
    if (!UserDataSource.isLoggedIn()) {
      UiHelper.showLoginDialog(activity);
      return;
    }
    if (post == null || pendingVotes.contains(post.getId())) {
      return;
    }
    // -1 means the user has not voted on this post yet
    if (post.getVote() == -1) {
      this.pendingVotes.add(post.getId());
      new VoteTask(this, post.getId(), vote).execute();
      UiHelper.showLoadingDialog(activity, R.string.generic_sending);
      // The analytics category comes from the activity type here, not from a source argument as in
      // the other actions.
      AppApplication.trackEvent(activity instanceof FullPostActivity ? "Post" : "List",
          "Vote");
    } else if (post.getVote() != vote) {
      new AlertDialog.Builder(activity)
          .setMessage(R.string.choice_change_vote)
          .setCancelable(false)
          .setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // The id is only marked pending once the user confirms, so choosing No leaves the
              // post free for another vote.
              pendingVotes.add(post.getId());
              new VoteTask(ShareController.this, post.getId(), vote).execute();
              UiHelper.showLoadingDialog(activity, R.string.generic_sending);
              AppApplication.trackEvent(
                  activity instanceof FullPostActivity ? "Post" : "List", "Vote");
            }
          }).setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
        // Choosing No just closes the dialog without sending anything.
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      }).show();
    }
  }

  /**
   * Closes the loading dialog that vote opened, then applies the vote on the activity and frees
   * the post for later votes.
   */
  @Override
  public void onVoted(int postId, int vote, ContentFilter contentFilter,
                      ArrayList<Reward2> rewards, Points points) {
    UiHelper.dismissProgressDialog();
    activity.recordVote(postId, vote, contentFilter);
    // Boxing selects ArrayList.remove(Object). A bare int would call remove(int index) and remove
    // by position instead.
    pendingVotes.remove(Integer.valueOf(postId));
    activity.getMedalQueue().showMedals(rewards, null);
    UiHelper.showPointsSnackbar(points, activity);
  }

  @Override public void onVoteError(int postId, String error) {
    activity.showMessage(error);
    pendingVotes.remove(Integer.valueOf(postId));
  }

  /**
   * A deleted post is treated as a vote error with a dedicated message, so the pending id is freed
   * the same way.
   */
  @Override public void onPostNotFound(int postId) {
    onVoteError(postId, activity.getString(R.string.error_post_deleted));
  }

  /**
   * Builds the share bottom sheet. Each app-specific target (Instagram, Messenger, Pinterest,
   * Twitter, WhatsApp) is checked for an installed package. A missing app gets grey text, an icon
   * at 0.2 alpha and no click listener, so tapping it does nothing.
   */
  private void showShareMenu() {
    View view = activity.getLayoutInflater().inflate(R.layout.share_menu, null);

    if (!PackageChecker.isInstalled("com.instagram.android")) {
      ((TextView) view.findViewById(R.id.share_instagram_text)).setTextColor(
          ContextCompat.getColor(view.getContext(), R.color.colorDarkDisabled));
      view.findViewById(R.id.share_instagram_image).setAlpha(0.2f);
    } else {
      view.findViewById(R.id.share_instagram).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Dismissing and nulling the sheet before sharing makes a second tap on any entry a
          // no-op.
          if (bottomSheet != null && post != null) {
            bottomSheet.dismiss();
            bottomSheet = null;
            shareInstagram();
          }
        }
      });
    }
    // Facebook has no package check and is always clickable; shareFacebook decides through
    // ShareDialog.canShow.
    view.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (bottomSheet != null && post != null) {
          bottomSheet.dismiss();
          bottomSheet = null;
          shareFacebook();
        }
      }
    });
    if (!PackageChecker.isInstalled("com.facebook.orca")) {
      ((TextView) view.findViewById(R.id.share_messenger_text)).setTextColor(
          ContextCompat.getColor(view.getContext(), R.color.colorDarkDisabled));
      view.findViewById(R.id.share_messenger_image).setAlpha(0.2f);
    } else {
      view.findViewById(R.id.share_messenger).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (bottomSheet != null && post != null) {
            bottomSheet.dismiss();
            bottomSheet = null;
            shareMessenger();
          }
        }
      });
    }
    if (!PackageChecker.isInstalled("com.pinterest")) {
      ((TextView) view.findViewById(R.id.share_pinterest_text)).setTextColor(
          ContextCompat.getColor(view.getContext(), R.color.colorDarkDisabled));
      view.findViewById(R.id.share_pinterest_image).setAlpha(0.2f);
    } else {
      view.findViewById(R.id.share_pinterest).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (bottomSheet != null && post != null) {
            bottomSheet.dismiss();
            bottomSheet = null;
            sharePinterest();
          }
        }
      });
    }
    if (!PackageChecker.isInstalled("com.twitter.android")) {
      ((TextView) view.findViewById(R.id.share_twitter_text)).setTextColor(
          ContextCompat.getColor(view.getContext(), R.color.colorDarkDisabled));
      view.findViewById(R.id.share_twitter_image).setAlpha(0.2f);
    } else {
      view.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (bottomSheet != null && post != null) {
            bottomSheet.dismiss();
            bottomSheet = null;
            shareTwitter();
          }
        }
      });
    }
    if (!PackageChecker.isInstalled("com.whatsapp")) {
      ((TextView) view.findViewById(R.id.share_whatsapp_text)).setTextColor(
          ContextCompat.getColor(view.getContext(), R.color.colorDarkDisabled));
      view.findViewById(R.id.share_whatsapp_image).setAlpha(0.2f);
    } else {
      view.findViewById(R.id.share_whatsapp).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (bottomSheet != null && post != null) {
            bottomSheet.dismiss();
            bottomSheet = null;
            shareWhatsapp();
          }
        }
      });
    }
    // Email and copy-link need no specific app, so they are always active.
    view.findViewById(R.id.share_email).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (bottomSheet != null && post != null) {
          bottomSheet.dismiss();
          bottomSheet = null;
          shareEmail();
        }
      }
    });
    view.findViewById(R.id.share_link).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (bottomSheet != null && post != null) {
          bottomSheet.dismiss();
          bottomSheet = null;
          copyLink();
        }
      }
    });

    // Kept in the field so the click handlers can dismiss it.
    bottomSheet = new BottomSheet.Builder(activity).setView(view).create();
    bottomSheet.show();
  }

  public void showShareSheet(Post post, int source) {
    if (post == null) {
      return;
    }
    // Stored before the menu opens because the click handlers read post and source later.
    this.post = post;
    this.source = source;
    showShareMenu();
  }

  public void shareTo(Post post, int target, int source) {
    if (post == null) {
      return;
    }
    this.post = post;
    this.source = source;

    // Target codes: 0 Facebook, 1 Twitter, 2 WhatsApp, 3 email, 4 copy link, 5 Instagram, 6
    // Pinterest, 7 Messenger. For example, 5 runs shareInstagram. Any other value shares nothing,
    // yet post and source stay set.
    switch (target) {
      case 0:
        shareFacebook();
        break;
      case 1:
        shareTwitter();
        break;
      case 2:
        shareWhatsapp();
        break;
      case 3:
        shareEmail();
        break;
      case 4:
        copyLink();
        break;
      case 5:
        shareInstagram();
        break;
      case 6:
        sharePinterest();
        break;
      case 7:
        shareMessenger();
        break;
    }
  }

  /**
   * If ShareDialog.canShow is false, nothing happens and post stays set.
   */
  private void shareFacebook() {
    if (ShareDialog.canShow(ShareLinkContent.class)) {
      ShareDialog shareDialog = new ShareDialog(activity);
      // Moves the post into a local that the callback captures. Clearing the field means
      // recordShare cannot record this share a second time.
      final Post current = post;
      post = null;
      shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
        @Override public void onSuccess(Sharer.Result result) {
          // Only a successful share with a positive post id by a logged-in user is reported to the
          // server; cancel and error are ignored.
          if (current.getId() > 0 && UserDataSource.isLoggedIn()) {
            new SharedPostsParser(ShareController.this, current.getId()).execute();
          }
        }

        @Override public void onCancel() {

        }

        @Override public void onError(FacebookException error) {

        }
      });

      ShareLinkContent content = new ShareLinkContent.Builder()
          .setContentUrl(Uri.parse(current.getUrl())).build();

      shareDialog.show(content);
      AppApplication.trackEvent(source == 0 ? "Post" : "List",
          "Share Facebook");
    }
  }

  /**
   * Same flow as shareFacebook, using the Messenger dialog; if MessageDialog.canShow is false,
   * nothing is shared.
   */
  private void shareMessenger() {
    if (MessageDialog.canShow(ShareLinkContent.class)) {
      MessageDialog shareDialog =
          new MessageDialog(activity);
      final Post current = post;
      post = null;
      shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
        @Override public void onSuccess(Sharer.Result result) {
          if (current.getId() > 0 && UserDataSource.isLoggedIn()) {
            new SharedPostsParser(ShareController.this, current.getId()).execute();
          }
        }

        @Override public void onCancel() {

        }

        @Override public void onError(FacebookException error) {

        }
      });

      ShareLinkContent content = new ShareLinkContent.Builder()
          .setContentUrl(Uri.parse(current.getUrl())).build();

      shareDialog.show(content);
      AppApplication.trackEvent(source == 0 ? "Post" : "List",
          "Share Messenger");
    }
  }

  private void shareTwitter() {
    // If the URL does not parse, url stays null and the tweet is sent with text only.
    URL url = null;
    try {
      url = new URL(post.getUrl());
    } catch (MalformedURLException ignore) {
    }
    String sharetext = "";
    // Uses the title unless it is null, empty or the literal text "null", then the content, then a
    // generic line with the app name.
    if (post.getTitle() != null && !post.getTitle().isEmpty()
        && !post.getTitle().equals("null")) {
      sharetext = post.getTitle();
    } else if (post.getContent() != null && !post.getContent().isEmpty()) {
      sharetext = post.getContent();
    }
    if (!sharetext.isEmpty()) {
      // Long text is cut to 80 characters plus "...". A 100-character title becomes 83 characters
      // before the handle is added.
      if (sharetext.length() > 80) {
        sharetext = sharetext.substring(0, 80) + "...";
      }
    } else {
      sharetext = activity.getString(R.string.share_text,
          activity.getString(R.string.app_name));
    }

    // The Twitter handle string is always appended after a space, including to the generic
    // fallback text.
    sharetext += " " + AppApplication.getInstance().getString(R.string.twitter_handler);

    TweetComposer.Builder tweetComposer = new TweetComposer.Builder(activity)
        .text(sharetext);
    if (url != null) {
      tweetComposer.url(url);
    }
    activity.startActivity(tweetComposer.createIntent());
    AppApplication.trackEvent(source == 0 ? "Post" : "List",
        "Share Twitter");
  }

  private void shareWhatsapp() {
    Intent sendIntent = new Intent("android.intent.action.SEND");
    // The message is the generic share line, a space and the post URL.
    sendIntent.putExtra(Intent.EXTRA_TEXT,
        activity.getString(R.string.share_text, activity.getString(R.string.app_name)) +
            " " + post.getUrl());
    sendIntent.setType("text/plain");
    // Setting the package limits the chooser to WhatsApp.
    sendIntent.setPackage("com.whatsapp");
    activity.startActivity(Intent.createChooser(sendIntent, "Share with"));
    AppApplication.trackEvent(source == 0 ? "Post" : "List",
        "Share Whatsapp");
  }

  private void shareInstagram() {
    // A loading dialog covers the image download. Both the success and failure callbacks dismiss
    // it.
    UiHelper.showLoadingDialog(activity, R.string.generic_loading);
    new InstagramImageTask(new InstagramImageTask.DownloadListener() {
      @Override public void onDownloadComplete(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The downloaded image is sent as a stream to Instagram, not the post link.
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage("com.instagram.android");
        activity.startActivity(Intent.createChooser(shareIntent, "Share with"));
        AppApplication.trackEvent(source == 0 ? "Post" : "List",
            "Share Instagram");
        UiHelper.dismissProgressDialog();
      }

      @Override public void onDownloadFailed() {
        UiHelper.dismissProgressDialog();
      }
    }, post.getId()).execute();
  }

  private void sharePinterest() {
    try {
      // Builds a Pinterest pin-creation link. The post URL and title are URL-encoded; the media
      // parameter is the image URL that InstagramImageTask builds for this post id.
      String url = String.format(
          "https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s",
          URLEncoder.encode(post.getUrl(), "UTF-8"),
          InstagramImageTask.buildInstagramUrl(post.getId()),
          URLEncoder.encode(post.getTitle(), "UTF-8"));

      // ACTION_VIEW with the Pinterest package opens the link in the Pinterest app.
      Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      shareIntent.setPackage("com.pinterest");
      activity.startActivity(Intent.createChooser(shareIntent, "Share with"));
      AppApplication.trackEvent(source == 0 ? "Post" : "List",
          "Share Pinterest");
    } catch (UnsupportedEncodingException e) {
      // Should not happen
    }
  }

  private void shareEmail() {
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

    // ACTION_SENDTO with a bare mailto: URI matches only apps that handle email.
    emailIntent.setData(Uri.parse("mailto:"));

    // Picks the text with the same title-then-content rule as shareTwitter, but without shortening
    // it.
    String sharetext = "";
    if (post.getTitle() != null && !post.getTitle().isEmpty()
        && !post.getTitle().equals("null")) {
      sharetext = post.getTitle();
    } else if (post.getContent() != null && !post.getContent().isEmpty()) {
      sharetext = post.getContent();
    }

    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
        sharetext.isEmpty() ? activity.getString(R.string.share_text,
            activity.getString(R.string.app_name)) : sharetext);
    // For a title "Cats" the body is the generic share line, then ": Cats - ", then the URL. With
    // no text it is the share line, " - " and the URL.
    emailIntent.putExtra(Intent.EXTRA_TEXT,
        activity.getString(R.string.share_text, activity.getString(R.string.app_name)) +
            (sharetext.isEmpty() ? "" : ": " + sharetext) + " - " + post.getUrl());
    // Cleared before the chooser opens, so recordShare reports nothing for email shares.
    post = null;
    AppApplication.trackEvent(source == 0 ? "Post" : "List",
        "Share mail");
    Intent intent;
    // Below Android M, the library's share bottom sheet is tried first. If it returns null, the
    // code falls through to the system chooser.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      BottomSheet sheet = BottomSheet.createShareBottomSheet(activity, emailIntent,
          activity.getString(R.string.share_email), true);
      if (sheet != null) {
        sheet.show();
        return;
      }
    }
    intent = Intent.createChooser(emailIntent, activity.getString(R.string.share_email));
    activity.startActivity(intent);
  }

  private void copyLink() {
    ClipboardManager clipboard =
        (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip's label is the post title and its text is the post URL.
    ClipData clip = ClipData.newPlainText(post.getTitle(), post.getUrl());
    clipboard.setPrimaryClip(clip);
    // Clearing post keeps recordShare from reporting a copied link as a share.
    post = null;
    Snackbar snackbar = Snackbar.make(
        activity.getRootView(),
        activity.getString(R.string.copied_to_clipboard),
        Snackbar.LENGTH_SHORT);
    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(
        ContextCompat.getColor(activity, R.color.white));
    snackbar.show();
    AppApplication.trackEvent(source == 0 ? "Post" : "List",
        "Copy to clipboard");
  }

  /**
   * Called after SharedPostsParser confirms a share. It shows the earned medals and points, then
   * may prompt for feedback.
   */
  @Override public void onShared(ArrayList<Reward2> rewards, Points points) {
    activity.getMedalQueue().showMedals(rewards, null);
    UiHelper.showPointsSnackbar(points, activity);
    FeedbackHelper.maybeShowFeedback(activity, "share");
  }

  /**
   * Reports a share for a post that is still held, which only happens after Twitter, WhatsApp,
   * Instagram or Pinterest. It requires a logged-in user and always clears post afterwards.
   */
  public void recordShare() {
    if (this.post != null && UserDataSource.isLoggedIn()) {
      new SharedPostsParser(this, post.getId()).execute();
    }
    this.post = null;
  }

  /**
   * Starts one related-video lookup per post id. A view is kept until its result arrives, and a
   * second attach for the same id is ignored.
   */
  public void attachVideo(int post, CustomVideoView view) {
    if (this.videoViews.get(post) == null) {
      this.videoViews.append(post, view);
      new VideoRelatedParser(this, post).execute();
    }
  }

  /**
   * A result for an id with no registered view is dropped. Otherwise the view gets the related
   * post and the entry is removed, allowing a new lookup.
   */
  @Override public void onRelated(int post, Post related) {
    if (this.videoViews.get(post) != null) {
      this.videoViews.get(post).setRelatedVideo(related);
      this.videoViews.remove(post);
    }
  }
}

/*
 * Fills a post row in a fixed sequence: user header, post-type badge, relative date, title and
 * body, then the like, comment, share and save bar, with each view looked up in itemView by id.
 * Taps are handed to a PostActionListener rather than handled here. For likes the holder passes
 * itself along, so the listener can later call updateLikeButton to remove the spinner and set the
 * heart. Three static fields are shared by every instance: the measured username-row width, the
 * narrower width used while a follow button shows, and the id of the post whose follow button was
 * last tapped. The next binding of that post reads this id to play a follow-confirmation fade.
 */
package net.norderio.androidapps.ui.holders;

import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.db.LocalDataStore;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.PostType;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.custom_views.CustomVideoView;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.HtmlHelper;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.ImageScaleAnimator;
import net.norderio.androidapps.util.UiHelper;
import net.norderio.androidapps.util.WeakContextHolder;

import org.jsoup.Jsoup;

public abstract class AbstractPostHolder extends RecyclerView.ViewHolder {

    /**
     * Callbacks the host implements. Besides the link handling inherited from
     * UiHelper.LinkListener, it supplies the WeakContextHolder that every image load in this class
     * uses.
     */
    public interface PostActionListener extends UiHelper.LinkListener {
        void openRelatedVideo(int postId);

        void onLikeHolder(int i, AbstractPostHolder abstractPostHolder);

        void onChoiceImage(int postId, int option);

        void onChoiceVote(int postId, int option);

        void onVideo(final int i, CustomVideoView customVideoView);

        @Override
        void onMentionClick(String nick);

        void onUser(UserSummary userSummary);

        void onShare(int postId);

        void onSave(int postId);

        WeakContextHolder getContextHolder();
    }

    /**
     * Holds post.getId() of the post whose follow button was tapped. The next bind of that post
     * finds it, shows the following label with a fade-out and resets it to -1.
     */
    private static int lastFollowedUserId = -1;
    /**
     * Width of the username row, shared by all holders; 0 means it has not been measured yet.
     */
    private static int usernameWidth = 0;
    /**
     * Username max width while the follow button is visible: row width minus the button width and
     * its left margin, e.g. 300 - (80 + 8) = 212 px.
     */
    private static int fallbackMaxWidth = 0;

    /**
     * Whether updateLikeButton plays the heart scale animation on a like; subclasses can switch it
     * off.
     */
    protected boolean animateLike = true;

    /**
     * Per-holder handler for the delayed follow fade, so a pending fade can be cancelled when the
     * holder is rebound to another post.
     */
    private final Handler followFadeHandler = new Handler();

    AbstractPostHolder(View itemView) {
        super(itemView);
    }

    /**
     * customContentType selects how bindContent renders the body: 1 as HTML with tappable links, 2
     * as plain text extracted from HTML, and any other value as raw text with link detection.
     */
    protected void bindPost(Post post, PostActionListener postActionListener, int customContentType) {
        bindUser(post, postActionListener);
        bindPostType(post, postActionListener);
        bindDate(post);
        bindContent(post, customContentType, postActionListener);
        bindActions(post, postActionListener);
    }

    /**
     * Sets the nick and avatar, both of which open the author through onMentionClick. It also
     * decides whether the follow button shows, capping the username width so it does not run under
     * the button.
     */
    private void bindUser(final Post post, final PostActionListener listener) {
        ((TextView) itemView.findViewById(R.id.username)).setText("@" + post.getUser().getNick());

        ImageLoader.loadAvatar(post.getUser().getImage(), listener.getContextHolder(), (ImageView) itemView.findViewById(R.id.user_image));
        itemView.findViewById(R.id.user_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMentionClick(post.getUser().getNick());
            }
        });

        itemView.findViewById(R.id.username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMentionClick(post.getUser().getNick());
            }
        });


        final TextView followButton = (TextView) itemView.findViewById(R.id.follow_button);
        final TextView username = (TextView) itemView.findViewById(R.id.username);

        // we need to listen to layout changes because the first time we read the width it may be still unmeasured, we read it again when it's finally !0 it will be reused
        if (usernameWidth == 0) {
            // Each holder bound while the width is still 0 registers its own one-shot listener.
            // That listener stores both static widths and applies the right max width for its own
            // post.
            itemView.findViewById(R.id.username_layout).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    usernameWidth = itemView.findViewById(R.id.username_layout).getWidth();
                    fallbackMaxWidth = usernameWidth - (followButton.getWidth() + ((RelativeLayout.LayoutParams)followButton.getLayoutParams()).leftMargin);
                    if (post.getUser().isFollowing() || UserDataSource.isNick(post.getUser().getNick()))
                        username.setMaxWidth(usernameWidth);
                    else
                        username.setMaxWidth(fallbackMaxWidth);
                    itemView.findViewById(R.id.username_layout).removeOnLayoutChangeListener(this);
                }
            });
        }

        // A recycled holder may still have a fade pending or running from its previous post. Both
        // are cancelled so the button state set below is not overwritten a second later.
        followFadeHandler.removeCallbacksAndMessages(null);
        followButton.clearAnimation();

        // The follow button shows only for users who are not followed and whose nick
        // UserDataSource.isNick does not match.
        if (!post.getUser().isFollowing() && !UserDataSource.isNick(post.getUser().getNick())) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(R.string.generic_follow);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUser(post.getUser());
                    // Remembered so that once the listener has followed the user and this row is
                    // rebound, the else branch below shows the confirmation.
                    lastFollowedUserId = post.getId();
                }
            });
            username.setMaxWidth(fallbackMaxWidth);
        } else {
            followButton.setOnClickListener(null);
            // This is the post just followed from this row: show the following label, wait 1000
            // ms, fade it out, hide it and give the username the full row width.
            if (lastFollowedUserId == post.getId()) {
                followButton.setText(R.string.generic_following2);
                followFadeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation anim = AnimationUtils.loadAnimation(AppApplication.getContext(), R.anim.type_out);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation anim) {

                            }

                            @Override
                            public void onAnimationEnd(Animation anim) {
                                followButton.setVisibility(View.GONE);
                                username.setMaxWidth(usernameWidth);
                            }

                            @Override
                            public void onAnimationRepeat(Animation anim) {

                            }
                        });
                        followButton.startAnimation(anim);
                    }
                }, 1000);

                // Cleared immediately so later bindings of the same post skip the animation.
                lastFollowedUserId = -1;
            } else {
                followButton.setVisibility(View.GONE);
                username.setMaxWidth(usernameWidth);
            }
        }
    }

    /**
     * Looks up the post type in local storage. The row starts with only the icon showing, and
     * tapping either the icon or the title cross-fades between them.
     */
    private void bindPostType(Post post, PostActionListener listener) {
        PostType type = LocalDataStore.getPostType(itemView.getContext(), post.getPostTypeId());
        final TextView title = (TextView) itemView.findViewById(R.id.post_type_title);
        final ImageView icon = (ImageView) itemView.findViewById(R.id.post_type_icon);

        title.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);

        if (type != null) {
            title.setText(type.getName());
            ImageLoader.loadImage(type.getImage(), listener.getContextHolder(), icon);
        } else {
            // A missing type is only reported; the title text and icon are not reset here.
            CrashReporter.logException(new Throwable("Post type " + post.getPostTypeId() + " is null"));
        }

        View.OnClickListener toggleMode = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read from the view on every tap, so one listener toggles in both
                // directions.
                final boolean showTitle = title.getVisibility() == View.GONE;
                Animation anim = AnimationUtils.loadAnimation(title.getContext(), showTitle ? R.anim.type_in: R.anim.type_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        // The appearing view becomes visible at animation start and the leaving
                        // one is hidden at the end, so both are on screen during the cross-fade.
                        if(showTitle)
                        title.setVisibility(View.VISIBLE);
                        else
                            icon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        if(showTitle)
                            icon.setVisibility(View.GONE);
                        else
                            title.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {

                    }
                });

                // The icon gets the opposite animation to the title.
                Animation anim2 = AnimationUtils.loadAnimation(title.getContext(), !showTitle ? R.anim.type_in: R.anim.type_out);
                title.startAnimation(anim);
                icon.startAnimation(anim2);
            }
        };

        title.setOnClickListener(toggleMode);
        icon.setOnClickListener(toggleMode);
    }

    private void bindDate(Post post) {
        ((TextView) itemView.findViewById(R.id.date_str)).setText(UiHelper.timeAgo(post.getDate()));
    }

    private void bindContent(Post post, int customContentType, UiHelper.LinkListener listener) {
        if (post.getTitle().isEmpty()) {
            itemView.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.title).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.title)).setText(post.getTitle());
        }

        if (post.getContent().isEmpty()) {
            itemView.findViewById(R.id.content).setVisibility(View.GONE);
        } else if (customContentType == 1) {
            // rendered HTML with clickable links
            TextView contentView = (TextView) itemView.findViewById(R.id.content);
            contentView.setVisibility(View.VISIBLE);
            SpannableStringBuilder contentSpan = new SpannableStringBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                contentSpan.append(Html.fromHtml(HtmlHelper.cleanHtml(post.getContent()), Html.FROM_HTML_MODE_LEGACY,
                        null, new HtmlHelper(contentView.getPaint())));
            else
                contentSpan.append(Html.fromHtml(HtmlHelper.cleanHtml(post.getContent()), null, new HtmlHelper(contentView.getPaint())));
            // Html.fromHtml can leave trailing newlines, for example after a closing paragraph.
            // The loop finds the last non-newline character and the rest is cut: "abc\n\n" stops
            // with i at 2, and delete(3, 5) leaves "abc". An all-newline body ends with i = -1 and
            // becomes empty.
            String expandedContent = contentSpan.toString();
            int i = expandedContent.length() - 1;
            while (i >= 0 && expandedContent.charAt(i) == '\n') {
                i--;
            }

            contentSpan.delete(i + 1, contentSpan.length());

            contentView.setText(contentSpan);
            // LinkMovementMethod is what makes the URL spans respond to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (customContentType == 2) {
            // plain text extracted from HTML
            itemView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.content)).setText(Jsoup.parse(post.getContent()).text());
        } else {
            itemView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            // Link handling is attached to the view before the raw text is assigned.
            UiHelper.makeLinksClickable((TextView) itemView.findViewById(R.id.content), listener);
            ((TextView) itemView.findViewById(R.id.content)).setText(post.getContent());
        }
    }

    /**
     * Sets the like icon and the like and comment counts. Wires like and share, and also save when
     * the saved_posts feature is on.
     */
    private void bindActions(final Post post, final PostActionListener listener) {
        if (post.isLiked()) {
            ((ImageView) itemView.findViewById(R.id.like_button_image)).setImageResource(R.drawable.icon_like_full);
        } else {
            ((ImageView) itemView.findViewById(R.id.like_button_image)).setImageResource(R.drawable.icon_like_empty);
        }

        ((TextView) itemView.findViewById(R.id.likes)).setText(Integer.toString(post.getLikeCount()));
        ((TextView) itemView.findViewById(R.id.comments)).setText(Integer.toString(post.getCommentCount()));

        itemView.findViewById(R.id.likes_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a like request is already pending for this row
                if (itemView.findViewById(R.id.like_button).findViewById(R.id.loading) != null)
                    return;
                // The spinner carries the id loading so that the check above and updateLikeButton
                // can find it inside like_button. The listener receives this holder so it can
                // report the result back.
                if (listener != null) {
                    itemView.findViewById(R.id.like_button_image).setVisibility(View.GONE);
                    ProgressBar pb = new ProgressBar(itemView.getContext());
                    pb.setId(R.id.loading);
                    pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ((FrameLayout) itemView.findViewById(R.id.like_button)).addView(pb);
                    listener.onLikeHolder(post.getId(), AbstractPostHolder.this);
                } else
                    CrashReporter.logMessage(Log.ERROR, "AbstractPostHolder likePost, listener == null");
            }
        });

        itemView.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onShare(post.getId());
                else
                    CrashReporter.logMessage(Log.ERROR, "AbstractPostHolder sharePost, listener == null");
            }
        });

        // Visibility is only changed here when the feature is on; this method never hides the
        // button.
        if (AppApplication.isFeatureEnabled("saved_posts")) {
            itemView.findViewById(R.id.save_button).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSave(post.getId());
                }
            });
        }
    }

    /**
     * Called when a like request finishes. likedState 1 means liked: full icon, plus the heart
     * animation if animateLike is set. Any other nonzero value means not liked, and 0 keeps the
     * current icon. In every case the spinner is removed and the icon shown again.
     */
    public void updateLikeButton(int likedState) {
        if (animateLike && likedState == 1)
            ImageScaleAnimator.transitionIn((ImageView) itemView.findViewById(R.id.img_heart), itemView.findViewById(R.id.img_circle));

        ((FrameLayout) itemView.findViewById(R.id.like_button)).removeView(itemView.findViewById(R.id.like_button).findViewById(R.id.loading));
        if (likedState != 0) {
            ((ImageView) itemView.findViewById(R.id.like_button_image)).setImageResource(
                    likedState == 1 ? R.drawable.icon_like_full : R.drawable.icon_like_empty);
        }
        itemView.findViewById(R.id.like_button_image).setVisibility(View.VISIBLE);
    }
}

/*
 * Shows one post and its comment thread, and lets the user write comments (with highlighted
 * mentions and hashtags, an optional attached photo and an optional reply target), like, share,
 * vote, save, report, edit and delete. The presenter is created in onActivityCreated from the
 * activity's "postId" extra and calls back into showPost, showComments, addComments and the other
 * public methods. User actions go out to that presenter or to the share, follow and image-chooser
 * helpers. The adapter does not exist until showPost runs, so anything that touches it needs
 * showPost first. The fields replyToId, commentToReport, zoomed and showingLikers carry state
 * between separate callbacks, and the last two decide what a back press does.
 */
package net.norderio.androidapps.ui.fragments;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.definition.Comment;
import net.norderio.androidapps.definition.Image;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.ContentFilter;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.ui.adapters.CommentSearchAdapter;
import net.norderio.androidapps.ui.adapters.ContactsAdapter;
import net.norderio.androidapps.ui.adapters.PostAdapter;
import net.norderio.androidapps.ui.activities.ActionsActivity;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.activities.EditPostActivity;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.SearchActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.custom_views.CustomVideoView;
import net.norderio.androidapps.ui.custom_views.DividerItemDecoration;
import net.norderio.androidapps.ui.dialogs.SavePostDialog;
import net.norderio.androidapps.ui.dialogs.SpinnerDialog;
import net.norderio.androidapps.ui.holders.AbstractPostHolder;
import net.norderio.androidapps.ui.holders.CommentViewHolder;
import net.norderio.androidapps.ui.presenters.FollowPresenter;
import net.norderio.androidapps.ui.presenters.FullPostPresenter;
import net.norderio.androidapps.ui.presenters.ImageChooserPresenter;
import net.norderio.androidapps.ui.presenters.ShareController;
import net.norderio.androidapps.util.ImageLoader;
import net.norderio.androidapps.util.UiHelper;
import net.norderio.androidapps.util.WeakContextHolder;

/**
 * Implements the listener interfaces of the comment-suggestion adapter, the likers adapter, the
 * spinner dialog, the share and follow helpers, the image chooser and the post holders, so all of
 * their callbacks arrive here and are routed on to the presenter or a helper.
 */
public class FullPostFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CommentSearchAdapter.OnCommentClickListener, ContactsAdapter.ContactListener, SpinnerDialog
        .OptionSelectedListener, ShareController.ShareCallback, FollowPresenter.FollowListener,
		ImageChooserPresenter.ImageListener, AbstractPostHolder.PostActionListener {

    /**
     * Created in onActivityCreated, which runs after onCreateView, so it is still null while the
     * views are first being built.
     */
    private FullPostPresenter presenter;

    /**
     * Stays null until showPost builds it; the lifecycle methods check for null because media can
     * be released before any post has loaded.
     */
    private PostAdapter adapter;
    private RecyclerView commentsList;
    private SwipeRefreshLayout refreshLayout;
    private EditText answerEdit;
    private RecyclerView suggestionsList;
    /**
     * Two-step handoff for comment reports: showCommentOptions stores the id when the user
     * confirms, and onOptionSelected reads it once a cause has been picked from the spinner.
     */
    private int commentToReport;
    private ShareController shareController;
    private FollowPresenter followPresenter;
    private RecyclerView likesList;
	private ImageChooserPresenter imageChooser;

	/**
	 * Set while the zoomed-image overlay is open; handleBackPressed checks it first so back closes
	 * the overlay instead of the screen.
	 */
	private boolean zoomed = false;
    /**
     * Kept from onCreateOptionsMenu; updateMenu returns early while it is null.
     */
    private Menu menu;
    /**
     * Sent with every submitted comment; -1 means a new top-level comment, otherwise it holds the
     * id of the top-level comment being answered.
     */
    private int replyToId = -1;
    /**
     * True while the likers list covers the post, so back slides the list away first.
     */
    private boolean showingLikers = false;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_full_post, container, false);

        setHasOptionsMenu(true);

        commentsList = (RecyclerView) rootView.findViewById(R.id.comments_content);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(),
                LinearLayoutManager.VERTICAL, false);
        commentsList.setLayoutManager(layoutManager);
        // Reports layout counts to the presenter only on downward scrolls (dy > 0), so scrolling
        // up never triggers it.
        commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    presenter.onScrolled(layoutManager.getChildCount(),
                            layoutManager.getItemCount(),
                            layoutManager.findFirstVisibleItemPosition());
                }
                // Pull-to-refresh works only while item 0 is fully visible, so a downward swipe in
                // the middle of the list scrolls the list instead of reloading.
                refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshable_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);

        suggestionsList = (RecyclerView) rootView.findViewById(R.id.comment_suggestions);
        suggestionsList.setLayoutManager(new LinearLayoutManager(rootView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        suggestionsList.setAdapter(new CommentSearchAdapter());
        ((CommentSearchAdapter) suggestionsList.getAdapter()).setOnCommentClickListener(this);

        likesList = (RecyclerView) rootView.findViewById(R.id.likes_list);
        likesList.addItemDecoration(new DividerItemDecoration(rootView.getContext()));
        likesList.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL,
                false));
        if (likesList.getAdapter() == null) {
            likesList.setAdapter(new ContactsAdapter(this, 5));
        }

        answerEdit = (EditText) rootView.findViewById(R.id.answer_edittext);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The post id comes from the host activity's intent; -1 is passed when the extra is
        // missing.
        presenter = new FullPostPresenter(this, getActivity().getIntent()
                .getIntExtra("postId", -1));
        // These casts require the host activity to extend ActionsActivity and BaseActivity; any
        // other host throws ClassCastException here.
        shareController = new ShareController((ActionsActivity) getActivity());
        followPresenter = new FollowPresenter((ActionsActivity) getActivity());
		// The chooser gets the root view and the id of the answer bar as the place where its UI is
		// shown.
		imageChooser = new ImageChooserPresenter(this, (BaseActivity) getActivity(), (ViewGroup) rootView,
				R.id.answer_layout);
    }

    @Override
    public void onResume() {
        // Rebinding on resume makes the rows reflect changes made while another screen was on top;
        // recordShare runs on every resume.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        shareController.recordShare();
    }

    @Override
    public void onPause() {
        // Media is released in onPause, onStop and onDestroy alike; each call is guarded because
        // the adapter may not exist yet.
        if (adapter != null) {
            adapter.releaseMedia();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            adapter.releaseMedia();
        }
        // Stopping also cancels the presenter's running task so its result does not arrive at a
        // stopped screen.
        presenter.cancelTask();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.releaseMedia();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 543 is the request code used when EditPostActivity is launched from the menu, so a
        // return from editing reloads the post whatever the result code is; every other code goes
        // to the image chooser.
        if (requestCode == 543 && presenter != null) {
            presenter.start();
        } else if (imageChooser != null) {
			imageChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is handled in strict order: zoomed image, then likers list, then an unsent draft (text
     * or an attached photo), and only then the activity is closed. For example, with the zoomed
     * image open and a draft typed, one back press only hides the image.
     */
    public void handleBackPressed() {
        if (zoomed) {
            hideZoomedImage();
        } else if (showingLikers) {
            showLikers(false, null);
        } else if (answerEdit.getText().length() > 0 || presenter.attachedImageCount() > 0) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.comment_exit_confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Attached images are dropped from the presenter before the screen
                            // closes, so a discarded draft leaves nothing behind.
                            clearPhoto();
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Called by the presenter once the post has loaded; the toolbar title is read from the
     * presenter's post, not from the argument. The method wires the answer bar according to login
     * state and then replaces the list adapter.
     */
    public void showPost(final Post post) {
        ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.post_published_by, presenter.getPost()
                .getUser().getNick()));
        updateMenu(false);

        rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);

        // Logged-out users get an answer bar that cannot take focus, and every control in it
        // (text, send, photo, the bar itself) opens the login dialog instead.
        if (!UserDataSource.isLoggedIn()) {
            View.OnClickListener loginClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.showLoginDialog(((BaseActivity) getActivity()));
                }
            };
            answerEdit.setFocusableInTouchMode(false);
            answerEdit.setOnClickListener(loginClick);
            rootView.findViewById(R.id.send_button).setOnClickListener(loginClick);
            rootView.findViewById(R.id.answer_layout).setOnClickListener(loginClick);
			rootView.findViewById(R.id.photo_comments).setOnClickListener(loginClick);
        } else {
            rootView.findViewById(R.id.answer_layout).setOnClickListener(null);
            answerEdit.setFocusableInTouchMode(true);
            answerEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Recolors the whole text on every edit: all old color spans are removed, then
                    // one span is set over each match. For "hi @ana #día" the spans cover "@ana"
                    // and "#día". Mentions accept only ASCII letters, digits, '-' and '_', while
                    // hashtags accept any Unicode letter.
                    int clickableColor = ContextCompat.getColor(rootView.getContext(), R.color.clickableText);
                    Pattern mentionPat = Pattern.compile("@([A-Za-z0-9-_]+)");
                    Pattern hashtagPat = Pattern.compile("#([\\p{L}0-9-_]+)");
                    Matcher matcher = mentionPat.matcher(s.toString());
                    Matcher matcher1 = hashtagPat.matcher(s.toString());
                    for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                        s.removeSpan(span);
                    }
                    while (matcher.find()) {
                        s.setSpan(new ForegroundColorSpan(clickableColor), matcher.start(), matcher.end(), Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    while (matcher1.find()) {
                        s.setSpan(new ForegroundColorSpan(clickableColor), matcher1.start(), matcher1.end(), Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            });

            final View sendButton = rootView.findViewById(R.id.send_button);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The keyboard is hidden before the presenter gets the raw text together with
                    // the current reply target.
                    presenter.submitComment(answerEdit.getText().toString(), replyToId);
                }
            });

            answerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's send action reuses the send button's click path, so both go
                    // through the same submit code.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            answerEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Looks up mentions for the last word while it is being typed. A trailing
                    // space means the word is finished, and the method returns without touching
                    // the suggestions.
                    if (s.toString().endsWith(" ")) {
                        return;
                    }
                    String[] words = s.toString().split(" ");
                    // A bare "@" is not searched. For "hello @jo" the presenter searches "jo"; for
                    // "hello @" or "hello" the suggestions are hidden. Empty text splits to one
                    // empty word, so it also hides them.
                    if (words.length > 0 && words[words.length-1].startsWith("@") &&
                        words[words.length-1].length() > 1) {
                        presenter.searchMentions(words[words.length-1].substring(1));
                    } else {
                        suggestionsList.setVisibility(View.GONE);
                    }
                }
            });
            
			rootView.findViewById(R.id.photo_comments).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no photo attached, the button opens the chooser at once. Otherwise the
					// user is asked: the positive button replaces the photo (clear, reset the
					// icon, reopen the chooser) and the negative button only removes it.
					if (presenter.attachedImageCount() == 0) {
						imageChooser.showImageChooser();
					} else {
						new AlertDialog.Builder(getActivity())
							.setMessage(getString(R.string.comment_overwrite_photo_confirm))
							.setCancelable(false)
							.setPositiveButton(R.string.publish_new_photo, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									presenter.clearAttachedImages();
									resetPhotoIcon();
									imageChooser.showImageChooser();
								}
							})
							.setNegativeButton(R.string.generic_delete, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									presenter.clearAttachedImages();
									resetPhotoIcon();
								}
							})
							.show();
					}
				}
			});

            // Cancelling a reply, once confirmed, hides the reply banner, empties the text and
            // sets the target back to a new top-level comment.
            rootView.findViewById(R.id.answer_to_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext()).setMessage(R.string.comment_cancel_confirm)
                        .setCancelable(false)
                        .setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                rootView.findViewById(R.id.answer_to_layout).setVisibility(View.GONE);
                                answerEdit.setText("");
                                replyToId = -1;
                            }
                        })
                        .setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
                }
            });

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                rootView.findViewById(R.id.answer_separator).setVisibility(View.VISIBLE);
            }
        }

        // A fresh adapter is built on every call, replacing any earlier one together with its
        // items.
        adapter = new PostAdapter(post, this);
        commentsList.setAdapter(adapter);

        // When opened with "goToComments", the list jumps to the first comment position reported
        // by the adapter and the keyboard opens.
        if (getActivity().getIntent().getBooleanExtra("goToComments", false)) {
            commentsList.scrollToPosition(adapter.getItemsStart());
            showKeyboard();
        }
    }

    public void showMentionSuggestions(String query, ArrayList<String> suggestions) {
        final String text = answerEdit.getText().toString();
        final String[] words = text.split(" ");
        if (text.isEmpty() || !text.substring(text.length() - 1).trim().isEmpty()) {
            if (words[words.length-1].startsWith("@") && suggestions.size() > 0) {
                CommentSearchAdapter csa = (CommentSearchAdapter) suggestionsList.getAdapter();
                csa.setComments(suggestions);
                csa.notifyDataSetChanged();
                suggestionsList.setVisibility(View.VISIBLE);
                // The adapter's filter then narrows the new list to entries matching "@" plus the
                // query.
                csa.getFilter().filter("@" + query);
                return;
            }
        }
        suggestionsList.setVisibility(View.GONE);
    }

    /**
     * Replaces all items, turns the refresh spinner off and optionally scrolls. The scroll is
     * posted so it runs after the list has laid out the new items.
     */
    public void showComments(final ArrayList<Comment> comments, boolean scrollToStart, final int replyTo) {
	    commentsList.setVisibility(View.VISIBLE);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        adapter.setItems(comments);
        if (scrollToStart) {
            commentsList.post(new Runnable() {
                @Override
                public void run() {
                    // After a reply, the list lands just past the last answer of the replied-to
                    // comment: a comment at adapter position 7 with 2 answers scrolls to 10.
                    // Without a reply target it goes to position 3 when there are at least 3
                    // comments, to position 2 for one or two, and does not scroll when there are
                    // none.
                    if (replyTo != -1) {
                        Comment c = presenter.getComments().get(replyTo);
                        if (c != null && c.getAnswers() != null) {
                            int answers = c.getAnswers().size();
                            commentsList.scrollToPosition(adapter.findPosition(replyTo) + answers + 1);
                        }
                    } else if (comments.size() >= 3) {
                        commentsList.smoothScrollToPosition(3);
                    } else if (comments.size() > 0) {
                        commentsList.smoothScrollToPosition(2);
                    }
                }
            });
        }
    }

    /**
     * Like results for any other post id, or results that arrive before a post has loaded, are
     * ignored.
     */
    @Override
    public void onLikeResult(int postId, boolean isLiked) {
        if (presenter.getPost() == null || presenter.getPost().getId() != postId) {
            return;
        }
        // The presenter computes the new count, which is then copied onto the adapter's post
        // together with the liked flag before the rows are rebound.
        int likes = presenter.updatePostLike(isLiked);
        Post post = adapter.getPost();
        post.setLikeCount(likes);
        post.setLiked(isLiked);
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter merges the comment into its items; the full rebind then shows it.
     */
    public void addComment(Comment comment) {
        adapter.updateComment(comment);
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the answer bar back into its new-comment state (empty text, no focus, no reply banner,
     * target -1), like cancelling a reply but without asking.
     */
    public void clearAnswer() {
        answerEdit.setText("");
        answerEdit.clearFocus();
        rootView.findViewById(R.id.answer_to_layout).setVisibility(View.GONE);
        replyToId = -1;
    }

    /**
     * The holder's post id is not used; the presenter's post id is sent instead.
     */
    @Override
    public void onLikeHolder(int postId, AbstractPostHolder holder) {
        shareController.like(presenter.getPost().getId(), holder, 0);
    }

    @Override
    public void onShare(int postId) {
        shareController.showShareSheet(presenter.getPost(), 0);
    }

    @Override
    public void onChoiceVote(int postId, int choice) {
        shareController.shareTo(presenter.getPost(), choice, 0);
    }

    public void likeComment(int commentId, CommentViewHolder holder) {
        presenter.likeComment(commentId, holder);
    }

    /**
     * Report comment or confirm deletion
     * @param commentId the comment to delete or report
     */
    public void showCommentOptions(final int commentId) {
        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog
        .Builder
            (getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.generic_cancel, new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });

        // When presenter.canDeleteComment is true the dialog offers deletion, otherwise a report.
        if (presenter.canDeleteComment(commentId)) {
            alertDialogBuilder.setMessage(R.string.comment_delete_confirm);
            alertDialogBuilder.setPositiveButton(R.string.generic_ok, new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    UiHelper.showLoadingDialog(getActivity(), R.string.generic_deleting);
                    presenter.deleteComment(commentId);
                }
            });
        } else {
            alertDialogBuilder.setMessage(R.string.comment_report_confirm1);
            alertDialogBuilder.setPositiveButton(R.string.generic_ok, new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The id is kept in a field because the cause is chosen later, in a separate
                    // spinner dialog whose callback is onOptionSelected.
                    commentToReport = commentId;
                    showCommentReportSpinner();
                }
            });
        }

        alertDialogBuilder.show();
    }

    /**
     * The overlay slides right over 500 ms and is set to GONE only when the animation ends, so it
     * stays visible while it moves. The flag is cleared at once, and the post's title and menu
     * come back.
     */
    public void hideZoomedImage() {
        zoomed = false;
        final View zoomedLayout = rootView.findViewById(R.id.zoomed_image_layout);
        Animation animation = new TranslateAnimation(0, zoomedLayout.getWidth(), 0, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zoomedLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomedLayout.startAnimation(animation);
        ((BaseActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.post_published_by, presenter
                .getPost().getUser().getNick()));
        updateMenu(false);
    }

    /**
     * Any progress dialog is closed, then a snackbar with white text confirms the report and the
     * returned medals and points are shown. Unlike showPostReported, this method does not check
     * whether the activity is still attached.
     */
    public void showCommentReported(ArrayList<Reward2> rewardsList, Points rewardPoints) {
        UiHelper.dismissProgressDialog();
        Snackbar s = Snackbar.make(rootView, R.string
                .comment_report_complete, Snackbar.LENGTH_LONG);
        ((TextView) s.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor
                (rootView.getContext(), R.color.white));
        s.show();
        ((BaseActivity) getActivity()).getMedalQueue().showMedals(rewardsList, null);
        UiHelper.showPointsSnackbar(rewardPoints, (BaseActivity) getActivity());
    }

    /**
     * Shows a message in a snackbar.
     *
     * @param text the message to show
     */
    public void showSnackbar(String text) {
        Snackbar s = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG);
        ((TextView) s.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor
                (rootView.getContext(), R.color.white));
        s.show();
    }

    /**
     * Pull-to-refresh reloads everything through the presenter's start, the same call used after
     * returning from editing.
     */
    @Override
    public void onRefresh() {
        presenter.start();
    }

    /**
     * The comment list is hidden while the spinner runs and shown again when it stops.
     */
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        if (refreshing) {
            commentsList.setVisibility(View.GONE);
        } else {
            commentsList.setVisibility(View.VISIBLE);
        }
    }

    public void setAdapterLoading(boolean loading) {
        adapter.setLoading(loading);
    }

    public void addComments(ArrayList<Comment> comments) {
        adapter.addItems(comments);
    }

    public void refreshComments() {
        adapter.refresh();
    }

    @Override
    public void onCommentClick(String name) {
        if (!name.isEmpty()) {
            suggestionsList.setVisibility(View.GONE);
            String str = answerEdit.getText().toString();
            String[] words = str.split(" ");
            words[words.length-1] = name;
            final StringBuilder newStr = new StringBuilder();
            for(String word : words) {
                newStr.append(word);
                newStr.append(" ");
            }
            answerEdit.setText(newStr.toString());
            // The cursor is moved to the end in a posted runnable, after setText has been applied.
            answerEdit.post(new Runnable() {
                @Override
                public void run() {
                    answerEdit.setSelection(answerEdit.getText().length());
                }
            });
        }
    }

    /**
     * Every permission result is forwarded to the image chooser, which is the only part of this
     * screen that asks for permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	imageChooser.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * The chosen image is stored in the presenter for the next submit and shown, center-cropped,
     * in place of the add-photo icon.
     */
    @Override
    public void onImageSelected(Uri uri, boolean isLocal) {
	    presenter.setAttachedImage(uri);

		ImageView icon = (ImageView) rootView.findViewById(R.id.photo_comments);
		Glide.with(this).load(uri).apply(new RequestOptions().centerCrop()).into(icon);
    }
    
    /**
     * Puts back the add-photo placeholder after an attachment is cleared.
     */
    public void resetPhotoIcon() {
		ImageView icon = (ImageView) rootView.findViewById(R.id.photo_comments);
		icon.setImageResource(R.drawable.icon_add_photo);
    }
    
    /**
     * Only the presenter's attachment list is cleared here; the icon stays as it is unless
     * resetPhotoIcon is also called.
     */
    public void clearPhoto() {
		presenter.clearAttachedImages();
    }

    @Override
    public void onChoiceImage(int postId, int choice) {
        shareController.vote(presenter.getPost(), choice);
    }

    /**
     * Opens the save dialog for the presenter's post and records a "Post"/"Save" analytics event.
     */
    @Override
    public void onSave(int postId) {
        SavePostDialog.showSavePostDialog((BaseActivity) getActivity(), presenter.getPost().getId());
        AppApplication.trackEvent("Post", "Save");
    }

    public void downloadPdf() {
        presenter.downloadPdf();
    }

    public void goToCategory(int categoryId) {
        // The activity may already be detached when this runs; in that case nothing happens.
        // Otherwise the main screen opens with the "category" extra and this screen closes.
        if (getActivity() != null) {
            Intent mainIntent = new Intent(getActivity(), MainActivity.class);
            mainIntent.putExtra("category", categoryId);
            getActivity().startActivity(mainIntent);
            getActivity().finish();
        }
    }

    /**
     * Opens another instance of this screen; onActivityCreated there reads the "postId" extra.
     */
    public void openRelatedPost(int postId) {
        AppApplication.trackEvent("Post", "Go to related");
        Intent intent = new Intent(getActivity(), FullPostActivity.class);
        intent.putExtra("postId", postId);
        startActivity(intent);
    }

    /**
     * Same as openRelatedPost, but records a different analytics event.
     */
    @Override
    public void openRelatedVideo(int postId) {
        AppApplication.trackEvent("Post", "Go to related video");
        Intent intent = new Intent(getActivity(), FullPostActivity.class);
        intent.putExtra("postId", postId);
        startActivity(intent);
    }

    public void showLikers(boolean visible, ArrayList<UserSummary> users) {
        UiHelper.dismissProgressDialog();
        // A null list falls back to the likers stored on the loaded post. The list slides in from
        // the right edge of the screen and the menu is hidden.
        if (visible) {
            ((ContactsAdapter) likesList.getAdapter()).setUsers(users == null ? presenter
                    .getPost().getLikers() : users);
            likesList.setVisibility(View.VISIBLE);
            Animation animation = new TranslateAnimation(getResources()
                    .getDisplayMetrics().widthPixels, 0, 0, 0);
            animation.setDuration(500);
            likesList.startAnimation(animation);
            ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.post_likers));
            updateMenu(true);
        } else {
            // When hiding, the list slides out by its own width and becomes GONE only at the end
            // of the animation; the post's title and menu come back.
            Animation animation = new TranslateAnimation(0, likesList.getWidth(), 0, 0);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    likesList.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            likesList.startAnimation(animation);
            ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.post_published_by, presenter
                    .getPost().getUser().getNick()));
            updateMenu(false);
        }
        // The flag is written last, so handleBackPressed sees the new state on the next back
        // press.
        showingLikers = visible;
    }

    /**
     * A loading dialog is shown before the presenter reloads the comment.
     */
    public void reloadComment(int commentId) {
        UiHelper.showLoadingDialog(getActivity(), R.string.generic_loading);
        presenter.reloadComment(commentId);
    }

    @Override
    public void onVoteResult(int id, int votes, ContentFilter filter) {
        Post post = presenter.getPost();
        // Only applies to the loaded post. The selected choice and filter result are stored on the
        // presenter's post, which is then handed back to the adapter.
        if (post != null && post.getId() == id) {
            post.setSelectedChoice(votes);
            post.setVoteResult(filter);
            adapter.setPost(presenter.getPost());
        }
    }

    /**
     * Opens the full-screen image overlay: the image loads with its own loading indicator, the
     * layout slides in from the right over 500 ms, the toolbar shows the caption and the menu is
     * hidden.
     */
    public void showZoomedImage(Image image, String caption) {
        zoomed = true;
        rootView.findViewById(R.id.zoomed_image_loading).setVisibility(View.VISIBLE);
        int width = getResources().getDisplayMetrics().widthPixels;
        ImageLoader.loadImageInFragmentWithView(image, this, (ImageView) rootView
            .findViewById(R.id.zoomed_image), rootView.findViewById(R.id.zoomed_image_loading));
        View layout = rootView.findViewById(R.id.zoomed_image_layout);
        layout.setVisibility(View.VISIBLE);
        Animation anim = new TranslateAnimation(width, 0, 0, 0);
        anim.setDuration(500);
        layout.startAnimation(anim);
        ((BaseActivity) getActivity()).setToolbarTitle(getString(R.string.comment_photo_of, caption));
        updateMenu(true);
    }

    /**
     * Logged-out users see the login dialog instead. The banner shows the author of the tapped
     * comment.
     */
    public void showReplyTo(Comment comment) {
        if (UserDataSource.isLoggedIn()) {
            rootView.findViewById(R.id.answer_to_layout).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.answer_to_user))
                .setText(comment.getAuthor().getNick());
            // Replies to a reply are sent to its parent, so threads stay one level deep. For
            // example, tapping comment 42 whose parent is 7 sets the target to 7.
            if (!comment.hasParent()) {
                replyToId = comment.getId();
            } else {
                replyToId = comment.getParentId();
            }
            showKeyboard();
        } else {
            UiHelper.showLoginDialog(((BaseActivity)getActivity()));
        }
    }

    /**
     * The same jump-to-comments behavior that showPost applies for the "goToComments" extra,
     * available on demand.
     */
    public void openComments() {
        commentsList.scrollToPosition(adapter.getItemsStart());
        showKeyboard();
    }

    public void showKeyboard() {
        // Focus is requested first so that the keyboard attaches to the answer field.
        answerEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(answerEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Menu items are addressed by position, so their order in post_menu must not change.
     */
    private void updateMenu(boolean hide) {
        if (menu == null) {
            return;
        }
        // Hiding clears all four items. Without a loaded post the items keep whatever visibility
        // they have. With a post, item 0 is always shown, 1 only if the post can be edited, 3 only
        // if it can be deleted, and 2 only if it is not the user's own post.
        if (hide) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(3).setVisible(false);
            menu.getItem(2).setVisible(false);
        } else if (presenter == null || presenter.getPost() == null) {
            //do nothing
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(presenter.getPost().canEdit());
            menu.getItem(3).setVisible(presenter.getPost().canDelete());
            menu.getItem(2).setVisible(!presenter.getPost().isOwnPost());
        }
    }

    /**
     * The menu may be created before or after the post loads; calling updateMenu here covers the
     * first case and showPost covers the second.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.post_menu, menu);
        this.menu = menu;
        updateMenu(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Copies the post URL to the clipboard, with the post title as the clip label; nothing is
        // copied while no post is loaded.
        if (id == R.id.share_link_action) {
            if (getActivity() != null && presenter != null && presenter.getPost() != null) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService
                        (Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(presenter.getPost().getTitle(), presenter
                        .getPost().getUrl());
                clipboard.setPrimaryClip(clip);
                AppApplication.trackEvent("Post", "Copy to clipboard");
            }
        } else if (id == R.id.report_post_action) {
            if (!UserDataSource.isLoggedIn()) {
                UiHelper.showLoginDialog(((BaseActivity)getActivity()));
            } else {
                showReportSpinner();
            }
            return true;
        } else if (id == R.id.edit_post_action) {
            Intent intent = new Intent(getActivity(), EditPostActivity.class);
            intent.putExtra("id", presenter.getPost().getId());
            intent.putExtra("title", presenter.getPost().getTitle());
            intent.putExtra("description", presenter.getPost().getContent());
            getActivity().startActivityForResult(intent, 543);
            return true;
        } else if (id == R.id.delete_post_action) {
            presenter.confirmDeletePost();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same confirmation flow as showCommentReported, but medals and points are shown only while
     * the fragment is still attached to an activity.
     */
    public void showPostReported(ArrayList<Reward2> rewardList, Points rewardPoints) {
        UiHelper.dismissProgressDialog();
        Snackbar s = Snackbar.make(rootView, R.string
                .report_post_complete, Snackbar.LENGTH_LONG);
        ((TextView) s.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor
                (rootView.getContext(), R.color.white));
        s.show();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).getMedalQueue().showMedals(rewardList, null);
            UiHelper.showPointsSnackbar(rewardPoints, ((BaseActivity) getActivity()));
        }
    }

    /**
     * The host activity records that the post was removed, then closes.
     */
    public void finishActivity() {
        ((ActionsActivity)getActivity()).recordDelete(false);
        getActivity().finish();
    }

    /**
     * Mentions that UserDataSource.isNick accepts open the main screen with the "tab" extra; any
     * other name opens that user's profile, looked up by nick.
     */
    @Override
    public void onMentionClick(String name) {
        if (getActivity() != null) {
            if (UserDataSource.isNick(name)) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("tab", 4);
                getActivity().startActivity(intent);
            } else {
                Intent i = new Intent(getActivity(), UserActivity.class);
                i.putExtra("nick", name);
                getActivity().startActivityForResult(i, 7669);
                AppApplication.trackEvent("Post", "Main", "Go to user");
            }
        }
    }

    /**
     * The follow request for a liker is sent with a fixed action value.
     */
    @Override
    public void onUser(UserSummary user) {
        followPresenter.sendFollow(user, 9);
    }

    /**
     * Opens search with the tapped hashtag as the query.
     */
    @Override
    public void onHashtagClick(String hashtag) {
        Intent i = new Intent(getActivity(), SearchActivity.class);
        i.putExtra("query", hashtag);
        getActivity().startActivityForResult(i, 7669);
    }

    @Override
    public void onLinkClick(String text) {
        UiHelper.openLink(getActivity(), text);
    }

    @Override
    public void onUserAction(UserSummary user, int action) {
        followPresenter.sendFollow(user, action);
    }

    /**
     * A new holder wrapping this fragment is created on every call.
     */
    @Override
    public WeakContextHolder getContextHolder() {
        return new WeakContextHolder(this);
    }

    /**
     * Both report spinners use the same list of causes; their tags are what tell them apart in
     * onOptionSelected.
     */
    private void showReportSpinner() {
        SpinnerDialog.showSpinnerDialog("report_post_spinner", getFragmentManager(), 0,
                R.string.report_post_confirm, R.string.generic_ok, R.array.report_causes,
                0, this);
    }

    private void showCommentReportSpinner() {
        SpinnerDialog
                .showSpinnerDialog("report_comment_spinner", getFragmentManager(), 0,
                        R.string.comment_report_confirm2, R.string.generic_ok, R.array.report_causes, 0, this);
    }

	/**
	 * Updates the first liker whose nick matches and the post author if they match, then rebinds
	 * the post. This assumes a post is already loaded.
	 */
	@Override
    public void notifyFollowChanged(String nick, boolean follows, int result) {
        for (UserSummary user : ((ContactsAdapter) likesList.getAdapter()).getUsers()) {
            if (user.getNick().equals(nick)) {
                user.setFollowing(follows);
                likesList.getAdapter().notifyDataSetChanged();
                break;
            }
        }
        if (presenter.getPost().getUser().getNick().equals(nick)) {
            presenter.getPost().getUser().setFollowing(follows);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Tags from any other dialog are ignored, yet the method returns true for every tag.
     */
    @Override
    public boolean onOptionSelected(String id, int optionId) {
        if ("report_post_spinner".equals(id)) {
            UiHelper.showLoadingDialog(getActivity(), R.string.report_progress);
            // Spinner positions start at 0, report causes at 1
            presenter.reportPost(optionId + 1);
        }
        if ("report_comment_spinner".equals(id)) {
            UiHelper.showLoadingDialog(getActivity(), R.string.report_progress);
            // Spinner positions start at 0, report causes at 1
            presenter.reportComment(commentToReport, optionId + 1);
        }
        return true;
    }

    /**
     * A long toast only confirms that the download has started.
     */
    public void showDownloadStarted() {
        Toast.makeText(getContext(), getString(R.string.download_begin), Toast.LENGTH_LONG).show();
    }

    /**
     * The video view is passed on with the presenter's post id; the holder's id is not used.
     */
    @Override
    public void onVideo(int postId, CustomVideoView view) {
        shareController.attachVideo(presenter.getPost().getId(), view);
    }
}

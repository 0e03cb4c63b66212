/*
 * Drives the full-post screen: loads a post, pages through its comments, then pages through
 * related posts, and handles commenting, comment likes, reports, deletes, mention search, one
 * image attachment and a PDF download. Each action starts a parser with this presenter as
 * listener, and the matching callback updates the fragment view. Loading begins in the
 * constructor, and post and comments are set only in onPost, which also feeds the comments
 * embedded in the post through onComments as page 1. One loading flag guards both comment and
 * related-post requests, and onScrolled switches from comments to related posts once a comments
 * page comes back empty.
 */
package net.norderio.androidapps.ui.presenters;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseAppIndex;

import java.io.File;
import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.SearchParser;
import net.norderio.androidapps.data.net.content.AddCommentParser;
import net.norderio.androidapps.data.net.content.CommentLikersParser;
import net.norderio.androidapps.data.net.content.CommentsParser;
import net.norderio.androidapps.data.net.content.DeleteCommentParser;
import net.norderio.androidapps.data.net.content.DeletePostParser;
import net.norderio.androidapps.data.net.content.DownloadParser;
import net.norderio.androidapps.data.net.content.LikeCommentParser;
import net.norderio.androidapps.data.net.content.PostItemParser;
import net.norderio.androidapps.data.net.content.RelatedPostsParser;
import net.norderio.androidapps.data.net.content.ReportCommentParser;
import net.norderio.androidapps.data.net.content.ReportPostParser;
import net.norderio.androidapps.definition.Comment;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Post;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.ActionsActivity;
import net.norderio.androidapps.ui.activities.BaseActivity;
import net.norderio.androidapps.ui.fragments.FullPostFragment;
import net.norderio.androidapps.ui.holders.CommentViewHolder;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.UiHelper;

public class FullPostPresenter extends TaskPresenter
        implements DeleteCommentParser.DeleteCommentListener, DeletePostParser.DeletePostListener,
        CommentLikersParser.CommentLikersListener, CommentsParser.CommentsListener,
        DownloadParser.DownloadListener, PostItemParser.PostItemListener,
        RelatedPostsParser.RelatedPostsListener, LikeCommentParser.LikeCommentListener,
        ReportCommentParser.ReportCommentListener, ReportPostParser.ReportPostListener,
        AddCommentParser.AddCommentListener, SearchParser.SearchCallback {

    private final FullPostFragment view;
    private final int postId;
    private Post post;
    /**
     * Every known comment keyed by id, replies included, so likes on answers find their comment;
     * rebuilt from scratch in each onPost.
     */
    private SparseArray<Comment> comments;

    /**
     * Running tasks are kept so cancelTask can stop them and roll back the paging state they
     * changed.
     */
    private PostItemParser postLoadTask;
    private CommentsParser commentsTask;
    private RelatedPostsParser moreTask;
    /**
     * Query of the latest mention search, handed back to the view with the results and then
     * cleared.
     */
    private String lastMentionQuery;
    /**
     * Page number of the comments last requested; page 1 is the list embedded in the post itself,
     * so the first network page is 2.
     */
    private int commentPage = 1;
    /**
     * Shared guard for comment and related-post requests; start also checks it, so the post is not
     * reloaded while a page is in flight.
     */
    private boolean loading = false;
    private boolean commentsEndReached = false;
    /**
     * Set by submitComment and passed to view.showComments on the next page-1 result, together
     * with replyToId, which holds the answered comment or -1 for a top-level one; both are reset
     * after any comments result.
     */
    private boolean commentPending = false;
    private int replyToId = -1;
    private final ArrayList<Uri> attachedImages = new ArrayList<>();
    /**
     * View holders waiting for a like response, keyed by comment id; an entry blocks further like
     * requests for that comment until onLike or onError removes it.
     */
    private final SparseArray<CommentViewHolder> pendingLikeViews = new SparseArray<>();
    private boolean refreshAfterPost = false;
    /**
     * True when the post came with no related posts or a related-posts request returned an empty
     * batch; onScrolled then stops loading.
     */
    private boolean relatedEndReached = false;
    /**
     * Non-null while a download-URL request is running.
     */
    private DownloadParser downloadTask = null;

    public FullPostPresenter(FullPostFragment view, int postId) {
        this.view = view;
        this.postId = postId;
        // Loading starts here, so "post" and "comments" stay null until onPost; methods that
        // use them must not run before that.
        start();
    }

    @Override
    public void start() {
        // onPost then resets the comment map and page counter, so a reload restarts the list from
        // page 1.
        if (!loading) {
            postLoadTask = new PostItemParser(this, postId);
            postLoadTask.execute();
        }
    }

    /**
     * Requires post to be loaded. The spinner at the end of the list stays until onComments or
     * onCommentsError clears it.
     */
    private void loadComments() {
        if (!loading) {
            loading = true;
            // commentPage has already been advanced by onScrolled; onCommentsError steps it back.
            commentsTask = new CommentsParser(this, post.getId(), commentPage);
            commentsTask.execute();
            view.setAdapterLoading(true);
        }
    }

    /**
     * Fetches related posts once comments are exhausted; also requires a loaded post.
     */
    private void loadMoreComments() {
        if (!loading) {
            loading = true;
            // the ids of the related posts already shown, as every other list sends them
            StringBuilder ids = new StringBuilder();
            for (Post related : post.getRelatedPosts()) ids.append(related.getId()).append(",");
            // For related posts with ids 4 and 9 the excluded list is sent as "4,9,", trailing
            // comma included.
            moreTask = new RelatedPostsParser(this, post.getId(), ids.toString());
            moreTask.execute();
            view.setAdapterLoading(true);
        }
    }

    /**
     * commentId is -1 for a top-level comment or the id of the comment being answered.
     * Whitespace-only text is ignored before any dialog or request. The attachment list is cleared
     * only in onCommentAdded, so after a failed submit the image stays attached for a retry.
     */
    public void submitComment(String text, int commentId) {
        if (text.trim().isEmpty()) {
            return;
        }
        UiHelper.showLoadingDialog(view.getActivity(), R.string.publish_progress);
        new AddCommentParser(this, text, post.getId(), attachedImages, commentId).execute();
        // Remembered so the comments reload after success can tell the view a new comment arrived
        // and which thread it belongs to.
        commentPending = true;
        replyToId = commentId;

        // The analytics label depends on two facts: reply or top-level, and whether an image is
        // attached.
        if (commentId == -1 && attachedImages.isEmpty()) {
            AppApplication.trackEvent("Post", "Main", "Comment");
        } else if (commentId == -1 && !attachedImages.isEmpty()) {
            AppApplication.trackEvent("Post", "Main", "Comment with image");
        } else if (attachedImages.isEmpty()) {
            AppApplication.trackEvent("Post", "Comment", "Comment");
        } else {
            AppApplication.trackEvent("Post", "Comment", "Comment with image");
        }
    }

    /**
     * The attachment is cleared first, deleting files under app paths. Medals and the points
     * snackbar are skipped when the fragment is no longer attached to an activity.
     */
    @Override
    public void onCommentAdded(ArrayList<Reward2> rewards, Points points) {
        clearAttachedImages();
        view.clearAnswer();
        view.refreshComments();
        if (view.getActivity() != null) {
            ((BaseActivity) view.getActivity()).getMedalQueue().showMedals(rewards, null);
            UiHelper.showPointsSnackbar(points, (BaseActivity) view.getActivity());
        }
        // The reload started below reports the new comment count to the activity once onPost sees
        // this flag.
        refreshAfterPost = true;
        start();
    }

    @Override
    public void onAddCommentError(String error) {
        // Resetting these keeps the next comments result from being shown as the answer to this
        // failed submit.
        commentPending = false;
        replyToId = -1;
        view.showMessage(error);
    }

    /**
     * When logged out, the holder's like state goes back to 0 and the login dialog is shown. A
     * request is sent only if none is pending for this comment and the comment is in the comments
     * map.
     */
    public void likeComment(int commentId, CommentViewHolder commentViewHolder) {
        if (!UserDataSource.isLoggedIn()) {
            commentViewHolder.setLikeState(0);
            UiHelper.showLoginDialog((BaseActivity) view.getActivity());
            return;
        }

        if (pendingLikeViews.get(commentId) == null && comments.get(commentId) != null) {
            pendingLikeViews.put(commentId, commentViewHolder);
            new LikeCommentParser(this, commentId).execute();
            AppApplication.trackEvent("Post", "Comment", "Like");
        }
    }

    public void deleteComment(int commentId) {
        new DeleteCommentParser(this, commentId).execute();
        AppApplication.trackEvent("Post", "Comment", "Delete");
    }

    public void reportComment(int commentId, int reason) {
        new ReportCommentParser(this, commentId, reason).execute();
        AppApplication.trackEvent("Post", "Comment", "Report");
    }

    public void reportPost(int reason) {
        // Uses the constructor's postId, so a report can be sent even before the post has loaded.
        new ReportPostParser(this, postId, reason).execute();
        AppApplication.trackEvent("Post", "Main", "Report");
    }

    /**
     * commentId must be in comments; for an unknown id get returns null and the call fails.
     */
    public boolean canDeleteComment(int commentId) {
        return comments.get(commentId).canDelete();
    }

    /**
     * Local mirror of a confirmed like: the count moves by one, e.g. 7 likes with like=true give
     * 8, and view.addComment re-renders the comment. Unknown ids are ignored.
     */
    private void updateCommentLike(boolean like, int commentId) {
        Comment comment = comments.get(commentId);
        if (comment != null) {
            comment.setLiked(like);
            if (like) {
                comment.setLikes(comment.getLikes() + 1);
            } else {
                comment.setLikes(comment.getLikes() - 1);
            }
            view.addComment(comment);
        }
    }

    /**
     * @return The new like count
     */
    public int updatePostLike(boolean like) {
        // Changes only the local post and sends nothing: with 10 likes, like=true gives 11 and
        // false gives 9. post must already be loaded.
        post.setLikeCount(post.getLikeCount() + (like ? 1 : -1));
        post.setLiked(like);
        return post.getLikeCount();
    }

    public Post getPost() {
        return post;
    }

    public SparseArray<Comment> getComments() {
        return comments;
    }

    /**
     * Called on scroll. For example, 10 visible items starting at 36 in a list of 50 reach 46,
     * which is at least 45, so the next page is requested. Comments are paged first, and related
     * posts only after a comments page came back empty.
     */
    public void onScrolled(int visibleItems, int totalItems, int firstVisible) {
        if (loading) return;
        // Load the next page when the end of the list is within 5 items
        if ((firstVisible + visibleItems) >= (totalItems - 5)) {
            if (!commentsEndReached) {
                // Advanced before the request; onCommentsError and cancelTask step it back so the
                // same page is asked for again.
                commentPage++;
                loadComments();
            } else if (!relatedEndReached) {
                loadMoreComments();
            }
        }
    }

    @Override
    public void cancelTask() {
        // Cancelling a comments request rolls commentPage back and frees the loading guard;
        // cancelling a related-posts request only frees the guard. A cancelled post load leaves
        // loading untouched.
        if (commentsTask != null && commentsTask.getStatus() != AsyncTask.Status.FINISHED) {
            commentsTask.cancel(true);
            commentsTask = null;
            commentPage--;
            loading = false;
        }
        if (postLoadTask != null && postLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            postLoadTask.cancel(true);
            postLoadTask = null;
        }
        if (moreTask != null && moreTask.getStatus() != AsyncTask.Status.FINISHED) {
            moreTask.cancel(true);
            moreTask = null;
            loading = false;
        }
    }

    @Override
    public void onCommentReported(ArrayList<Reward2> rewards, Points total) {
        view.showCommentReported(rewards, total);
    }

    /*
    ** Mentions
     */
    public void searchMentions(String nick) {
        // The query is stored so onSuccess can return it to the view along with the matching
        // nicks.
        lastMentionQuery = nick;
        new SearchParser(this, nick, "", 2).execute();
    }

    /*
    ** Attachments
     */
    public void setAttachedImage(Uri imageUri) {
        // Replaces the first entry instead of appending, so the list never holds more than one
        // image.
        if (attachedImages.size() == 0) {
            attachedImages.add(imageUri);
        } else {
            attachedImages.set(0, imageUri); // NOTE: Comments supports 1 image at the moment
        }
    }

    public void clearAttachedImages() {
        for (Uri imageUri : attachedImages) {
            // Only files whose path contains "norderio" are deleted from disk. Other images are
            // just dropped from the list.
            if (imageUri.getPath().contains("norderio")) {
                new File(imageUri.getPath()).delete();
            }
        }
        attachedImages.clear();
    }

    public int attachedImageCount() {
        return attachedImages.size();
    }

    @Override
    public void onCommentDeleted() {
        UiHelper.dismissProgressDialog();
        view.showSnackbar(AppApplication.getInstance().getString(R.string.comment_delete_complete));
        // The whole post is reloaded so the comment list reflects the deletion.
        start();
    }

    @Override
    public void onDeleteCommentError(String error) {
        UiHelper.dismissProgressDialog();
        view.showSnackbar(error);
    }

    @Override
    public void onLike(int commentId, boolean like, ArrayList<Reward2> rewards, Points total) {
        // The waiting holder, if any, gets state 2 after a like and 1 after an unlike. Removing
        // the entry then allows a new like request for this comment.
        if (pendingLikeViews.get(commentId) != null) {
            pendingLikeViews.get(commentId).setLikeState(like ? 2 : 1);
        }
        pendingLikeViews.remove(commentId);
        updateCommentLike(like, commentId);
        if (view.getActivity() != null) {
            ((BaseActivity) view.getActivity()).getMedalQueue().showMedals(rewards, null);
            UiHelper.showPointsSnackbar(total, (BaseActivity) view.getActivity());
        }
    }

    @Override
    public void onError(int comment, String error) {
        // Failure path of a comment like: the holder goes back to state 0 and the entry is removed
        // so the user can tap again.
        if (pendingLikeViews.get(comment) != null) {
            pendingLikeViews.get(comment).setLikeState(0);
        }
        pendingLikeViews.remove(comment);
        view.showMessage(error);
    }

    @Override
    public void onPost(Post post) {
        // Results arriving after the fragment is detached are dropped.
        if (!view.isAdded()) {
            return;
        }

        // A null post closes the screen's activity.
        if (post != null) {
            this.post = post;
            view.showPost(post);
            comments = new SparseArray<>();
            commentPage = 1;
            // The comments embedded in the post go through onComments as page 1; because this is
            // the post's own list, onComments does not store it back.
            onComments(post.getComments());
            relatedEndReached = post.getRelatedPosts().isEmpty();

            if (refreshAfterPost) {
                ((ActionsActivity) view.getActivity()).recordComments(post.getId(), post.getCommentCount());
                refreshAfterPost = false;
            }
            // Cleared only on success; an error leaves the reference for cancelTask.
            postLoadTask = null;
        } else {
            view.getActivity().finish();
        }
    }

    @Override
    public void onPostError(String error) {
        ((BaseActivity) view.getActivity()).showDialog(error, true);
    }

    @Override
    public void onNotFound() {
        // A missing post is shown with the same dialog as other load errors, using the
        // deleted-post message.
        onPostError(view.getString(R.string.error_post_deleted));
    }

    @Override
    public void onComments(ArrayList<Comment> comments) {
        // An empty page marks the comments as finished, so the next scroll switches to related
        // posts.
        commentsEndReached = comments.isEmpty();
        for (Comment comment : comments) {
            this.comments.put(comment.getId(), comment);
            // Answers are indexed alongside their parents.
            for (Comment answer : comment.getAnswers()) {
                this.comments.put(answer.getId(), answer);
            }
        }
        // Identity check: skipped when the list is the post's own one, as passed from
        // onPost.
        if (comments != post.getComments()) {
            // Page 1 replaces the post's comment list, and later pages are appended to it.
            if (commentPage == 1) {
                post.setComments(comments);
            } else {
                post.getComments().addAll(comments);
            }
        }
        UiHelper.dismissProgressDialog();
        view.setRefreshing(false);
        view.setAdapterLoading(false);
        // Page 1 redraws the list with the pending-comment info, and later pages are added below.
        if (commentPage == 1) {
            view.showComments(comments, commentPending, replyToId);
        } else {
            view.addComments(comments);
        }
        commentPending = false;
        replyToId = -1;
        loading = false;
        commentsTask = null;
    }

    @Override
    public void onCommentsError(String error) {
        view.setRefreshing(false);
        view.setAdapterLoading(false);
        view.showMessage(error);
        // Stepped back so the next scroll retries the page that failed.
        commentPage--;
        loading = false;
        commentsTask = null;
    }

    @Override
    public void onSuccess(ArrayList<Post> posts, ArrayList<UserSummary> users) {
        ArrayList<String> nicks = new ArrayList<>();
        for (UserSummary user : users) {
            nicks.add("@" + user.getNick());
        }
        view.showMentionSuggestions(lastMentionQuery, nicks);
        lastMentionQuery = "";
    }

    /**
     * Mention search failure; the error is shown and lastMentionQuery is left as it was.
     */
    @Override
    public void onError(String error) {
        view.showMessage(error);
    }

    /*
    ** Post delete
     */

    public void confirmDeletePost() {
        // Nothing is sent until the user confirms, and only the two buttons close the dialog. It
        // uses postId, so it works before the post loads.
        new AlertDialog.Builder(view.getContext())
                .setMessage(R.string.post_delete_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiHelper.showLoadingDialog(view.getActivity(), R.string.generic_deleting);
                        new DeletePostParser(FullPostPresenter.this, postId).execute();
                        AppApplication.trackEvent("Post", "Main", "Delete");
                    }
                })
                .setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .show();
    }

    /**
     * Post deletion succeeded, so the screen closes and the post's URL is removed from Firebase
     * App Indexing; that outcome is only logged. This reads post, so the post must have been
     * loaded.
     */
    @Override
    public void onSuccess() {
        UiHelper.dismissProgressDialog();
        view.finishActivity();
        Task<Void> result = FirebaseAppIndex.getInstance().remove(post.getUrl());
        result.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                CrashReporter.logMessage(Log.INFO, "App Indexing API: Successfully removed post");
            }
        });
        result.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CrashReporter.logMessage(Log.ERROR, "App Indexing API: Failed to remove post, " + e.getMessage());
            }
        });
    }

    @Override
    public void onDeletePostError(String error) {
        view.showMessage(error);
    }

    @Override
    public void onReported(ArrayList<Reward2> rewards, Points points) {
        view.showPostReported(rewards, points);
    }

    @Override
    public void onRelateds(ArrayList<Post> related) {
        // An empty batch ends related loading. New posts are appended to the post's list, so the
        // next request excludes them too, and refreshComments redraws the list.
        relatedEndReached = related.isEmpty();
        post.getRelatedPosts().addAll(related);
        UiHelper.dismissProgressDialog();
        view.setRefreshing(false);
        view.setAdapterLoading(false);
        view.refreshComments();
        loading = false;
        moreTask = null;
    }

    /**
     * relatedEndReached is left unchanged, so a later scroll retries.
     */
    @Override
    public void onRelatedsError(String error) {
        view.setRefreshing(false);
        view.setAdapterLoading(false);
        view.showMessage(error);
        loading = false;
        moreTask = null;
    }

    public void downloadPdf() {
        // Only one download request at a time; onUrl and onDownloadError reset the task.
        if (downloadTask != null) {
            return;
        }

        // post must be loaded here, since its id is used.
        downloadTask = new DownloadParser(FullPostPresenter.this, post.getId());
        downloadTask.execute();
        AppApplication.trackEvent("Post", "Download");
        view.showDownloadStarted();
    }

    /**
     * Hands the URL to the system DownloadManager, which saves the file in the public Downloads
     * folder as "<title> - <app name>.pdf" and notifies on completion. If any step throws, the URL
     * is opened with an ACTION_VIEW intent instead.
     */
    @Override
    public void onUrl(String url) {
        // Cleared first so another download can be started whatever happens next.
        downloadTask = null;
        try {
            Context context = AppApplication.getContext();
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setTitle(post.getTitle());
            request.setDescription(context.getString(R.string.app_name));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, post.getTitle() + " - " + context.getString(R.string.app_name) + ".pdf");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
        } catch (Exception e) {
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.startActivity(downloadIntent);
        }
    }

    @Override
    public void onDownloadError(String error) {
        downloadTask = null;
        view.showMessage(error);
    }

    /*
    ** Like list
     */

    public void reloadComment(int comment) {
        // Fetches the users who liked the given comment; the list comes back through onLikers.
        new CommentLikersParser(this, comment).execute();
    }

    @Override
    public void onLikers(ArrayList<UserSummary> users) {
        view.showLikers(true, users);
    }

    @Override
    public void onCommentLikersError(String error) {
        view.showMessage(error);
    }
}

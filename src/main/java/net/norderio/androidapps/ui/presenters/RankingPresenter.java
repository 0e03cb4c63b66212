/*
 * Loads a ranking of users and posts with one RankingParser and delivers it to up to two
 * RankingFragments, one for each list, which register through the setters. The result lists are
 * kept so that openUser and openPost can map a tapped position to a nick or post id. Either view
 * may be unset, and the callbacks skip whichever one is missing.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Intent;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.data.net.RankingParser;
import net.norderio.androidapps.definition.RankedPost;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.activities.FullPostActivity;
import net.norderio.androidapps.ui.activities.MainActivity;
import net.norderio.androidapps.ui.activities.UserActivity;
import net.norderio.androidapps.ui.fragments.RankingFragment;

public class RankingPresenter extends TaskPresenter implements RankingParser.RankingCallback {

    private RankingFragment usersView;
    private RankingFragment postsView;
    /**
     * Null until the first onSuccess. openUser and openPost index into these lists, so they assume
     * the data has arrived.
     */
    private ArrayList<UserSummary> users;
    private ArrayList<net.norderio.androidapps.definition.RankedPost> posts;

    public void setPostsView(RankingFragment view) {
        postsView = view;
    }

    public void setUsersView(RankingFragment view) {
        usersView = view;
    }

    @Override
    public void start() {
        // Cancelling first makes a repeated start replace the earlier request instead of running
        // two.
        cancelTask();
        task = new RankingParser(this);
        task.execute();
    }

    /**
     * Requires usersView to be set. The logged-in user's own entry opens MainActivity with tab 4
     * and finishes the current activity. Any other nick opens UserActivity.
     */
    public void openUser(int position) {
        if(usersView.getActivity() != null) {
            String nick = users.get(position).getNick();
            if (UserDataSource.isNick(nick)) {
                Intent intent = new Intent(usersView.getActivity(), MainActivity.class);
                intent.putExtra("tab", 4);
                usersView.startActivity(intent);
                usersView.getActivity().finish();
            } else {
                Intent startIntent = new Intent(usersView.getActivity(), UserActivity.class);
                startIntent.putExtra("nick", nick);
                usersView.startActivity(startIntent);
            }
            AppApplication.trackEvent("More", "Ranking", "Go to user");
        }
    }

    public void openPost(int position) {
        if (postsView.getActivity() != null) {
            Intent startIntent = new Intent(postsView.getActivity(), FullPostActivity.class);
            // Passes the post's id, not the tapped position, to FullPostActivity.
            startIntent.putExtra("postId", posts.get(position).getId());
            postsView.startActivity(startIntent);
            AppApplication.trackEvent("More", "Ranking", "Go to post");
        }
    }

    @Override
    public void onSuccess(ArrayList<UserSummary> users, ArrayList<RankedPost> posts) {
        this.users = users;
        this.posts = posts;
        if(usersView != null) {
            usersView.showRanking(users);
        }
        if(postsView != null) {
            postsView.showRanking(posts);
        }

        task = null;
    }

    /**
     * The error message is shown once: in the users view when it exists, otherwise in the posts
     * view. Both views hide their loading state.
     */
    @Override
    public void onError(String error) {
        if(usersView != null) {
            usersView.showMessage(error);
            usersView.hideLoading();
        }
        if(postsView != null) {
            if(usersView == null) {
                postsView.showMessage(error);
            }
            postsView.hideLoading();
        }
        task = null;
    }
}

/*
 * Fills one feed item with a ranking table: each UserSummary becomes an inflated row, numbered
 * from 1 in list order, showing nick, score, avatar and badge, with taps forwarded to the
 * PostListFragment. A follow button appears on rows for users not yet followed. Tapping it asks
 * the fragment to act on that user and remembers the nick in followedUserName; on a later
 * bindRanking whose data no longer offers the button for that user, the row briefly shows the
 * following label and then animates the button away. The invite button is wired on every bind.
 */
package net.norderio.androidapps.ui.holders;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.norderio.androidapps.R;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.definition.UserSummary;
import net.norderio.androidapps.ui.fragments.PostListFragment;
import net.norderio.androidapps.util.ImageLoader;

/**
 * A ViewHolder showing the user ranking in a RecyclerView list.
 */
public class RankingHolder extends RecyclerView.ViewHolder {

    public RankingHolder(View itemView) {
        super(itemView);
    }

    public void bindRanking(ArrayList<UserSummary> ranking, final PostListFragment fragment){

        final ViewGroup row = (ViewGroup) itemView.findViewById(R.id.ranking);
        // Old rows are removed first, so rebinding the same holder replaces the table instead of
        // appending to it; an empty ranking leaves the table empty while the invite button is
        // still wired.
        row.removeAllViews();

        // Positions start at 1: the first summary is labelled 1, the third 3.
        int index = 1;
        for (final UserSummary userSummary : ranking){
            addRankingRow(userSummary, index++, fragment);
        }

        itemView.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openInviteFriends();
            }
        });
    }

    /**
     * Nick whose follow button was last tapped in this holder; it survives between binds so the
     * next bind can play the follow animation, and is cleared once that animation is scheduled.
     */
    private String followedUserName;

    /**
     * Inflated with attachToRoot false and then added explicitly, so the row takes the ranking
     * container's layout params and is attached exactly once.
     */
    private void addRankingRow(final UserSummary userSummary, int index, final PostListFragment fragment){
        View row = LayoutInflater.from(itemView.getContext())
                .inflate(R.layout.row_timeline_ranking_item,
                        (ViewGroup) itemView.findViewById(R.id.ranking), false);

        ((LinearLayout) itemView.findViewById(R.id.ranking)).addView(row);

        ((TextView) row.findViewById(R.id.item_ranking_name)).setText(userSummary.getNick());
        ((TextView) row.findViewById(R.id.item_ranking_position)).setText(index + "");
        ((TextView) row.findViewById(R.id.item_ranking_points)).setText(userSummary.getScore() + "");

        ImageLoader.loadAvatarInFragment(userSummary.getImage(), fragment, (ImageView) row.findViewById(R.id.item_ranking_image));

        ((TextView) row.findViewById(R.id.item_ranking_unit)).setText(itemView.getResources()
                .getString(R.string.generic_points).toLowerCase());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onMentionClick(userSummary.getNick());
            }
        });

        final TextView followButton = (TextView) row.findViewById(R.id.follow_button);
        // The button is offered only when the summary is not already followed and isNick is false
        // for that nick.
        if (!userSummary.isFollowing() && !UserDataSource.isNick(userSummary.getNick())) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    fragment.onUserAction(userSummary, 11);
                    // The nick is recorded after the request is sent; nothing changes on screen
                    // until the ranking is bound again.
                    followedUserName = userSummary.getNick();
                }
            });

        }else{

            // Rows in this branch take no follow taps.
            followButton.setOnClickListener(null);

            //show momentarily @"Following" before hiding follow button
            if (userSummary.getNick().equals(followedUserName)){
                followButton.setText(R.string.generic_following2);
                // The label stays for 1000 ms on the binding thread's Looper, then the type_out
                // animation plays and the button is set GONE when it ends, so it stays hidden
                // afterwards.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation typeOut = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.type_out);
                        typeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                followButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        followButton.startAnimation(typeOut);

                    }
                }, 1000);
                // Cleared right after scheduling, not when the delay ends, so only this bind shows
                // the label; any later bind hides the button at once.
                followedUserName = null;

            }else {
                followButton.setVisibility(View.GONE);
            }

        }

        row.findViewById(R.id.verified_icon).setVisibility(userSummary.hasBadge() ?
                View.VISIBLE : View.GONE);

    }

}

/*
 * Loads the rewards list for the fragment and opens the redeem screen for a chosen reward. start
 * replaces any running RewardsListParser with a new one. On success the list and the user's email
 * are kept so that openRedeem can pass both along, and task is cleared whichever way the request
 * ends.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Intent;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.rewards.RewardsListParser;
import net.norderio.androidapps.definition.Reward;
import net.norderio.androidapps.ui.activities.RedeemRewardActivity;
import net.norderio.androidapps.ui.fragments.RewardsFragment;

public class RewardsPresenter extends TaskPresenter implements RewardsListParser.RewardsListCallback {

    private final RewardsFragment fragment;
    /**
     * Null until the first successful load; an error leaves it null, so the next loadIfEmpty call
     * tries again.
     */
    private ArrayList<Reward> rewards;
    private String userMail;

    public RewardsPresenter(RewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void start() {
        cancelTask();
        task = new RewardsListParser(this);
        task.execute();
    }

    public void loadIfEmpty() {
        if (rewards == null) {
            start();
        }
    }

    @Override
    public void onRewardsLoaded(ArrayList<Reward> rewards, int points, String email) {
        this.rewards = rewards;
        this.userMail = email;
        fragment.showRewards(rewards, points);
        task = null;
    }

    @Override
    public void onRewardsError(String message) {
        fragment.showMessage(message);
        task = null;
    }

    public void openRedeem(int position) {
        Intent intent = new Intent(fragment.getActivity(), RedeemRewardActivity.class);
        // position indexes into the list from the last successful load.
        intent.putExtra("reward", rewards.get(position));
        intent.putExtra("userMail", userMail);
        fragment.startActivityForResult(intent, 548);
    }
}

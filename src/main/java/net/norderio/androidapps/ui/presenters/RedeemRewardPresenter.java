/*
 * Drives the reward redemption screen. The fragment hands in a reward through setReward, and
 * redeem sends that reward's id to the server through RewardRedeemParser. The parser answers
 * through onRedeemed or onRedeemError, which pass the outcome on to the fragment. openWebsite
 * instead opens the reward's redemption URL with whatever app handles a view intent. Both redeem
 * and openWebsite read the stored reward, so setReward has to run first.
 */
package net.norderio.androidapps.ui.presenters;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;
import net.norderio.androidapps.data.net.rewards.RewardRedeemParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward;
import net.norderio.androidapps.definition.Reward2;
import net.norderio.androidapps.ui.fragments.RedeemRewardFragment;
import net.norderio.androidapps.util.UiHelper;

public class RedeemRewardPresenter implements RewardRedeemParser.RewardRedeemCallback {

    private RedeemRewardFragment fragment;
    /**
     * Set by setReward; it stays null until then.
     */
    private Reward reward;

    public RedeemRewardPresenter(RedeemRewardFragment fragment) {
        this.fragment = fragment;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    public void redeem() {
        // The dialog goes up before the request starts. Only onRedeemed dismisses it; onRedeemError
        // shows the message and leaves the dialog alone.
        UiHelper.showLoadingDialog(fragment.getActivity(), R.string.rewards_redeeming);
        // The parser gets this presenter as its callback, so the result comes back through the two
        // methods below.
        new RewardRedeemParser(this, reward.getId()).execute();
        AppApplication.trackEvent("More", "Rewards", "Redeem reward");
    }

    @Override
    public void onRedeemed(String type, String description, ArrayList<Reward2> nextRewards, Points points) {
        UiHelper.dismissProgressDialog();
        fragment.showRedeemResult(type, description, nextRewards, points);
    }

    @Override
    public void onRedeemError(String message) {
        fragment.showMessage(message);
    }

    public void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reward.getRedemptionUrl()));
        fragment.getActivity().startActivity(intent);
        AppApplication.trackEvent("More", "Rewards", "Go to web");
    }
}

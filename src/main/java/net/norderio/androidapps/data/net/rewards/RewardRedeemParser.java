/*
 * Redeems a reward by POSTing its id to rewards/redeem. The background step reads the msg text and
 * an optional coupon from the reply. On completion these go to the callback with the base class's
 * medals and points, or the error message is reported instead.
 */
package net.norderio.androidapps.data.net.rewards;

import java.util.ArrayList;

import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Points;
import net.norderio.androidapps.definition.Reward2;

import org.json.JSONException;

public class RewardRedeemParser extends ApiParser {

    private final RewardRedeemCallback listener;
    /**
     * Null when the reply carries no coupon or a JSON null one.
     */
    private String coupon;
    private String message;

    public interface RewardRedeemCallback {
        void onRedeemed(String coupon, String message, ArrayList<Reward2> medals, Points points);
        void onRedeemError(String errorMessage);
    }

    public RewardRedeemParser(RewardRedeemCallback listener, int rewardId) {
        super("rewards/redeem", requestType.POST, true);
        this.listener = listener;
        addIntParam("reward_id", rewardId);
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);

        if (success)
            try {
                // msg is required: getString throws when it is missing, which sets success to
                // false and leads to onRedeemError.
                message = response.getString("msg");
                if (response.has("coupon") && !response.isNull("coupon"))
                    coupon = response.getString("coupon");
            } catch (JSONException ex) {
                success = false;
                CrashReporter.logException(ex);
            }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (success)
            listener.onRedeemed(coupon, message, getMedals(), getPoints());
        else
            listener.onRedeemError(errorMessage);
    }
}

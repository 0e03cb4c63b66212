/*
 * Loads the reward list with a GET to rewards/list. In the background each entry of the rewards
 * array becomes a Reward, and optional user_points and user_mail are read as well. On completion
 * these go to the callback, or the error message is reported instead.
 */
package net.norderio.androidapps.data.net.rewards;

import java.util.ArrayList;

import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.Reward;

import org.json.JSONArray;
import org.json.JSONException;

public class RewardsListParser extends ApiParser {

    private final RewardsListCallback listener;
    private final ArrayList<Reward> rewards = new ArrayList<>();
    /**
     * -1 marks that the reply had no usable user_points; userMail likewise stays empty when
     * user_mail is absent or null.
     */
    private int userPoints = -1;
    private String userMail = "";

    public interface RewardsListCallback {
        void onRewardsLoaded(ArrayList<Reward> rewards, int userPoints, String userMail);
        void onRewardsError(String errorMessage);
    }

    public RewardsListParser(RewardsListCallback listener) {
        super("rewards/list", requestType.GET, true);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);

        if (success)
            try {
                // rewards is required: a missing array, or a JSONException while reading any of
                // its entries, fails the whole load.
                JSONArray rewardsArr = response.getJSONArray("rewards");
                for (int i = 0; i < rewardsArr.length(); i++) {
                    Reward reward = Reward.fromJson(rewardsArr.getJSONObject(i));
                    rewards.add(reward);
                }

                if (response.has("user_points") && !response.isNull("user_points"))
                    userPoints = response.getInt("user_points");

                if (response.has("user_mail") && !response.isNull("user_mail"))
                    userMail = response.getString("user_mail");
            } catch (JSONException ex) {
                success = false;
                CrashReporter.logException(ex);
            }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // After a parse failure, rewards may already hold the entries read before it, but only the
        // error message reaches the listener.
        if (success)
            listener.onRewardsLoaded(rewards, userPoints, userMail);
        else
            listener.onRewardsError(errorMessage);
    }
}

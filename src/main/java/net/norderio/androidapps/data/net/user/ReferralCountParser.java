/*
 * Fetches the current user's referral count. The count starts at -1, and onPostExecute decides
 * between onCount and onFailure by whether a non-negative count was read, not by the success flag.
 */
package net.norderio.androidapps.data.net.user;

import net.norderio.androidapps.data.net.ApiParser;

import org.json.JSONException;

public class ReferralCountParser extends ApiParser {
    public interface ReferralCallback {
        void onCount(int referralCount);
        void onFailure(String errorMessage);
    }

    private final ReferralCallback callback;
    private int referralCount;

    public ReferralCountParser(ReferralCallback callback) {
        super("/user/getreferals", requestType.GET, true);

        this.callback = callback;
        // -1 marks "no count read"; any value read from the server replaces it.
        this.referralCount = -1;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            try {
                // When the key is missing or null the count stays -1, so a successful request
                // still ends in onFailure.
                if (this.response.has("referals_count") && !this.response.isNull("referals_count")) {
                    this.referralCount = this.response.getInt("referals_count");
                }
            } catch (JSONException e) {
                this.success = false;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A count of 0 is valid and goes to onCount(0); only values below zero reach onFailure.
        if (this.referralCount >= 0) {
            this.callback.onCount(this.referralCount);
        } else {
            this.callback.onFailure(this.errorMessage);
        }
    }
}

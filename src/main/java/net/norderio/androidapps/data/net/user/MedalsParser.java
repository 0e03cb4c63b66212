/*
 * Loads a user's medal ids and profile for a nick in one GET request. doInBackground converts the
 * "medals" array into integers and parses the "profile" object. The callback receives both on
 * success, or the error message on failure.
 */
package net.norderio.androidapps.data.net.user;

import java.util.ArrayList;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.definition.UserProfile;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;

public class MedalsParser extends ApiParser {
    private final MedalsCallback callback;
    private ArrayList<Integer> medals;
    private UserProfile profile;

    public MedalsParser(MedalsCallback callback, String nick) {
        super("user/medals", requestType.GET, true);

        this.callback = callback;
        this.medals = new ArrayList<Integer>();

        this.addParam("nick", nick);

        this.medals = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            try {
                // "medals" and "profile" are both required; if either is missing, the
                // JSONException sets success to false and onFailure is called.
                JSONArray medals = this.response.getJSONArray("medals");
                for (int i = 0; i < medals.length(); i++) {
                    // Entries may be JSON numbers or numeric strings; e.g. [3, "5"] gives [3, 5].
                    // Entries parsed as Long, Double, boolean or null match neither branch and are
                    // skipped.
                    Object medal = medals.get(i);
                    if (medal instanceof Integer) {
                        this.medals.add((Integer)medal);
                    } else if (medal instanceof String) {
                        this.medals.add(Integer.parseInt((String)medal));
                    }
                }

                // Parsed after the medals, so a missing profile discards an already built medal
                // list by failing the whole result.
                this.profile = UserProfile.fromJson(this.response.getJSONObject("profile"));
            } catch (JSONException e) {
                this.success = false;
                CrashReporter.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.success) {
            this.callback.onLoaded(this.medals, this.profile);
        } else {
            this.callback.onFailure(this.errorMessage);
        }
    }

    public interface MedalsCallback {
        void onLoaded(ArrayList<Integer> medals, UserProfile profile);
        void onFailure(String errorMessage);
    }
}

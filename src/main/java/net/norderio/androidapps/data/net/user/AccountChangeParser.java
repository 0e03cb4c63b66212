/*
 * Sends a POST to the account endpoint given as path and reports plain success, failure, or, for
 * account cancellation, a date returned by the server. The constructor maps the path to the single
 * form field it needs. doInBackground and onPostExecute both compare the path with
 * "user/cancelaccount" to decide whether a date is read and which callback method fires.
 */
package net.norderio.androidapps.data.net.user;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.util.CrashReporter;

import org.json.JSONException;

public class AccountChangeParser extends ApiParser {
    public interface AccountChangeCallback {
        void onSuccess();
        void onFailure(String errorMessage);
        void onCancelDate(String date);
    }

    private AccountChangeCallback callback;
    private String date;

    public AccountChangeParser(AccountChangeCallback callback, String path, String value) {
        super(path, requestType.POST, true);

        this.callback = callback;

        // Matching is on the exact string, so any other path, including "user/cancelaccount" or a
        // variant with a leading slash, adds no parameter and value is not sent.
        switch (path) {
            case "user/changenick":
                this.addParam("nick", value);
                break;
            case "user/changemail":
                this.addParam("mail", value);
                break;
            case "user/changepassword":
                this.addParam("password", value);
                break;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        super.doInBackground(voids);

        if (this.success) {
            if (this.path.equals("user/cancelaccount")) {
                try {
                    // A missing or null "date" leaves date null, and onCancelDate is still called
                    // with null.
                    if (this.response.has("date") && !this.response.isNull("date")) {
                        this.date = this.response.getString("date");
                    }
                } catch (JSONException e) {
                    this.success = false;
                    CrashReporter.logException(e);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.success) {
            if (this.path.equals("user/cancelaccount")) {
                this.callback.onCancelDate(this.date);
            } else {
                this.callback.onSuccess();
            }
        } else {
            // Any failure, including a JSON error on the cancel path, goes to onFailure with the
            // current errorMessage.
            this.callback.onFailure(this.errorMessage);
        }
    }
}

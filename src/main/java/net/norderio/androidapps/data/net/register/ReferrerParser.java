/*
 * Sends the install referrer and the device's Android id to register/referrer as a GET. The
 * background step reads an optional install_source from the reply, and completion reports it, or
 * the error message, to a callback.
 */
package net.norderio.androidapps.data.net.register;

import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.DeviceInfo;
import net.norderio.androidapps.data.net.ApiParser;

import org.json.JSONException;

public class ReferrerParser extends ApiParser {

    private ReferrerCallback listener;
    /**
     * Stays null when the reply lacks install_source or holds JSON null there, and that null is
     * what onReferrerSource receives.
     */
    private String installSource;

    public interface ReferrerCallback {
        void onReferrerSource(String installSource);
        void onError(String errorMessage);
    }

    public ReferrerParser(ReferrerCallback listener, String referrer) {
        super("register/referrer", requestType.GET, false);
        this.listener = listener;
        addParam("device_id", DeviceInfo.getAndroidId());
        addParam("referrer", referrer);
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);

        if (success) {
            try {
                if (response.has("install_source") && !response.isNull("install_source"))
                    installSource = response.getString("install_source");
            } catch (JSONException ex) {
                // Failing to read install_source sends the result to onError instead of
                // onReferrerSource.
                success = false;
                CrashReporter.logException(ex);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // A null listener is allowed; the result is then dropped.
        if (listener != null) {
            if (success) {
                listener.onReferrerSource(installSource);
            } else {
                listener.onError(errorMessage);
            }
        }
    }
}

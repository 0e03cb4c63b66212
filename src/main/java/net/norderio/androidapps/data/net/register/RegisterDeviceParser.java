/*
 * Registers the device with a GET to register/device carrying the Android id, country code, app
 * version code and os. The registration token is added only when non-empty, and the user token
 * only when logged in. The background step reads an optional install_source, and completion hands
 * it, or the error message, to the callback.
 */
package net.norderio.androidapps.data.net.register;

import android.text.TextUtils;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.data.UserDataSource;
import net.norderio.androidapps.util.CrashReporter;
import net.norderio.androidapps.util.DeviceInfo;
import net.norderio.androidapps.data.net.ApiParser;

import org.json.JSONException;

public class RegisterDeviceParser extends ApiParser {

    private final InstallSourceCallback listener;
    /**
     * Null when the reply has no install_source or holds JSON null there; onInstallSource then
     * receives that null.
     */
    private String installSource;

    public interface InstallSourceCallback {
        void onInstallSource(String installSource);
        void onError(String errorMessage);
    }

    public RegisterDeviceParser(InstallSourceCallback listener, String registrationToken) {
        super("register/device", requestType.GET, false);
        this.listener = listener;
        addParam("device_id", DeviceInfo.getAndroidId());
        addParam("country", DeviceInfo.getCountryCode());
        addIntParam("app_version", AppApplication.getAppVersionCode());
        addParam("os", "android");
        // TextUtils.isEmpty treats null and "" alike, so either one leaves register_token out of
        // the request rather than sending an empty value.
        if (!TextUtils.isEmpty(registrationToken))
            addParam("register_token", registrationToken);
        if (UserDataSource.isLoggedIn()) addParam("token", UserDataSource.getToken());
    }

    @Override
    protected Void doInBackground(Void... params) {
        super.doInBackground(params);

        if (success) {
            try {
                if (response.has("install_source") && !response.isNull("install_source"))
                    installSource = response.getString("install_source");
            } catch (JSONException ex) {
                // A parse failure here turns an otherwise successful request into onError.
                success = false;
                CrashReporter.logException(ex);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // The listener is called without a null check, so callers must pass a non-null one.
        if (success) {
            listener.onInstallSource(installSource);
        } else {
            listener.onError(errorMessage);
        }
    }
}

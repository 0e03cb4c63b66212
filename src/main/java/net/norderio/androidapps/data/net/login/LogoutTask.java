/*
 * Tells the server this device is logging out, then reports plain success or the error message. It
 * does no reply parsing of its own.
 */
package net.norderio.androidapps.data.net.login;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.util.DeviceInfo;

public class LogoutTask extends ApiParser {
    private final LogoutListener listener;

    public interface LogoutListener {
        void onLoggedOut();

        void onError(String errorMessage);
    }

    public LogoutTask(LogoutListener listener) {
        super("login/logout", requestType.GET, false);
        this.listener = listener;
        addParam("device_id", DeviceInfo.getAndroidId());
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // success comes from the inherited request handling alone.
        if (success) {
            listener.onLoggedOut();
        } else {
            listener.onError(errorMessage);
        }
    }
}

/*
 * Unregisters this device with a POST of its Android id to register/unregister, then calls
 * onUnregistered on completion.
 */
package net.norderio.androidapps.data.net.register;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.util.DeviceInfo;

public class UnregisterDeviceParser extends ApiParser {

    private UnregisterCallback listener;

    public interface UnregisterCallback {
        void onUnregistered();
    }

    public UnregisterDeviceParser(UnregisterCallback listener) {
        super("register/unregister", requestType.POST, false);
        this.listener = listener;
        addParam("device_id", DeviceInfo.getAndroidId());
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Runs whether the request succeeded or failed, since success is not checked; the listener
        // must be non-null.
        listener.onUnregistered();
    }
}

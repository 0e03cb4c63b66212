/*
 * Reports a push-opened event: a POST to register/pushopened carrying the device's Android id and
 * the given tracking code, with no result callback.
 */
package net.norderio.androidapps.data.net.register;

import net.norderio.androidapps.data.net.ApiParser;
import net.norderio.androidapps.util.DeviceInfo;

public class PushOpenedParser extends ApiParser {

    public PushOpenedParser(String trackingCode) {
        super("register/pushopened", requestType.POST, false);
        addParam("device_id", DeviceInfo.getAndroidId());
        addParam("tracking_code", trackingCode);
    }
}

package net.norderio.androidapps.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * API stand-in: the device registry (register/*, api.md §2): push tokens, install referrers and
 * opened pushes, by device id.
 */
final class RegisterApi {

    static void register(Http api) {
        api.on("register/device", r -> {
            Store.Device d = r.store.device(r.get("device_id"));
            if (d == null) return 400;
            d.country = r.get("country");
            d.os = r.get("os");
            d.appVersion = r.num("app_version", 0);
            if (r.get("register_token") != null) d.pushToken = r.get("register_token");
            Store.User u = r.user();
            d.userId = u == null ? null : u.id;
            d.registered = true;
            return source(d);
        });
        api.on("register/referrer", r -> {
            Store.Device d = r.store.device(r.get("device_id"));
            if (d == null) return 400;
            d.referrer = r.get("referrer");
            return source(d);
        });
        api.on("register/pushopened", r -> {
            Store.Device d = r.store.device(r.get("device_id"));
            if (d == null) return 400;
            d.opened.add(r.get("tracking_code"));
            return new JSONObject();
        });
        api.on("register/unregister", r -> {
            Store.Device d = r.store.device(r.get("device_id"));
            if (d == null) return 400;
            d.registered = false;
            d.pushToken = null;
            return new JSONObject();
        });
    }

    /** install_source: the referrer's utm_source, else the referrer (a tracking code); none without one. */
    private static JSONObject source(Store.Device d) throws Exception {
        if (d.referrer == null || d.referrer.isEmpty()) return new JSONObject();
        Matcher m = Pattern.compile("(?:^|&)utm_source=([^&]*)").matcher(d.referrer);
        return new JSONObject().put("install_source", m.find() ? m.group(1) : d.referrer);
    }
}

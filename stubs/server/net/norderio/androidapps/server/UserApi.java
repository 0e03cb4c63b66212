package net.norderio.androidapps.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API stand-in: users (user/*, api.md §8-§10).
 */
final class UserApi {

    static void register(Http api) {
        api.on("user/suggest", r -> {
            Store.User viewer = r.user();
            Set<String> shown = ContentApi.ids(r.get("ids"));
            JSONArray out = new JSONArray();
            boolean nearOnly = "1".equals(r.get("just_near"));
            for (Store.User u : byPoints(r.store))
                if (out.length() < ContentApi.PAGE && u != viewer && !shown.contains(u.id + "") && (viewer == null || !viewer.following.contains(u.id))
                        && (!nearOnly || near(viewer, u)))
                    out.put(u.profile(viewer).put("is_near", near(viewer, u) ? 1 : 0));
            return new JSONObject().put("users", out);
        });
        api.on("user/notifications", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            List<JSONObject> list = new ArrayList<>(u.notifications);
            list.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
            return new JSONObject().put("notifications", new JSONArray(list));
        });
    }

    /** The users with the most points first, with their points as score. */
    static JSONArray ranking(Store s, Store.User viewer) throws JSONException {
        JSONArray out = new JSONArray();
        for (Store.User u : byPoints(s)) if (out.length() < ContentApi.PAGE) out.put(u.summary(viewer));
        return out;
    }

    /** Whether both users' last locations lie within 50 km of each other. */
    static boolean near(Store.User a, Store.User b) {
        if (a == null || a.location == null || b.location == null) return false;
        double lat = Math.toRadians(b.location[0] - a.location[0]), lng = Math.toRadians(b.location[1] - a.location[1]) * Math.cos(Math.toRadians(a.location[0]));
        return 6371 * Math.sqrt(lat * lat + lng * lng) < 50;
    }

    static List<Store.User> byPoints(Store s) {
        List<Store.User> users = new ArrayList<>();
        for (Store.User u : s.users.values()) if (u.nick != null) users.add(u);
        users.sort((a, b) -> b.points - a.points);
        return users;
    }
}

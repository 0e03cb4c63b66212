package net.norderio.androidapps.server;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API stand-in: init (api.md §1), the catalogue lists the app's versions lack, the session and the
 * first timeline page.
 */
final class InitApi {

    static void register(Http api) {
        api.on("init", InitApi::init);
    }

    static Object init(Http.Req r) throws Exception {
        Store s = r.store;
        JSONObject c = s.catalogue;
        Store.User u = r.user();
        if (s.stopLoading) return new JSONObject().put("stop_loading", 1).put("splash", s.splash);
        if (u != null && u.banned != null) return new JSONObject().put("banned", u.banned);
        JSONObject out = new JSONObject().put("maintenance", c.getInt("maintenance")).put("app_features", c.get("app_features"));
        for (String[] list : new String[][] {{"categories", "cat_version"}, {"types", "types_version"}, {"medals_info", "medals_version"}, {"filters", "filters_version"}})
            if (r.num(list[1], 0) != c.getInt(list[1])) out.put(list[0], c.get(list[0])).put(list[1], c.get(list[1]));
        out.putOpt("splash", s.splash).put("timeline", ContentApi.timeline(s, u, "1".equals(r.get("network")), new HashSet<String>()))
                .put("ranking", UserApi.ranking(s, u));
        JSONArray draws = c.getJSONArray("draws");
        String now = Store.now();
        for (int i = 0; i < draws.length(); i++) {
            JSONObject draw = draws.getJSONObject(i);
            if (draw.getString("date_from").compareTo(now) <= 0 && now.compareTo(draw.getString("date_to")) <= 0) out.put("current_draw", draw);
        }
        if (u != null) {
            boolean news = false;
            for (JSONObject n : u.notifications) news |= n.getString("date").compareTo(r.params.getOrDefault("last_notification", "")) > 0;
            out.put("profile", u.profile(u)).put("has_notifications", news ? 1 : 0)
                    .put("nick_email_required", u.nick == null || u.mail == null ? 1 : 0).put("profile_incomplete", u.complete ? 0 : 1);
            s.reward(out, u, "visit");
        }
        return out;
    }
}

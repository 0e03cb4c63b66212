package net.norderio.androidapps.server;

import org.json.JSONObject;

/**
 * API stand-in: the info pages (/legacy/terms, privacy, about: the catalogue's "legacy" texts),
 * feedback (user/feedback) and in-app purchases (user/inapppurchase); api.md §15.
 */
final class InfoApi {

    static void register(Http api) {
        api.on("legacy", r -> {
            String page = r.store.catalogue.getJSONObject("legacy").optString(r.rest, null);
            return page == null ? 404 : new JSONObject().put("txt", page);
        });
        api.on("user/feedback", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            if (r.get("feedback") == null) return Http.fail("No feedback", "feedback");
            r.store.feedback.add(new JSONObject().put("user", u.id).put("feedback", r.get("feedback")));
            return new JSONObject();
        });
        api.on("user/inapppurchase", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            if (r.get("in_app") == null) return Http.fail("No product", "in_app");
            u.purchases.add(r.get("in_app"));
            return new JSONObject();
        });
    }
}

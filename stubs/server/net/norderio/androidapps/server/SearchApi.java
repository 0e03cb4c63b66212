package net.norderio.androidapps.server;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API stand-in: search (content/search, api.md §4): the users whose nick starts with the query
 * (a leading @ or # aside), and the posts not loaded yet whose title or text holds it.
 */
final class SearchApi {

    static void register(Http api) {
        api.on("content/search", r -> {
            String query = String.valueOf(r.get("query")).replaceFirst("^[@#]", "").toLowerCase(Locale.ROOT);
            JSONArray users = new JSONArray();
            for (Store.User u : UserApi.byPoints(r.store))
                if (users.length() < ContentApi.PAGE && u.nick.toLowerCase(Locale.ROOT).startsWith(query)) users.put(u.summary(r.user()));
            return new JSONObject().put("users", users).put("posts", BrowseApi.page(r.store, r.user(), ContentApi.ids(r.get("ids")), ContentApi.PAGE,
                    p -> (p.title + " " + p.content).toLowerCase(Locale.ROOT).contains(query)));
        });
    }
}

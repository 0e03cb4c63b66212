package net.norderio.androidapps.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API stand-in: posts (content/*, api.md §4).
 */
final class ContentApi {
    static final int PAGE = 10;

    static void register(Http api) {
        api.on("content/timeline", r -> new JSONObject().put("posts", timeline(r.store, r.user(), "1".equals(r.get("network")), ids(r.get("ids")))));
    }

    /** The newest posts not loaded yet; with network, only the viewer's own and those of the users followed. */
    static JSONArray timeline(Store s, Store.User viewer, boolean network, Set<String> loaded) throws JSONException {
        List<Store.Post> posts = new ArrayList<>(s.posts.values());
        posts.sort((a, b) -> a.date.equals(b.date) ? b.id - a.id : b.date.compareTo(a.date));
        JSONArray out = new JSONArray();
        for (Store.Post p : posts)
            if (out.length() < PAGE && !loaded.contains(p.id + "") && (!network || viewer != null && (viewer == p.user || viewer.following.contains(p.user.id))))
                out.put(p.json(viewer));
        return out;
    }

    /** The comma-separated ids the app sends of what it has already loaded. */
    static Set<String> ids(String ids) {
        return new HashSet<>(Arrays.asList(ids == null ? new String[0] : ids.split(",")));
    }
}

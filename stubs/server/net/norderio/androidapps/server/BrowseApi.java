package net.norderio.androidapps.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API stand-in: browsing posts (content/discover, navigate, item, getcomments, getrelateds; api.md
 * §4, §5) and the viewer's location for the "near me" suggestions (/user/updatelocation, §8).
 */
final class BrowseApi {
    static final int RELATED = 3;

    static void register(Http api) {
        api.on("content/discover", r -> {
            Store.User u = r.user();
            // posts of the users the viewer doesn't follow yet
            return new JSONObject().put("posts", page(r.store, u, ContentApi.ids(r.get("ids")), ContentApi.PAGE,
                    p -> u == null || p.user != u && !u.following.contains(p.user.id)));
        });
        api.on("content/navigate", BrowseApi::navigate);
        api.on("content/item", r -> {
            Store.Post p = r.store.posts.get(r.num("post_id", 0));
            if (p == null) return 404;
            return new JSONObject().put("post", p.json(r.user())).put("comments", comments(r.user(), p, 1))
                    .put("relateds", page(r.store, r.user(), ContentApi.ids(null), RELATED, related(p)));
        });
        api.on("content/getcomments", r -> {
            Store.Post p = r.store.posts.get(r.num("post_id", 0));
            return p == null ? 404 : new JSONObject().put("comments", comments(r.user(), p, r.num("page", 1)));
        });
        api.on("content/getrelateds", r -> {
            Store.Post p = r.store.posts.get(r.num("post_id", 0));
            return p == null ? 404 : new JSONObject().put("relateds", page(r.store, r.user(), ContentApi.ids(r.get("ids")), RELATED, related(p)));
        });
        api.on("user/updatelocation", r -> {
            Store.User u = r.user();
            String[] at = String.valueOf(r.get("location")).split(",");
            if (u == null) return 401;
            if (at.length != 2) return Http.fail("No location", "location");
            u.location = new double[] {Double.parseDouble(at[0]), Double.parseDouble(at[1])};
            return new JSONObject();
        });
    }

    /** Up to size posts that pass the test and aren't loaded yet, the newest first. */
    static JSONArray page(Store s, Store.User viewer, Set<String> loaded, int size, Predicate<Store.Post> test) throws JSONException {
        List<Store.Post> posts = new ArrayList<>(s.posts.values());
        posts.sort((a, b) -> b.date.equals(a.date) ? b.id - a.id : b.date.compareTo(a.date));
        JSONArray out = new JSONArray();
        for (Store.Post p : posts) if (out.length() < size && !loaded.contains(p.id + "") && test.test(p)) out.put(p.json(viewer));
        return out;
    }

    /** Other posts of the post's category, or of its type when it has none. */
    static Predicate<Store.Post> related(Store.Post post) {
        return p -> p != post && (post.category > 0 ? p.category == post.category : p.type == post.type);
    }

    /** A page of the post's comments, oldest first, each with its answers. */
    static JSONArray comments(Store.User viewer, Store.Post p, int page) throws JSONException {
        JSONArray out = new JSONArray();
        int skip = (page - 1) * ContentApi.PAGE;
        for (Store.Comment c : p.comments)
            if (c.parent == 0 && skip-- <= 0 && out.length() < ContentApi.PAGE) out.put(c.json(viewer, p));
        return out;
    }

    /**
     * Posts that match every facet ("group:value,…" over the catalogue's filters), and for each
     * filter group the options that would still find posts with the other groups' choices kept.
     */
    static Object navigate(Http.Req r) throws Exception {
        Map<String, Integer> facets = new HashMap<>();
        for (String facet : String.valueOf(r.get("facets")).split(","))
            if (facet.matches("[^:]+:-?\\d+")) facets.put(facet.split(":")[0], Integer.parseInt(facet.split(":")[1]));
        JSONArray groups = r.store.catalogue.getJSONArray("filters"), navigators = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            String name = group.getString("name");
            JSONArray options = group.getJSONArray("options"), left = new JSONArray();
            for (int j = 0; j < options.length(); j++) {
                Map<String, Integer> with = new HashMap<>(facets);
                with.put(name, options.getJSONObject(j).getInt("value"));
                for (Store.Post p : r.store.posts.values()) if (matches(p, with)) {
                    left.put(options.getJSONObject(j));
                    break;
                }
            }
            if (left.length() > 0) navigators.put(new JSONObject(group.toString()).put("options", left));
        }
        return new JSONObject().put("navigators", navigators)
                .put("posts", page(r.store, r.user(), ContentApi.ids(r.get("ids")), ContentApi.PAGE, p -> matches(p, facets)));
    }

    static boolean matches(Store.Post p, Map<String, Integer> facets) {
        for (Map.Entry<String, Integer> f : facets.entrySet()) {
            int v = f.getValue();
            boolean ok = f.getKey().equals("category") ? p.category == v : f.getKey().equals("type") ? p.type == v
                    : f.getKey().equals("days") && p.date.compareTo(daysAgo(v)) >= 0;
            if (!ok) return false;
        }
        return true;
    }

    /** The server time days ago, in Store.now()'s form. */
    static String daysAgo(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        return format.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }
}

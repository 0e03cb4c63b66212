package net.norderio.androidapps.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API stand-in: profiles (user/profile/nick, followers, following, posts, medals, block, report;
 * api.md §8) and the profile fields that user/edit/ saves. A user whom the profile's owner blocked
 * sees it as unavailable; its owner is offered to unblock it.
 */
final class ProfileApi {
    /** The labels of the profile attributes every user may fill in. */
    static final String[] ATTRIBUTES = {"Languages", "Favourite place"};
    /** What user/edit/ saves as it is, by the keys the app sends and reads. */
    static final String[] LINKS = {"profile_website", "profile_facebook", "profile_twitter", "profile_google_plus", "profile_instagram",
            "profile_snapchat", "profile_youtube"};

    static void register(Http api) {
        api.on("user/profile/nick", r -> {
            Object u = target(r, r.rest);
            return u instanceof Store.User ? new JSONObject().put("profile", profile(r, (Store.User) u)) : u;
        });
        for (String list : new String[] {"followers", "following"})
            api.on("user/" + list, r -> {
                Object u = target(r, r.get("nick"));
                if (!(u instanceof Store.User)) return u;
                List<Store.User> users = new ArrayList<>();
                for (Store.User x : r.store.users.values())
                    if (list.equals("followers") ? x.following.contains(((Store.User) u).id) : ((Store.User) u).following.contains(x.id)) users.add(x);
                JSONArray out = new JSONArray();
                for (Store.User x : page(users, r)) out.put(x.summary(r.user()));
                return new JSONObject().put(list, out).put("profile", ((Store.User) u).profile(r.user()));
            });
        api.on("user/posts", r -> {
            Object u = target(r, r.get("nick"));
            if (!(u instanceof Store.User)) return u;
            List<Store.Post> posts = new ArrayList<>();
            for (Store.Post p : r.store.posts.values()) if (p.user == u) posts.add(0, p);
            JSONArray out = new JSONArray();
            for (Store.Post p : page(posts, r)) out.put(p.json(r.user()));
            return new JSONObject().put("posts", out).put("profile", ((Store.User) u).profile(r.user()));
        });
        api.on("user/medals", r -> {
            Object u = target(r, r.get("nick"));
            return u instanceof Store.User ? new JSONObject().put("medals", new JSONArray(((Store.User) u).medals)).put("profile", ((Store.User) u).profile(r.user())) : u;
        });
        api.on("user/block", r -> {
            Store.User viewer = r.user(), u = byNick(r.store, r.get("nick"));
            if (viewer == null) return 401;
            if (u == null || u == viewer) return 404;
            boolean blocked = viewer.blocked.add(u.id) || !viewer.blocked.remove(u.id);
            if (blocked) {
                viewer.following.remove(u.id);
                u.following.remove(viewer.id);
            }
            return new JSONObject().put("new_blocked", blocked ? 1 : 0);
        });
        api.on("user/report", r -> {
            Store.User viewer = r.user(), u = byNick(r.store, r.get("nick"));
            if (viewer == null) return 401;
            if (u == null) return 404;
            if (r.num("reason", 0) < 1) return Http.fail("Choose a reason", null);
            r.store.reports.add(new JSONObject().put("user", viewer.id).put("nick", u.nick).put("reason", r.num("reason", 0)));
            return new JSONObject();
        });
    }

    /** The user of that nick as the viewer may see them: the user, HTTP 404, or the refusal of a block. */
    private static Object target(Http.Req r, String nick) throws Exception {
        Store.User viewer = r.user(), u = byNick(r.store, nick);
        if (u == null) return 404;
        if (viewer != null && u.blocked.contains(viewer.id)) return Http.blocked("This profile is not available", false);
        if (viewer != null && viewer.blocked.contains(u.id)) return Http.blocked("You blocked @" + u.nick + ". Unblock them?", true);
        return u;
    }

    static Store.User byNick(Store s, String nick) {
        for (Store.User u : s.users.values()) if (u.nick != null && u.nick.equals(nick)) return u;
        return null;
    }

    /** The page (1-based) of a list that the request asks for. */
    private static <T> List<T> page(List<T> all, Http.Req r) {
        int from = Math.max(0, (r.num("page", 1) - 1) * ContentApi.PAGE);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + ContentApi.PAGE));
    }

    /** The whole profile as the request's user sees it: UserProfile JSON with the links, attributes and the number of users the owner invited. */
    static JSONObject profile(Http.Req r, Store.User u) throws Exception {
        JSONObject o = u.profile(r.user());
        for (String key : LINKS) o.putOpt(key, u.about.get(key));
        for (String label : ATTRIBUTES) o.append("attributes", new JSONObject().put("label", label).put("value", u.about.getOrDefault(label, "")));
        return o.put("referals", invited(r.store, u));
    }

    /** How many users signed up with u's nick as their referrer. */
    static int invited(Store s, Store.User u) {
        int invited = 0;
        for (Store.User x : s.users.values()) if (u.nick != null && u.nick.equals(x.referrer)) invited++;
        return invited;
    }

    /**
     * Checks and saves the profile fields of a user/edit/ POST (the edit form); null when saved,
     * else the refusal naming the field: handles longer than the networks allow.
     */
    static JSONObject edit(Http.Req r, Store.User u) throws Exception {
        String[][] limits = {{"profile_facebook", "facebook", "50"}, {"profile_twitter", "twitter", "15"}, {"profile_instagram", "instagram", "30"},
                {"profile_snapchat", "snapchat", "15"}, {"profile_youtube", "youtube", "60"}, {"city", "city", "40"}};
        for (String[] limit : limits)
            if (r.get(limit[0]) != null && r.get(limit[0]).length() > Integer.parseInt(limit[2]))
                return Http.fail("At most " + limit[2] + " characters", limit[1]);
        for (String key : LINKS) if (r.get(key) != null) u.about.put(key, r.get(key));
        if (r.get("bio") != null) u.bio = r.get("bio");
        if (r.get("city") != null) u.city = r.get("city");
        JSONObject attributes = new JSONObject(r.params.getOrDefault("attributes", "{}"));
        for (int i = 0; i < ATTRIBUTES.length; i++) if (attributes.has(i + "")) u.about.put(ATTRIBUTES[i], attributes.getString(i + ""));
        return null;
    }
}

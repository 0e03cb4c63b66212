package net.norderio.androidapps.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API stand-in: points rules, ranking, rewards and draws (user/pointstable, ranking, rewards/*,
 * draws/*, api.md §10-§12) over the catalogue's rewards and draws. What a user redeems or stakes
 * on a draw is counted in its counts ("reward <id>", "draw <id>") and paid from its points.
 */
final class RewardsApi {

    static void register(Http api) {
        api.on("user/pointstable", r -> {
            Store.User u = r.user();
            return u == null ? 401 : new JSONObject().put("points", r.store.catalogue.get("points_table")).put("user_points", u.points);
        });
        api.on("ranking", r -> {
            List<Store.Post> posts = new ArrayList<>(r.store.posts.values());
            posts.sort((a, b) -> b.likers.size() - a.likers.size());
            JSONArray out = new JSONArray();
            for (Store.Post p : posts)
                if (out.length() < ContentApi.PAGE && !p.images.isEmpty())
                    out.put(new JSONObject().put("id", p.id).put("title", p.title == null ? "" : p.title).put("likes", p.likers.size()).put("image", p.images.get(0)));
            return new JSONObject().put("users", UserApi.ranking(r.store, r.user())).put("posts", out);
        });
        api.on("rewards/list", r -> {
            Store.User u = r.user();
            JSONArray rewards = r.store.catalogue.getJSONArray("rewards"), out = new JSONArray();
            for (int i = 0; i < rewards.length(); i++) out.put(reward(rewards.getJSONObject(i), u));
            return u == null ? new JSONObject().put("rewards", out) : new JSONObject().put("rewards", out).put("user_points", u.points).putOpt("user_mail", u.mail);
        });
        api.on("rewards/redeem", r -> {
            Store.User u = r.user();
            JSONObject reward = find(r.store.catalogue.getJSONArray("rewards"), r.num("reward_id", 0));
            if (u == null || reward == null) return u == null ? 401 : 404;
            reward = reward(reward, u);
            if (reward.getInt("available") == 0) return Http.fail("This reward is not available any more", null);
            if (u.points < reward.getInt("points")) return Http.fail("You need " + reward.getInt("points") + " points for this reward", null);
            spend(u, reward.getInt("points"), reward.getString("name"));
            u.counts.merge("reward " + reward.getInt("id"), 1, Integer::sum);
            if (reward.getInt("by_mail") == 1) return new JSONObject().put("msg", "We will send it to " + u.mail);
            return new JSONObject().put("msg", "Your code for " + reward.getString("name")).put("coupon", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        });
        api.on("draws/get", r -> {
            Store.User u = r.user();
            JSONArray draws = r.store.catalogue.getJSONArray("draws"), future = new JSONArray(), previous = new JSONArray();
            JSONObject out = new JSONObject().put("future", future).put("previous", previous);
            for (int i = 0; i < draws.length(); i++) {
                JSONObject d = new JSONObject(draws.getJSONObject(i).toString());
                if (u != null) d.put("user_participations", u.counts.getOrDefault("draw " + d.getInt("id"), 0));
                int when = open(d);
                if (when == 0) out.put("current", d);
                else (when < 0 ? future : previous).put(d);
            }
            return u == null ? out : out.put("user_points", u.points).putOpt("user_mail", u.mail);
        });
        api.on("draws/participate", r -> {
            Store.User u = r.user();
            JSONObject d = find(r.store.catalogue.getJSONArray("draws"), r.num("draw_id", 0));
            int stake = r.num("participations", 0);
            if (u == null) return 401;
            if (d == null || open(d) != 0) return Http.fail("This draw is not open", null);
            if (stake < 1 || stake > u.points) return Http.fail("You don't have so many points", null);
            spend(u, stake, d.getString("name"));
            u.counts.merge("draw " + d.getInt("id"), stake, Integer::sum);
            JSONObject out = new JSONObject();
            r.store.reward(out, u, "draw");
            return out;
        });
    }

    /** A catalogue reward as the user sees it: the times used, available while offered and under its limit. */
    static JSONObject reward(JSONObject reward, Store.User u) throws JSONException {
        int used = u == null ? 0 : u.counts.getOrDefault("reward " + reward.getInt("id"), 0), max = reward.getInt("max_times");
        return new JSONObject(reward.toString()).put("used_times", used).put("available", reward.getInt("available") == 1 && (max == 0 || used < max) ? 1 : 0);
    }

    /** Where a draw stands now: -1 to come, 0 open, 1 over. */
    static int open(JSONObject draw) throws JSONException {
        String now = Store.now();
        return now.compareTo(draw.getString("date_from")) < 0 ? -1 : now.compareTo(draw.getString("date_to")) > 0 ? 1 : 0;
    }

    static JSONObject find(JSONArray list, int id) throws JSONException {
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getInt("id") == id) return list.getJSONObject(i);
        return null;
    }

    /** Takes points from the user, as an entry of its points log. */
    static void spend(Store.User u, int points, String name) throws JSONException {
        u.points -= points;
        u.log.add(new JSONObject().put("action", "spend").put("date", Store.now()).put("points", -points).put("current_points", u.points)
                .put("name", name).put("image", Store.FILES + "reward_logo.png"));
    }
}

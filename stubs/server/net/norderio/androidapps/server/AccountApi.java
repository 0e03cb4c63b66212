/*
 * Registers the account routes on Http. Each handler reads request fields through r.get or r.num,
 * changes the shared Store's users, devices and posts, and returns a JSONObject, a status number
 * such as 401, or what Http.fail gives. A session is bound by setting the device's userId, so
 * log-out and cancelaccount clear it there.
 */
package net.norderio.androidapps.server;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * API stand-in: log-in, sign-up and log-out (login/*), the account (user/change*, cancelaccount),
 * the profile wizard (user/edit, user/updateimage, /legacy/welcome, /chat/saywelcome), push settings
 * and the points log (api.md §3, §9, §10, §15).
 */
final class AccountApi {

    static void register(Http api) {
        api.on("login/authorize", r -> {
            Store.User u = find(r.store, r.get("email"));
            if (u == null) return Http.fail("There is no account with that nick", "nick");
            if (!String.valueOf(r.get("password")).equals(u.password)) return Http.fail("The password is not correct", "password");
            return session(r, u);
        });
        api.on("login/social", r -> {
            String id = r.get("google_id") != null ? "google:" + r.get("google_id") : "facebook:" + r.get("fb_id"), mail = r.get("email");
            Store.User u = null;
            for (Store.User each : r.store.users.values()) if (id.equals(each.social)) u = each;
            if (u == null && mail != null && !mail.isEmpty()) u = find(r.store, mail);
            if (u == null) u = newUser(r.store, mail, null);
            u.social = id;
            return session(r, u);
        });
        api.on("login/signup", r -> {
            String mail = r.get("email");
            if (mail != null && !mail.isEmpty() && find(r.store, mail) != null) return Http.fail("That e-mail already has an account", "mail");
            return session(r, newUser(r.store, mail, r.get("password")));
        });
        api.on("login/logout", r -> {
            Store.Device d = r.store.device(r.get("device_id"));
            if (d == null) return 400;
            d.userId = null;
            return new JSONObject();
        });
        api.on("user/changenick", r -> change(r, "nick"));
        api.on("user/changemail", r -> change(r, "mail"));
        api.on("user/changepassword", r -> change(r, "password"));
        api.on("user/cancelaccount", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            r.store.users.remove(u.id);
            r.store.posts.values().removeIf(p -> p.user == u);
            for (Store.Post p : r.store.posts.values()) p.likers.remove(u.id);
            for (Store.User x : r.store.users.values()) x.following.remove(u.id);
            for (Store.Device d : r.store.devices.values()) if (Integer.valueOf(u.id).equals(d.userId)) d.userId = null;
            return new JSONObject().put("date", Store.now());
        });
        api.on("user/edit", AccountApi::edit);
        api.on("user/updateimage", r -> {
            Store.User u = r.user();
            byte[] picture = r.files.get("picture_0");
            if (u == null || picture == null) return 400;
            u.image = Store.FILES + r.store.saveFile(picture, "jpg");
            return new JSONObject().put("url", u.image);
        });
        api.on("chat/saywelcome", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            JSONObject out = new JSONObject();
            if (!u.complete) r.store.reward(out, u, "welcome");
            u.complete = true;
            return out;
        });
        api.on("legacy/welcome", r -> {
            Store.User u = r.user();
            return u == null ? 401 : new JSONObject().put("txt", "<h1>Welcome, " + u.nick + "!</h1><p>Your profile is ready.</p>");
        });
        api.on("user/managenotifications", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            JSONObject kinds = r.store.catalogue.getJSONObject("push_settings"), out = new JSONObject();
            for (Iterator<String> it = kinds.keys(); it.hasNext(); ) {
                String kind = it.next();
                // A kind the request omits keeps its setting, "1" unmutes it and any other value
                // mutes it. Each kind is reported active 1 unless it is muted.
                if (r.get(kind) != null && r.get(kind).equals("1")) u.mutedPushes.remove(kind);
                else if (r.get(kind) != null) u.mutedPushes.add(kind);
                out.put(kind, new JSONObject().put("label", kinds.get(kind)).put("active", u.mutedPushes.contains(kind) ? 0 : 1));
            }
            return new JSONObject().put("notifications", out);
        });
        api.on("user/pointslog", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            JSONArray log = new JSONArray();
            // Walks the stored log from its end, so the reply lists it in reverse of the order it
            // was kept.
            for (int i = u.log.size() - 1; i >= 0; i--) log.put(u.log.get(i));
            return new JSONObject().put("user_points", u.points).put("user_log", log);
        });
    }

    /** The user with that nick or e-mail. */
    static Store.User find(Store s, String nickOrMail) {
        for (Store.User u : s.users.values()) if (nickOrMail != null && (nickOrMail.equals(u.nick) || nickOrMail.equalsIgnoreCase(u.mail))) return u;
        return null;
    }

    /** A new account, without a nick until the wizard gives it one. */
    private static Store.User newUser(Store s, String mail, String password) {
        Store.User u = s.addUser(null, mail == null || mail.isEmpty() ? null : mail, password);
        u.complete = false;
        return u;
    }

    /** A log-in or sign-up reply: the profile with its token and the session flags; the device is now the user's. */
    private static JSONObject session(Http.Req r, Store.User u) throws Exception {
        Store.Device d = r.store.device(r.get("device_id"));
        if (d != null) d.userId = u.id;
        return new JSONObject().put("profile", u.profile(u)).putOpt("banned", u.banned)
                .put("nick_email_required", u.nick == null || u.mail == null ? 1 : 0).put("profile_incomplete", u.complete ? 0 : 1);
    }

    /** user/changenick, changemail, changepassword: a nick or e-mail another account has is refused. */
    private static Object change(Http.Req r, String field) throws Exception {
        Store.User u = r.user(), other = find(r.store, r.get(field));
        String value = r.get(field);
        if (u == null) return 401;
        if (value == null || value.isEmpty()) return Http.fail("This field is required", field);
        if (!field.equals("password") && other != null && other != u) return Http.fail("That " + field + " is taken", field);
        if (field.equals("nick")) u.nick = value;
        else if (field.equals("mail")) u.mail = value;
        else u.password = value;
        return new JSONObject();
    }

    /**
     * user/edit/: GET gives the profile, the three experience levels and the topics (the catalogue's
     * categories) with the user's own; POST saves nick, mail and referrer (wizard), experience and topics,
     * and the edit form's fields (ProfileApi.edit).
     */
    private static Object edit(Http.Req r) throws Exception {
        Store s = r.store;
        Store.User u = r.user();
        if (u == null) return 404;
        if (r.method.equals("GET")) {
            JSONObject out = new JSONObject().put("profile", ProfileApi.profile(r, u)).put("experiences", s.catalogue.get("experiences"));
            JSONArray categories = s.catalogue.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++)
                out.append("topics", new JSONObject().put("topic", categories.getJSONObject(i).get("id") + "").put("name", categories.getJSONObject(i).get("name")));
            return out.put("selected_topics", new JSONArray(u.topics.isEmpty() ? new String[0] : u.topics.split(",")));
        }
        String nick = r.get("nick"), mail = r.get("mail"), referrer = r.get("referrer");
        Store.User named = find(s, nick), inviter = find(s, referrer);
        if (nick != null && (nick.isEmpty() || named != null && named != u)) return Http.fail(nick.isEmpty() ? "This field is required" : "That nick is taken", "nick");
        if (mail != null && !mail.isEmpty() && find(s, mail) != null && find(s, mail) != u) return Http.fail("That e-mail already has an account", "mail");
        if (referrer != null && !referrer.isEmpty() && (inviter == null || inviter == u)) return Http.fail("Nobody has that nick", "referrer");
        JSONObject refused = ProfileApi.edit(r, u);
        if (refused != null) return refused;
        if (nick != null) u.nick = nick;
        if (mail != null && !mail.isEmpty()) u.mail = mail;
        if (referrer != null && !referrer.isEmpty()) u.referrer = inviter.nick;
        if (r.num("experience", -1) > 0) u.experience = r.num("experience", -1);
        if (r.get("topics") != null) u.topics = r.get("topics");
        return new JSONObject();
    }
}

package net.norderio.androidapps.server;

import com.corundumstudio.socketio.SocketIOServer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat stand-in: the chat HTTP API (chat/*, api.md §13b), the socket.io events (§13c) and the chat
 * calls of the API host (§13a). A socket that logs in with a user's token joins the room
 * "user<id>", where that user's events go: a message sent goes to every member as "new message",
 * and to the others as "new chat" with their conversation row.
 */
final class ChatApi {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    static void register(Http api, Http chat, SocketIOServer socket, Store store) {
        chat.on("chat/get_all_chats", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            boolean pending = "1".equals(r.get("pending_notify"));
            JSONObject out = new JSONObject();
            for (Store.Chat c : r.store.chats.values())
                if (c.members.contains(u.id) && (!pending || c.unread.getOrDefault(u.id, 0) > 0)) out.put(c.id, c.json(u));
            return out;
        });
        chat.on("chat/get_chat_users", r -> {
            Store.User u = r.user(), other = r.store.users.get(r.num("user_id", 0));
            if (u == null) return 401;
            Store.Chat c = chat(r, u);
            if (c == null && other != null && other != u) {
                for (Store.Chat k : r.store.chats.values())
                    if (k.name == null && k.members.size() == 2 && k.members.contains(u.id) && k.members.contains(other.id)) c = k;
                if (c == null) c = r.store.addChat(null, u, other);
            }
            if (c == null) return 404;
            JSONObject members = new JSONObject();
            for (int m : c.members) members.put(m + "", 1);
            return new JSONObject().put(c.id, members);
        });
        chat.on("chat/get_messages", r -> {
            Store.Chat c = chat(r, r.user());
            if (c == null) return 404;
            c.unread.remove(r.user().id);
            return new JSONObject().put("msgs", new JSONArray(c.messages));
        });
        chat.on("chat/opened_message", r -> {
            Store.Chat c = chat(r, r.user());
            if (c == null) return 404;
            c.unread.remove(r.user().id);
            return new JSONObject();
        });
        chat.on("chat/delete_chat", r -> {
            Store.Chat c = chat(r, r.user());
            if (c == null) return 404;
            r.store.chats.remove(c.id);
            return new JSONObject();
        });
        chat.on("chat/new_message", r -> {
            Store.User u = r.user();
            Store.Chat c = chat(r, u);
            if (c == null || r.get("msg") == null) return 404;
            for (int m : c.members) if (r.store.users.get(m).blocked.contains(u.id)) return Http.fail("Blocked", null);
            JSONObject msg = new JSONObject().put("id", c.id).put("by", u.id).put("msg", r.get("msg")).put("timestamp", System.currentTimeMillis());
            c.messages.add(msg);
            for (int m : c.members) {
                socket.getRoomOperations("user" + m).sendEvent("new message", map(msg));
                if (m == u.id) continue;
                c.unread.merge(m, 1, Integer::sum);
                socket.getRoomOperations("user" + m).sendEvent("new chat", map(c.json(r.store.users.get(m)).put("id", c.id)));
            }
            return new JSONObject();
        });
        socket.addEventListener("login", String.class, (client, token, ack) -> {
            Store.User u = store.byToken(token);
            if (u == null) return;
            u.seen = System.currentTimeMillis();
            client.joinRoom("user" + u.id);
        });

        api.on("chat/info", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            JSONArray out = new JSONArray();
            for (String id : ContentApi.ids(r.get("ids"))) {
                Store.User o = r.store.users.get(id.matches("\\d+") ? Integer.parseInt(id) : 0);
                if (o == null) continue;
                int blocked = u.blocked.contains(o.id) ? 1 : 0;
                out.put(o.summary(u).put("blocked", blocked).put("can_unblock", blocked).putOpt("msg", blocked == 1 ? "You blocked @" + o.nick + ". Unblock?" : null)
                        .put("blocked_chat", o.blocked.contains(u.id) ? 1 : 0)
                        .putOpt("days_since_last_connection", o.seen == 0 ? null : (System.currentTimeMillis() - o.seen) / DAY));
            }
            return new JSONObject().put("users", out);
        });
        api.on("chat/upload", r -> {
            if (r.user() == null) return 401;
            byte[] picture = r.files.get("picture_0");
            return picture == null ? Http.fail("No picture", null) : r.store.image(r.store.saveFile(picture, "jpg"));
        });
        // status 0 tells the app's chat job to stop: its session is gone
        api.on("chat/ping", r -> {
            Store.User u = r.user();
            if (u == null) return new JSONObject().put("status", 0);
            u.seen = System.currentTimeMillis();
            return new JSONObject().put("status", 1);
        });
        api.on("user/getreferals", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            return new JSONObject().put("referals_count", ProfileApi.invited(r.store, u));
        });
    }

    /** The chat of the request's chat_id, if the user is one of its members. */
    private static Store.Chat chat(Http.Req r, Store.User u) {
        Store.Chat c = r.store.chats.get(r.get("chat_id"));
        return u != null && c != null && c.members.contains(u.id) ? c : null;
    }

    /** A flat JSON object as the socket.io server sends it, a map. */
    private static Map<String, Object> map(JSONObject o) {
        Map<String, Object> m = new HashMap<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            m.put(k, o.opt(k));
        }
        return m;
    }
}

package net.norderio.androidapps.server;

import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONObject;

/**
 * Chat stand-in: the chat HTTP API (chat/*, api.md §13b) and the socket.io events (§13c). A socket
 * that logs in with a user's token joins the room "user<id>", where that user's events go.
 */
final class ChatApi {

    static void register(Http chat, SocketIOServer socket, Store store) {
        chat.on("chat/get_all_chats", r -> {
            Store.User u = r.user();
            if (u == null) return 401;
            boolean pending = "1".equals(r.get("pending_notify"));
            JSONObject out = new JSONObject();
            for (Store.Chat c : r.store.chats.values())
                if (c.members.contains(u.id) && (!pending || c.unread.getOrDefault(u.id, 0) > 0)) out.put(c.id, c.json(u));
            return out;
        });
        socket.addEventListener("login", String.class, (client, token, ack) -> {
            Store.User u = store.byToken(token);
            if (u != null) client.joinRoom("user" + u.id);
        });
    }
}

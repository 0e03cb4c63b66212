/*
 * Holds one shared Socket.IO connection in a static field, which connect builds lazily. Its
 * "connect" listener sends a "login" event with the stored token on each connection while a user
 * is logged in. subscribe and unsubscribe add and remove event listeners on that socket.
 * disconnect drops the socket, so the next connect builds a new one, and subscribe only has an
 * effect after connect and login.
 */
package net.norderio.androidapps.data;

import io.socket.client.Socket;

import java.net.URI;

import net.norderio.androidapps.AppApplication;
import net.norderio.androidapps.R;

import org.json.JSONObject;

public class ChatClient {

    private static Socket socket;

    public interface MessageCallback {
        void onMessage(JSONObject event);
    }

    public static void connect() {

        if (socket == null) {

            io.socket.client.IO.Options opts = new io.socket.client.IO.Options();
            // forceNew makes IO.socket build a new connection manager instead of reusing a cached
            // one for the same URL, and reconnection lets the library reconnect after a drop,
            // which fires the connect listener again.
            opts.forceNew = true;
            opts.reconnection = true;

            socket = io.socket.client.IO.socket(
                    URI.create("https://chat.example" + ":" + AppApplication.getContext().getResources().getInteger(R.integer.chat_port)));



            // whenever the client gets connected to the server it sends a login message to identify
            // it as the currently logged in user
            socket.on("connect", new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... os) {
                    if (socket != null && UserDataSource.isLoggedIn()) {
                        socket.emit("login", UserDataSource.getToken());
                    }
                }
            });
        }

        if (!socket.connected()) {
            socket.connect();
        }
    }

    public static void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
        // A socket built by the next connect carries none of the listeners added by subscribe, so
        // callers must subscribe again.
        socket = null;
    }

    public static void subscribe(String action, final MessageCallback callback) {
        if (socket != null && UserDataSource.isLoggedIn()) {
            socket.on(action, new io.socket.emitter.Emitter.Listener() {
                @Override
                public void call(Object... os) {
                    callback.onMessage((JSONObject) os[0]);
                }
            });
        }
    }

    /**
     * Removes every listener of the event that subscribe added; does nothing when there is no
     * socket.
     */
    public static void unsubscribe(String event) {

        if(socket!=null){
            socket.off(event);
        }
    }
}

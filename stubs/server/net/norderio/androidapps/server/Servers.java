package net.norderio.androidapps.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslHandler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.conscrypt.OpenSSLProvider;

/**
 * Stand-ins for the app's three servers, which can't be had here (DESIGN.md, "The servers"):
 * - the API, https://api.example:443 (ApiParser and the image tasks): an Http with the routes of
 *   the *Api classes, which also serves back the files it hands out under /files/;
 * - the chat HTTP API, https://chat.api.example:3000 (ChatApiParser): an Http with ChatApi's routes;
 * - the chat socket.io server, https://chat.example:3000 (ChatClient): netty-socketio with ChatApi's
 *   events.
 * Each binds the loopback address that stubs/hosts gives its name, with TLS from the build's key
 * (the javax.net.ssl.trustStore file), and all three share one Store.
 */
public final class Servers {
    /** R.integer.chat_port */
    public static final int CHAT_PORT = 3000;
    private static final String STOP = "net.norderio.androidapps.server.stop";
    private static Store store;
    private static Http api, chat;
    private static SocketIOServer socket;

    /**
     * Starts the three stand-ins once and returns their store. Stand-ins that another Robolectric
     * sandbox (another class loader of these classes) started are stopped first.
     */
    public static synchronized Store start() {
        if (store != null) return store;
        Object other = System.getProperties().get(STOP);
        if (other instanceof Runnable) ((Runnable) other).run();
        try {
            String keys = System.getProperty("javax.net.ssl.trustStore");
            String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                keyStore.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keyStore, password.toCharArray());
            // Conscrypt's TLS: Robolectric puts Conscrypt first among the providers, and the JDK's TLS then fails
            SSLContext tls = SSLContext.getInstance("TLS", new OpenSSLProvider());
            tls.init(kmf.getKeyManagers(), null, null);
            Store s = new Store();
            api = new Http("api.example", 443, tls, s);
            chat = new Http("chat.api.example", CHAT_PORT, tls, s);
            Configuration cfg = new Configuration();
            cfg.setHostname(InetAddress.getByName("chat.example").getHostAddress());
            cfg.setPort(CHAT_PORT);
            cfg.getSocketConfig().setReuseAddress(true);
            socket = new SocketIOServer(cfg);
            socket.setPipelineFactory(new SocketIOChannelInitializer() {
                @Override
                protected void addSslHandler(ChannelPipeline pipeline) {
                    SSLEngine engine = tls.createSSLEngine();
                    engine.setUseClientMode(false);
                    pipeline.addLast(SSL_HANDLER, new SslHandler(engine));
                }
            });
            api.on("files", r -> {
                byte[] file = s.file(r.rest);
                return file == null ? 404 : file;
            });
            InitApi.register(api);
            RegisterApi.register(api);
            ContentApi.register(api);
            UserApi.register(api);
            ProfileApi.register(api);
            PublishApi.register(api);
            ActionsApi.register(api);
            SearchApi.register(api);
            AccountApi.register(api);
            BrowseApi.register(api);
            RewardsApi.register(api);
            SavedApi.register(api);
            InfoApi.register(api);
            ChatApi.register(api, chat, socket, s);
            socket.start();
            store = s;
        } catch (Exception e) {
            throw new IllegalStateException("server stand-ins did not start", e);
        }
        System.getProperties().put(STOP, (Runnable) Servers::stop);
        return store;
    }

    private static synchronized void stop() {
        api.stop();
        chat.stop();
        socket.stop();
        store = null;
    }
}

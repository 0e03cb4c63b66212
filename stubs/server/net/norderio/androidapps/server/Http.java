package net.norderio.androidapps.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Core of the HTTPS stand-ins for the app's API server and its chat HTTP API: a JDK HttpsServer on
 * the address its host name resolves to, reading requests by the transport rules of api.md §0 and
 * handing them to the routes the API classes register. A route returns a JSONObject or JSONArray
 * (HTTP 200), an Integer (that HTTP code, no body) or a byte[] (a file).
 */
final class Http {

    interface Route {
        Object handle(Req r) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpsServer server;
    private final Store store;

    Http(String host, int port, SSLContext tls, Store store) throws IOException {
        this.store = store;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub " + host);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Paths are given without leading or trailing slashes; a route also takes the paths below it. */
    void on(String path, Route route) {
        routes.put(path, route);
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req(store, ex.getRequestMethod(), ex.getRequestURI().getPath().replaceAll("^/+|/+$", ""));
            r.query(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                r.multipart(body, type.replaceAll("(?i)^.*boundary=\"?([^\";]*).*$", "$1"));
            } else if (body.length > 0) {
                // a form body is encoded as a query string is
                r.query(new String(body, StandardCharsets.UTF_8));
            }
            String p = r.path;
            Route route;
            while ((route = routes.get(p)) == null && p.contains("/")) p = p.substring(0, p.lastIndexOf('/'));
            r.rest = route == null ? "" : r.path.substring(p.length()).replaceFirst("^/", "");
            synchronized (store) {
                out = route == null ? 404 : store.down.contains(p) ? 500 : route.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = 500;
        }
        if (out instanceof Integer) {
            ex.sendResponseHeaders((Integer) out, -1);
        } else {
            byte[] b = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            ex.getResponseHeaders().set("Content-Type", !(out instanceof byte[]) ? "application/json; charset=utf-8"
                    : path.endsWith(".png") || path.contains("templating") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                    : path.endsWith(".pdf") ? "application/pdf" : "image/jpeg");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        }
        ex.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) all.write(buffer, 0, n);
        return all.toByteArray();
    }

    /** One request: its path without slashes, what follows its route's path, its params and files. */
    static final class Req {
        final Store store;
        final String method, path;
        String rest;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(Store store, String method, String path) {
            this.store = store;
            this.method = method;
            this.path = path;
        }

        String get(String key) {
            return params.get(key);
        }

        int num(String key, int otherwise) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The user whose token came with the request, or null. */
        Store.User user() {
            return store.byToken(params.get("token"));
        }

        void query(String query) throws IOException {
            if (query == null) return;
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        void multipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String mark = "--" + boundary;
            Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*\")?");
            for (int at = text.indexOf(mark); at >= 0 && !text.startsWith("--", at + mark.length()); ) {
                int head = text.indexOf("\r\n\r\n", at), next = head < 0 ? -1 : text.indexOf("\r\n" + mark, head);
                Matcher m = name.matcher(next < 0 ? "" : text.substring(at, head));
                if (!m.find()) break;
                byte[] value = text.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                if (m.group(2) != null) files.put(m.group(1), value);
                else params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
                at = next + 2;
            }
        }
    }

    /** A failure the app reads: HTTP 200 with status 0, its message and the field it is about. */
    static JSONObject fail(String msg, String field) throws Exception {
        return new JSONObject().put("status", 0).put("msg", msg).putOpt("field", field);
    }

    /** A refusal by a block: HTTP 200 with blocked 1, its message and whether it can be lifted. */
    static JSONObject blocked(String msg, boolean canUnblock) throws Exception {
        return new JSONObject().put("blocked", 1).put("msg", msg).put("can_unblock", canUnblock ? 1 : 0);
    }
}

/*
 * Server stand-in for the app's backend (replaces the real PHP server behind /app/*.php, which can't be had):
 * serves every call of shared/api.md on 127.0.0.1:80 (http) and :443 (https) for any host, plus the uploaded
 * pictures, voice notes and the app's web pages, from in-memory state seeded from stubs/server/seed.json.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** One API call: returns the envelope's data, or throws Req.Fail. */
    interface Handler {
        JsonElement handle(Req q);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static State state;

    private StubServer() {
    }

    /** Starts the stand-in once (later calls do nothing): http on 127.0.0.1:80, https on 127.0.0.1:443. */
    public static synchronized void start() {
        if (state != null) return;
        try {
            State st = State.load(State.seedPath());
            Accounts.register(ROUTES);
            Market.register(ROUTES);
            Posts.register(ROUTES);
            Orders.register(ROUTES);
            // bound from a daemon thread: the servers' dispatcher threads inherit its daemon status
            Exception[] err = new Exception[1];
            Thread t = new Thread(() -> {
                try {
                    bind(st);
                } catch (Exception e) {
                    err[0] = e;
                }
            }, "stub-server-start");
            t.setDaemon(true);
            t.start();
            t.join();
            if (err[0] != null) throw err[0];
            state = st;
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start: " + e, e);
        }
    }

    /** The in-memory state (null before start()). */
    public static State state() {
        return state;
    }

    private static void bind(State st) throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "stub-server");
            th.setDaemon(true);
            return th;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), 80), 50);
        http.createContext("/", ex -> serve(st, ex));
        http.setExecutor(pool);
        http.start();
        String ks = System.getProperty("stubs.keystore");
        if (ks == null) {
            System.out.println("[server] no -Dstubs.keystore: https not served");
            return;
        }
        char[] pass = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now, while the JDK's own providers answer first: under Robolectric, Conscrypt
        // is put in front later and can't build the JDK's binary-field curves.
        ssl.createSSLEngine();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> serve(st, ex));
        https.setExecutor(pool);
        https.start();
    }

    private static void serve(State st, HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/app/")) api(st, ex, path.substring(5), body);
            else file(st, ex, path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void api(State st, HttpExchange ex, String name, byte[] body) throws IOException {
        Req q = new Req(st);
        q.parseQuery(ex.getRequestURI().getRawQuery());
        q.parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body);
        Handler h = ROUTES.get(name);
        JsonObject env;
        if (h == null) {
            env = J.o("result", 0, "error", "no such call: " + name);
        } else {
            try {
                JsonElement data;
                synchronized (st) {
                    data = h.handle(q);
                }
                env = J.o("result", 1, "error", "", "data", data);
            } catch (Req.Fail f) {
                env = J.o("result", f.code, "error", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                env = J.o("result", 0, "error", "服务器错误: " + e);
            }
        }
        send(ex, h == null ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded pictures (/uploads/PID.EXT), voice notes (/voice/ID.EXT) and web pages (/file/apphtml/NAME.html). */
    private static void file(State st, HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        String type = "application/octet-stream";
        String base = path.substring(path.lastIndexOf('/') + 1);
        String stem = base.contains(".") ? base.substring(0, base.indexOf('.')) : base;
        synchronized (st) {
            if (path.startsWith("/uploads/") && stem.matches("\\d+")) {
                State.Img img = st.images.get(Integer.parseInt(stem));
                if (img != null) {
                    data = img.data;
                    type = "image/" + (img.ext.equals("jpg") ? "jpeg" : img.ext);
                }
            } else if (path.startsWith("/voice/")) {
                for (State.Voice v : st.voices.values()) if (v.path.equals(path)) data = v.data;
                type = "audio/amr";
            } else if (path.startsWith("/file/apphtml/") && st.seed.getAsJsonObject("pages").has(stem)) {
                JsonObject page = st.seed.getAsJsonObject("pages").getAsJsonObject(stem);
                data = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + J.s(page, "title")
                        + "</title></head><body><h1>" + J.s(page, "title") + "</h1><p>" + J.s(page, "body")
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
        }
        if (data == null) send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) ex.getResponseBody().write(data);
    }
}

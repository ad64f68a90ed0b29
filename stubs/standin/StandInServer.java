/*
 * Stand-in server (not product code): one small in-process server on loopback that answers the
 * game API and the platform API from the state in Store. Plain HTTP and HTTPS (a
 * self-signed key store for 127.0.0.1/localhost beside this file) on fixed ports that the app's
 * settings name. Tests and the start call StandInServer.start().
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final int HTTP_PORT = Integer.getInteger("standin.http.port", 18080);
    public static final int HTTPS_PORT = Integer.getInteger("standin.https.port", 18443);
    public static final int WS_PORT = Integer.getInteger("standin.ws.port", 18090);
    public static final String HTTP = "http://127.0.0.1:" + HTTP_PORT;
    public static final String HTTPS = "https://127.0.0.1:" + HTTPS_PORT;

    private static StandInServer instance;

    /** the state; reset() starts it again from the seed */
    public volatile Store store;
    /** path (or path prefix ending in "/") -> handler; the longest match wins */
    private final Map<String, Handler> routes = new TreeMap<>();

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        /** header names in lower case */
        public final Map<String, String> headers;
        public final String body;
        public final byte[] raw;

        public Request(String method, String path, String rawQuery, Map<String, String> headers, String body) {
            this(method, path, rawQuery, headers, body.getBytes(StandardCharsets.UTF_8));
        }

        public Request(String method, String path, String rawQuery, Map<String, String> headers, byte[] raw) {
            this.method = method;
            this.path = path.replaceAll("/+", "/");
            this.query = parseForm(rawQuery);
            this.headers = headers;
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public JsonObject json() {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** the part of the path after the given prefix */
        public String rest(String prefix) {
            return path.substring(prefix.length());
        }
    }

    public static final class Reply {
        public final int status;
        public final byte[] data;
        public final String contentType;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String body, String contentType) {
            this(status, body.getBytes(StandardCharsets.UTF_8), contentType);
        }

        public Reply(int status, byte[] data, String contentType) {
            this.status = status;
            this.data = data;
            this.contentType = contentType;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        public static Reply json(int status, JsonElement body) {
            return new Reply(status, body.toString(), "application/json; charset=utf-8");
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            instance = new StandInServer(seeded());
        }
        return instance;
    }

    private static Store seeded() throws IOException {
        return new Store(Paths.get(System.getProperty("standin.seed", "stubs/standin/seed.json")));
    }

    /** Forgets every request and starts again from the seed. */
    public void reset() throws IOException {
        store = seeded();
    }

    private StandInServer(Store store) throws Exception {
        this.store = store;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        SSLContext tls = tls();
        serve(HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0));
        serve(https(new InetSocketAddress(loopback, HTTPS_PORT), tls));
        // the names the app reaches by fixed host name (see hosts) come to the standard TLS port
        try {
            serve(https(new InetSocketAddress(loopback, 443), tls));
        } catch (IOException e) {
            System.err.println("stand-in server: port 443 is not free: " + e);
        }
        new LightHouse(this).start();
        new GameApi(this);
        new FeatureApi(this, new PlatformApi(this));
    }

    private static HttpsServer https(InetSocketAddress address, SSLContext tls) throws IOException {
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static SSLContext tls() throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin/standin.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Answers a request as the server would, also for the requests inside a merge call. */
    public Reply call(Request request) {
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> r : routes.entrySet()) {
            String p = r.getKey();
            boolean match = p.endsWith("/") ? request.path.startsWith(p) : request.path.equals(p);
            if (match && p.length() > bestLength) {
                best = r.getValue();
                bestLength = p.length();
            }
        }
        if (best == null) {
            return new Reply(404, "no such path: " + request.path, "text/plain");
        }
        try {
            return best.handle(request);
        } catch (Exception e) {
            return new Reply(500, String.valueOf(e), "text/plain");
        }
    }

    private void exchange(HttpExchange x) throws IOException {
        Map<String, String> headers = new TreeMap<>();
        x.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Reply reply = call(new Request(x.getRequestMethod(), x.getRequestURI().getRawPath(),
                x.getRequestURI().getRawQuery(), headers, x.getRequestBody().readAllBytes()));
        byte[] out = reply.data;
        x.getResponseHeaders().add("Content-Type", reply.contentType);
        reply.headers.forEach(x.getResponseHeaders()::add);
        x.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    public static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.replaceFirst("^\\?", "").split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return out;
    }
}

/*
 * Stand-in for the event's backend API and file hosts, written from the app's callers
 * (com.valmerel.ksola2019b.Imp_API and the https file and image URLs of the screens).
 * Every answer is computed from a seed JSON file and from what the app sent; state is kept in memory.
 * http: 127.0.0.1:8002, https: 127.0.0.1:443 (keystore: system property standin.keystore,
 * default target/tls/server.p12, password changeit). The app's host names reach it through
 * -Djdk.net.hosts.file=stubs/hosts.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    private static final Gson GSON = new Gson();
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final JsonObject seed;
    private final Path files;
    /** The devices posted to /api/device, each as its form fields. */
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());
    /** The calls that came over https, each as its method and path. */
    public final Set<String> overHttps = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<String, Set<String>> visits = new HashMap<>();   // userInfo -> visited promotion ids
    private final Map<String, Set<String>> received = new HashMap<>(); // userInfo -> promotion ids rewarded
    private final Map<String, Integer> stock = new HashMap<>();        // promotionId -> rewards left
    private final Map<String, JsonObject> appTours = new HashMap<>();  // eventId + userInfo -> registration
    private HttpServer http;
    private HttpsServer https;

    public ApiServer(Path seedFile) {
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read seed " + seedFile, e);
        }
        Path dir = seedFile.toAbsolutePath().getParent();
        files = dir.resolve(seed.has("files") ? seed.get("files").getAsString() : "files").normalize();
        for (JsonElement p : array("promotions")) {
            JsonObject o = p.getAsJsonObject();
            stock.put(o.get("promotionId").getAsString(), o.has("stock") ? o.get("stock").getAsInt() : 0);
        }
    }

    public ApiServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8002), 0);
            http.createContext("/", this::handle);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keystore", "target/tls/server.p12")))) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            http.start();
            https.start();
            return this;
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in cannot start", e);
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    public static void main(String[] args) {
        Path seedFile = Paths.get(args.length > 0 ? args[0] : "stubs/seed.json");
        ApiServer server = new ApiServer(seedFile).start();
        System.out.println("API stand-in on http://127.0.0.1:8002 and https://127.0.0.1:443, seed " + seedFile
                + ", files " + server.files);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex instanceof HttpsExchange) overHttps.add(ex.getRequestMethod() + " " + path);
            Map<String, String> in = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                in.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/api/")) {
                api(ex, ex.getRequestMethod(), path.substring(5).split("/"), in);
            } else if ("GET".equals(ex.getRequestMethod())) {
                file(ex, path);
            } else {
                error(ex, 405, "method not allowed");
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String[] s, Map<String, String> in) throws IOException {
        String user = in.get("userInfo");
        boolean get = "GET".equals(method);
        if (get && s.length == 2 && s[0].equals("event")) {
            JsonObject event = find("events", "eventId", s[1]);
            if (event == null) error(ex, 404, "unknown event " + s[1]);
            else send(ex, 200, event);
        } else if (get && s.length == 4 && s[0].equals("event") && s[2].equals("session")) {
            JsonObject session = session(s[3]);
            if (session == null) error(ex, 404, "unknown session " + s[3]);
            else send(ex, 200, session);
        } else if (get && s.length == 5 && s[0].equals("event") && s[2].equals("member") && s[4].equals("session")) {
            JsonArray list = new JsonArray();
            JsonObject members = seed.getAsJsonObject("members");
            if (members != null && members.has(s[3])) {
                for (JsonElement id : members.getAsJsonArray(s[3])) {
                    JsonObject session = session(id.getAsString());
                    if (session != null) list.add(session);
                }
            }
            send(ex, 200, list);
        } else if (!get && s.length == 1 && s[0].equals("device")) {
            devices.add(in);
            JsonObject app = seed.getAsJsonObject("app");
            JsonObject out = new JsonObject();
            for (String k : new String[]{"event", "os", "token", "device", "bundle", "version"}) out.addProperty(k, in.get(k));
            JsonObject apps = new JsonObject();
            for (String k : new String[]{"version", "url", "bundle"}) apps.add(k, app.get(k));
            out.add("apps", apps);
            send(ex, 200, out);
        } else if (get && s.length == 3 && s[0].equals("event") && s[2].equals("promotion")) {
            JsonArray list = new JsonArray();
            for (JsonElement p : array("promotions")) {
                if (s[1].equals(p.getAsJsonObject().get("eventId").getAsString())) list.add(promotion(p.getAsJsonObject(), user));
            }
            send(ex, 200, list);
        } else if (!get && s.length == 3 && s[0].equals("promotion") && s[1].equals("visit") && s[2].equals("clear")) {
            JsonArray cleared = new JsonArray();
            Set<String> gone = visits.remove(user);
            if (gone != null) gone.forEach(cleared::add);
            JsonObject out = new JsonObject();
            out.add("result", cleared);
            send(ex, 200, out);
        } else if (s.length >= 2 && s[0].equals("promotion")) {
            JsonObject p = find("promotions", "promotionId", s[1]);
            if (p == null) {
                error(ex, 404, "unknown promotion " + s[1]);
            } else if (get && s.length == 2) {
                send(ex, 200, promotion(p, user));
            } else if (!get && s.length == 3 && s[2].equals("visit")) {
                of(visits, user).add(s[1]);
                JsonObject out = new JsonObject();
                out.addProperty("promotionId", s[1]);
                out.addProperty("userInfo", user);
                out.addProperty("device", in.get("device"));
                send(ex, 200, out);
            } else if (!get && s.length == 3 && s[2].equals("reward")) {
                JsonObject result = new JsonObject();
                if (!of(visits, user).contains(s[1])) result.addProperty("error", "60");
                else if (of(received, user).contains(s[1])) result.addProperty("error", "50");
                else if (stock.get(s[1]) <= 0) result.addProperty("error", "40");
                else {
                    stock.put(s[1], stock.get(s[1]) - 1);
                    of(received, user).add(s[1]);
                }
                JsonObject out = new JsonObject();
                out.add("result", result);
                send(ex, 200, out);
            } else {
                error(ex, 404, "no such call");
            }
        } else if (s.length == 3 && s[0].equals("event") && s[2].equals("apptour")) {
            String key = s[1] + "\n" + user;
            if (!get) {
                JsonObject tour = new JsonObject();
                tour.addProperty("id", String.valueOf(appTours.size() + 1));
                tour.addProperty("registrationCode", in.get("registrationCode"));
                tour.addProperty("event", s[1]);
                tour.addProperty("token", user);
                tour.addProperty("device", in.get("device"));
                appTours.put(key, tour);
            }
            if (appTours.containsKey(key)) send(ex, 200, appTours.get(key));
            else error(ex, 404, "no app tour registration");
        } else {
            error(ex, 404, "no such call");
        }
    }

    /** A promotion as the app reads it, with visit, reward and rewardNumber for that user. */
    private JsonObject promotion(JsonObject p, String user) {
        JsonObject out = p.deepCopy();
        String id = p.get("promotionId").getAsString();
        out.remove("stock");
        out.remove("eventId");
        out.addProperty("visit", of(visits, user).contains(id));
        out.addProperty("reward", of(received, user).contains(id));
        if (p.has("stock")) out.addProperty("rewardNumber", String.valueOf(stock.get(id)));
        return out;
    }

    private JsonObject session(String id) {
        for (JsonElement e : array("sessions")) {
            if (id.equals(e.getAsJsonObject().getAsJsonObject("session").get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : array(list)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray array(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    private static Set<String> of(Map<String, Set<String>> map, String user) {
        return map.computeIfAbsent(String.valueOf(user), k -> new LinkedHashSet<>());
    }

    private void file(HttpExchange ex, String path) throws IOException {
        Path f = files.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!f.startsWith(files) || !Files.isRegularFile(f)) {
            error(ex, 404, "no file " + path);
            return;
        }
        String name = f.getFileName().toString().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        Map<String, String> types = Map.of("pdf", "application/pdf", "png", "image/png", "jpg", "image/jpeg",
                "jpeg", "image/jpeg", "gif", "image/gif", "mp4", "video/mp4", "html", "text/html", "json", "application/json");
        ex.getResponseHeaders().set("Content-Type", types.getOrDefault(ext, "application/octet-stream"));
        byte[] bytes = Files.readAllBytes(f);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        send(ex, status, out);
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

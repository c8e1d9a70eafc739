// Stand-in for the app's own servers (update check, plugin list, link shortener, licence pages),
// which cannot be had here: a small HTTP server on this machine that answers from data.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET  /api/info_electrodroid.php?cv=&sv=&v=&l=  the newest release for SDK sv, forced when a
 *      release newer than cv is marked "force"; the announcement; the everycircuit switch
 * GET  /api/p_list.php                            the plugin list and its last-update time
 * GET  /icon/NAME                                 a plugin icon
 * POST /yourls-api.php action=shorturl&url=       stores the URL under a new key: /s/KEY
 * GET  /s/KEY                                     redirects to the stored URL
 * GET  /tos/app/LANG/eula.htm, privacy.htm        the licence and privacy texts
 * Run: java -cp target/test-classes:$(cat target/cp.txt) server.ElectroServer [port] [data.json]
 */
public class ElectroServer {
    private final HttpServer http;
    private final JsonObject data;
    private final byte[] icon;
    private final Map<String, String> links = new ConcurrentHashMap<>();

    /** Serves dataFile and, beside it, icon.png. */
    public ElectroServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        icon = Files.readAllBytes(Paths.get(dataFile).resolveSibling("icon.png"));
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address to put in the app's "server" setting. */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if (path.equals("/api/info_electrodroid.php")) {
            send(ex, 200, "application/json", update(Integer.parseInt(q.get("cv")), Integer.parseInt(q.get("sv"))));
        } else if (path.equals("/api/p_list.php")) {
            send(ex, 200, "application/json", plugins(ex));
        } else if (path.startsWith("/icon/")) {
            send(ex, 200, "image/png", icon);
        } else if (path.equals("/yourls-api.php") && ex.getRequestMethod().equals("POST")) {
            shorten(ex, params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else if (path.startsWith("/s/") && links.containsKey(path.substring(3))) {
            ex.getResponseHeaders().add("Location", links.get(path.substring(3)));
            send(ex, 301, "text/plain", new byte[0]);
        } else if (path.matches("/tos/app/[^/]+/(eula|privacy)\\.htm")) {
            String text = data.getAsJsonObject("tos").get(path.endsWith("eula.htm") ? "eula" : "privacy").getAsString();
            send(ex, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] update(int versionCode, int sdk) {
        JsonObject newest = null;
        int forced = 0;
        for (JsonElement e : data.getAsJsonArray("releases")) {
            JsonObject release = e.getAsJsonObject();
            int code = release.get("version_int").getAsInt();
            if (release.get("min_sdk").getAsInt() > sdk)
                continue;
            if (newest == null || code > newest.get("version_int").getAsInt())
                newest = release;
            // versions older than a forced release must update
            if (release.get("force").getAsBoolean() && code > versionCode)
                forced = Math.max(forced, code - 1);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("version", newest == null ? "" : newest.get("version").getAsString());
        answer.addProperty("version_int", newest == null ? 0 : newest.get("version_int").getAsInt());
        answer.addProperty("force_update", forced > 0);
        answer.addProperty("force_version_int", forced);
        answer.add("announce", data.get("announce"));
        answer.add("enable_everycirc", data.get("enable_everycirc"));
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] plugins(HttpExchange ex) {
        JsonObject answer = new JsonObject();
        answer.add("last_update", data.get("last_update"));
        JsonArray list = data.getAsJsonArray("p_list").deepCopy();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        for (JsonElement e : list)
            e.getAsJsonObject().addProperty("icon", host + e.getAsJsonObject().get("icon").getAsString());
        answer.add("p_list", list);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void shorten(HttpExchange ex, Map<String, String> form) throws IOException {
        Map<String, Object> answer = new HashMap<>();
        String url = form.get("url");
        if (!"shorturl".equals(form.get("action")) || url == null || !url.matches("https?://.+")) {
            answer.put("status", "fail");
            answer.put("message", "Missing or malformed URL");
            answer.put("statusCode", 400);
            send(ex, 400, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = Integer.toString(links.size() + 1, 36);
        links.put(key, url);
        String shortUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + "/s/" + key;
        Map<String, String> link = new HashMap<>();
        link.put("keyword", key);
        link.put("url", url);
        answer.put("status", "success");
        answer.put("shorturl", shortUrl);
        answer.put("url", link);
        answer.put("statusCode", 200);
        send(ex, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null)
            return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ElectroServer server = new ElectroServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("Serving on " + server.url());
    }
}

// Stand-in for the app's backend server and the TikTok/Instagram pages it reads: a small HTTP server on 127.0.0.1 serving the data file.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's signed api/... calls (see /work/SPEC-backend.md) from an in-memory copy of the
 * data file, and serves the unsigned post pages /post/ID. Task claims and purchases change only
 * the in-memory copy.
 */
public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private record Reply(int status, JsonObject body, String note) {}

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ExecutorService hangExecutor = Executors.newCachedThreadPool();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final List<JsonObject> events = new ArrayList<>();
    private JsonObject data = new JsonObject();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) serving dataFile. */
    public static BackendServer start(int port, Path dataFile) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.load(dataFile);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Args: [port (default 18181)] [data file (default stubs/backend/data.json)]. Runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18181;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/backend/data.json");
        BackendServer backend = start(port, file);
        System.out.println("BackendServer on http://127.0.0.1:" + backend.port() + "/ serving " + file);
        Thread.currentThread().join();
    }

    public int port() { return server.getAddress().getPort(); }

    /** Stops at once, closing every connection, those of hanging post pages included. */
    public void stop() {
        stopped.countDown();
        server.stop(0);
        hangExecutor.shutdownNow();
        executor.shutdownNow();
    }

    public void load(Path dataFile) {
        try {
            setData(Files.readString(dataFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Replaces the data (a JSON object with the keys of data.json). Events received are kept. */
    public synchronized void setData(String json) {
        data = JsonParser.parseString(json).getAsJsonObject();
    }

    /** A copy of the current data, grants made so far included. */
    public synchronized JsonObject data() {
        return data.deepCopy();
    }

    /** Copies of the {type, data} events received so far, oldest first. */
    public synchronized List<JsonObject> events() {
        return events.stream().map(JsonObject::deepCopy).toList();
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/")) {
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                boolean signed = signOk(method, path.substring(1), query);
                Reply reply;
                synchronized (this) {
                    reply = signed ? route(method + " " + path.substring(1), query, body) : fail(401, "sign error");
                }
                System.out.println(method + " " + path + (signed ? " checksum ok" : " sign error")
                        + " -> " + reply.status() + reply.note());
                send(ex, reply.status(), JSON, GSON.toJson(reply.body()));
            } else if (path.startsWith("/post/")) {
                servePost(ex, method, path.substring("/post/".length()));
            } else {
                System.out.println(method + " " + path + " -> 404");
                send(ex, 404, JSON, GSON.toJson(error(404, "not found")));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, GSON.toJson(error(500, "server error")));
        }
    }

    private Reply route(String call, Map<String, String> query, String body) {
        return switch (call) {
            case "GET api/app/settings" -> ok(data.get("settings"));
            case "GET api/offers" -> ok(data.get("offers"));
            case "GET api/review/data" -> user("review", query.get("username"));
            case "GET api/tiktok/user" -> user("tiktokUsers", query.get("username"));
            case "GET api/instagram/user" -> user("instagramUsers", query.get("username"));
            case "POST api/task/claim" -> claim(query.get("task"));
            case "POST api/pay/google", "POST api/pay/review-vip" -> pay(body);
            case "POST api/event" -> event(body);
            default -> fail(404, "not found");
        };
    }

    private Reply user(String map, String username) {
        JsonElement user = username == null ? null : obj(data, map).get(username);
        return user == null ? fail(404, "user not found") : ok(user);
    }

    /** task rate|download|fb: adds settings.<task>_task.reward to the user's coins. */
    private Reply claim(String task) {
        boolean known = task != null && List.of("rate", "download", "fb").contains(task);
        if (!known || !(obj(data, "settings").get(task + "_task") instanceof JsonObject t)) {
            return fail(400, "unknown task");
        }
        int reward = intOf(t, "reward");
        addCoins(reward);
        return ok("You got " + reward + " coins");
    }

    /** A coin offer adds buyCoin * max(cycle, 1) coins; a VIP offer sets settings.level. */
    private Reply pay(String body) {
        if (bool(data, "failPayCallbacks")) {
            return fail(500, "pay callback failed");
        }
        JsonObject request = parse(body);
        if (request == null || isBlank(str(request, "data")) || isBlank(str(request, "signature"))) {
            return fail(400, "invalid purchase");
        }
        String offerId = str(request, "offerId");
        if (offerId == null) {
            return fail(404, "unknown offer");
        }
        for (JsonElement item : arr(obj(data, "offers"), "items")) {
            for (String group : List.of("newItems", "limitBannerGroup")) {
                for (JsonElement e : arr(item.getAsJsonObject(), group)) {
                    JsonObject offer = e.getAsJsonObject();
                    if (offerId.equals(str(offer, "offerId")) || offerId.equals(str(offer, "offerIdForGP"))) {
                        addCoins(intOf(offer, "buyCoin") * Math.max(intOf(offer, "cycle"), 1));
                        return ok("success");
                    }
                }
            }
        }
        for (JsonElement e : arr(obj(data, "settings"), "vipOffers")) {
            JsonObject offer = e.getAsJsonObject();
            if (offerId.equals(str(offer, "offerId"))) {
                data.getAsJsonObject("settings").addProperty("level", offer.has("level") ? intOf(offer, "level") : 1);
                return ok("success");
            }
        }
        return fail(404, "unknown offer");
    }

    private Reply event(String body) {
        JsonObject event = parse(body);
        if (event == null) {
            return fail(400, "bad event");
        }
        events.add(event);
        return new Reply(200, ok("ok").body(), " event " + str(event, "type") + " " + event.get("data"));
    }

    private void addCoins(int coins) {
        JsonObject user = attach(attach(data, "settings"), "user");
        user.addProperty("coins", intOf(user, "coins") + coins);
    }

    /** posts[id]: {"cover": URL} -> og:image page; {} -> page without it; {"hang": true} -> no answer. */
    private void servePost(HttpExchange ex, String method, String id) throws IOException {
        JsonElement post;
        synchronized (this) {
            post = obj(data, "posts").get(id);
        }
        if (!(post instanceof JsonObject p)) {
            System.out.println(method + " /post/" + id + " (unsigned) -> 404");
            send(ex, 404, HTML, page("Post not found", null));
        } else if (bool(p, "hang")) {
            System.out.println(method + " /post/" + id + " (unsigned) -> hang");
            hangExecutor.execute(() -> {
                try {
                    stopped.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    // shutdownNow() in stop() ends the wait as well
                }
                ex.close();
            });
        } else {
            String cover = isBlank(str(p, "cover")) ? null : str(p, "cover");
            System.out.println(method + " /post/" + id + " (unsigned) -> 200 cover " + cover);
            send(ex, 200, HTML, page("Post " + id, cover));
        }
    }

    private static String page(String title, String cover) {
        String meta = cover == null ? "" : "<meta property=\"og:image\" content=\""
                + cover.replace("&", "&amp;").replace("\"", "&quot;") + "\">\n";
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n" + meta
                + "<title>" + title + "</title>\n</head>\n<body>" + title + "</body>\n</html>\n";
    }

    /** The checksum NetUrlNew.generateUrl sends, recomputed from the decoded query. */
    static boolean signOk(String method, String uri, Map<String, String> q) {
        StringBuilder signed = new StringBuilder(method.toLowerCase(Locale.ROOT) + "/" + uri);
        for (String key : List.of("deviceId", "bundleId", "vn", "locale", "ts")) {
            if (q.get(key) == null) {
                return false;
            }
            signed.append(q.get(key));
        }
        return md5(signed + "42").equals(q.get("checksum"));
    }

    /** Lowercase hex MD5 of the UTF-8 bytes, as SignUtils.sign. */
    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            map.put(URLDecoder.decode(key, UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Reply ok(JsonElement payload) {
        JsonObject body = error(200, "ok");
        body.add("data", payload);
        return new Reply(200, body, "");
    }

    private static Reply ok(String message) { return ok(new JsonPrimitive(message)); }
    private static Reply fail(int code, String msg) { return new Reply(code, error(code, msg), ""); }

    private static JsonObject error(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        return body;
    }

    private static JsonObject parse(String json) {
        try {
            return JsonParser.parseString(json) instanceof JsonObject o ? o : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    // Lenient readers: a missing or wrongly typed value reads as empty, null, 0 or false.
    private static JsonObject obj(JsonObject o, String k) { return o.get(k) instanceof JsonObject v ? v : new JsonObject(); }
    private static JsonArray arr(JsonObject o, String k) { return o.get(k) instanceof JsonArray v ? v : new JsonArray(); }
    private static String str(JsonObject o, String k) { return o.get(k) instanceof JsonPrimitive v ? v.getAsString() : null; }
    private static int intOf(JsonObject o, String k) { return o.get(k) instanceof JsonPrimitive v ? v.getAsInt() : 0; }
    private static boolean bool(JsonObject o, String k) { return o.get(k) instanceof JsonPrimitive v && v.getAsBoolean(); }
    private static boolean isBlank(String s) { return s == null || s.isEmpty(); }

    /** The child object at key, added first when missing, so changes to it are kept. */
    private static JsonObject attach(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonObject)) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }
}

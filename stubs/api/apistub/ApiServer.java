/*
 * Stand-in for the company web API, which can't be had here: a small in-memory server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) serving /api/v1/ with the endpoints the app calls. It
 * does the work on the data posted to it; its company data comes from stubs/api/seed.json. Every
 * absolute URL it returns is built from the address it is reached at.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    public static final Path DIR = Paths.get(System.getProperty("basedir", "."), "stubs", "api");
    private static final String API = "/api/v1/";
    private static final String LOGIN_SALT = "gikoo@2013";

    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, BlockingQueue<String>> pushes = new ConcurrentHashMap<>();
    /** devices reported by notification/client/, per user */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    /** media files put by a test or uploaded, by name */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final java.util.Set<String> withdrawn = ConcurrentHashMap.newKeySet();
    private final java.util.Set<String> held = ConcurrentHashMap.newKeySet();
    /** courses, tasks, exams and the learning record */
    public final Learning learning;
    /** share notices, notes and the learner's profile */
    public final Notes notes;
    /** news and offline events */
    public final Social social;
    /** paper airplanes */
    public final Planes planes;

    private ApiServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8));
        JSONArray learners = seed.getJSONArray("users");
        for (int i = 0; i < learners.length(); i++) {
            JSONObject user = learners.getJSONObject(i);
            users.put(user.getString("email"), user);
            BlockingQueue<String> queue = new LinkedBlockingQueue<>();
            JSONArray messages = user.optJSONArray("messages");
            for (int j = 0; messages != null && j < messages.length(); j++) {
                queue.add(messages.getString(j));
            }
            pushes.put(user.getString("email"), queue);
        }
        on("POST user/login", this::login);
        on("POST user/forgetpwd", this::forgetPassword);
        on("POST notification/client", this::registerDevice);
        on("POST util/upload", this::upload);
        on("GET user/polling/info", req -> new JSONObject().put("detail", new JSONObject().put("long_polling", req.base + "/push")));
        learning = new Learning(this, seed);
        notes = new Notes(this, seed);
        social = new Social(this, seed);
        planes = new Planes(this, seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the stand-in on the port (0 for any free one). */
    public static ApiServer start(int port) throws IOException, JSONException {
        return new ApiServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The API's base URL, as the app's GENERAL_URL */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API;
    }

    /** A request: its method, its path below /api/v1/ without end slash, query, fields and user. */
    static class Request {
        String method;
        String path;
        String fullPath;
        String base;
        List<Integer> ids = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        String body;
        byte[] raw;
        JSONObject user;
    }

    /** An answer: an HTTP status and a JSON body */
    static class Reply extends Exception {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/media/")) {
            // a video's download (.gkpmp4) and stream (.m3u8_video) forms are the file itself; a frame of it is the cover
            String name = exchange.getRequestURI().getPath().substring(7).replaceAll("\\.(gkpmp4|m3u8_video)$", "");
            String query = exchange.getRequestURI().getRawQuery();
            waitWhileHeld(name);
            serveFile(exchange, media(query != null && query.startsWith("vframe") ? "cover.png" : name));
            return;
        }
        int status;
        String body;
        try {
            Request req = parse(exchange);
            waitWhileHeld(req.path.replaceFirst("^" + API, ""));
            Object out = route(req);
            status = 200;
            body = out.toString();
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body.toString();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"detail\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (status == 204) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Serves a media file under that name from now on, as a test's own call does. */
    public void putMedia(String name, byte[] bytes) {
        withdrawn.remove(name);
        uploads.put(name, bytes);
    }

    /** Stops serving a media file until it is put again, as a test's own call does. */
    public void withdrawMedia(String name) {
        withdrawn.add(name);
    }

    /** Holds every request for a media file until it is released, as a test's own call does. */
    public void holdMedia(String name, boolean held) {
        if (held) {
            this.held.add(name);
        } else {
            this.held.remove(name);
        }
    }

    /** Holds every answer of that API path (below /api/v1/, no end slash) until it is released, as a test's own call does. */
    public void holdApi(String path, boolean held) {
        holdMedia(path, held);
    }

    /** Waits, up to 20 s, while a test holds that media file or API path */
    private void waitWhileHeld(String name) {
        for (int i = 0; i < 1000 && held.contains(name); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** A media file by name: one put or uploaded here, else one of stubs/api/media, else null */
    byte[] media(String name) throws IOException {
        Path file = DIR.resolve("media").resolve(name).normalize();
        return withdrawn.contains(name) ? null : uploads.containsKey(name) ? uploads.get(name)
                : file.startsWith(DIR.resolve("media")) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** A media file, whole or the byte range asked for */
    private static void serveFile(HttpExchange exchange, byte[] bytes) throws IOException {
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0]);
            to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
            if (from > to) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        exchange.getResponseBody().write(bytes, from, to - from + 1);
        exchange.close();
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request req = new Request();
        req.method = exchange.getRequestMethod();
        req.base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String raw = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        req.fullPath = raw;
        req.path = raw.replaceAll("/$", "");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            decodeFields(query, req.query);
        }
        req.raw = exchange.getRequestBody().readAllBytes();
        req.body = new String(req.raw, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeFields(req.body, req.form);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Token ")) {
            req.user = tokens.get(auth.substring(6).trim());
        }
        return req;
    }

    private static void decodeFields(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A call of the API: the request in, the JSON answer out (or a Reply thrown) */
    interface Route {
        Object handle(Request req) throws Exception;
    }

    /** Registers a call, as "METHOD path" below /api/v1/ with # for each number in the path */
    void on(String call, Route route) {
        routes.put(call, route);
    }

    private Object route(Request req) throws Exception {
        String p = req.path;
        if (p.equals("/push/sub")) {
            return pushSub(req);
        }
        if (!p.startsWith(API.replaceAll("/$", ""))) {
            throw new Reply(404, new JSONObject().put("detail", "Not found."));
        }
        StringBuilder call = new StringBuilder(req.method).append(' ');
        for (String part : p.substring(API.length()).split("/")) {
            if (part.matches("\\d+")) {
                req.ids.add(Integer.parseInt(part));
                part = "#";
            }
            call.append(call.charAt(call.length() - 1) == ' ' ? "" : "/").append(part);
        }
        Route route = routes.get(call.toString());
        if (route == null) {
            throw new Reply(404, new JSONObject().put("detail", "Not found."));
        }
        if (req.user == null && !call.toString().startsWith("POST user/login") && !call.toString().startsWith("POST user/forgetpwd")) {
            throw new Reply(401, new JSONObject().put("detail", "Authentication credentials were not provided."));
        }
        return route.handle(req);
    }

    /**
     * One page of a list, as {"count", "results", key: the absolute address of the next page or ""}, by the
     * query's page (from 1) and count.
     */
    static JSONObject page(Request req, List<JSONObject> items, String nextKey, int count) throws JSONException {
        int size = Integer.parseInt(req.query.getOrDefault("count", String.valueOf(count)));
        int page = Integer.parseInt(req.query.getOrDefault("page", "1"));
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            results.put(items.get(i));
        }
        String next = "";
        if (page * size < items.size()) {
            Map<String, String> query = new TreeMap<>(req.query);
            query.put("page", String.valueOf(page + 1));
            query.put("count", String.valueOf(size));
            StringBuilder url = new StringBuilder(req.base).append(req.fullPath).append('?');
            for (Map.Entry<String, String> field : query.entrySet()) {
                url.append(url.charAt(url.length() - 1) == '?' ? "" : "&").append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            }
            next = url.toString();
        }
        return new JSONObject().put("count", items.size()).put("results", results).put(nextKey, next);
    }

    /** The time as the API writes it */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The address this server serves a media file at */
    static String media(Request req, String file) {
        return req.base + "/media/" + file;
    }

    // ---- account

    /** Queues a push message for a learner, delivered once by the long poll */
    void push(String user, String message) {
        pushes.get(user).add(message);
    }

    /** Stores an uploaded picture and gives its address */
    private JSONObject upload(Request req) throws Exception {
        String name = "upload-" + Integer.toHexString(random.nextInt() | 0x10000000) + ".jpg";
        uploads.put(name, req.raw);
        return new JSONObject().put("url", media(req, name));
    }

    /** The learner with that login name */
    public JSONObject user(String email) {
        return users.get(email);
    }

    private JSONObject login(Request req) throws Exception {
        JSONObject user = users.get(req.form.getOrDefault("email", ""));
        if (user == null || !user.getString("password").equals(decryptPassword(req.form.get("password"),
                user.getString("email") + LOGIN_SALT))) {
            throw new Reply(400, new JSONObject().put("detail", "Unable to login with provided credentials."));
        }
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.put(token.toString(), user);
        JSONObject out = new JSONObject(user, new String[]{"u_id", "ue_id", "email", "account_name", "nick_name",
                "real_name", "company_id", "company_name", "province", "city", "phone", "gender", "role",
                "approved_status"});
        return out.put("icon", req.base + "/media/" + user.getString("icon")).put("token", token.toString());
    }

    /** The password the app sends: Blowfish/ECB (PKCS5) in hex, keyed by user name + salt */
    static String decryptPassword(String hex, String key) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(keyBytes, Math.min(keyBytes.length, 56)), "Blowfish"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject forgetPassword(Request req) throws Exception {
        JSONObject user = users.get(req.form.getOrDefault("username", ""));
        if (user == null) {
            throw new Reply(404, new JSONObject().put("detail", "No such user."));
        }
        String password = String.format("%06d", random.nextInt(1000000));
        user.put("password", password);
        System.out.println("SMS to " + user.getString("phone") + ": new password " + password);
        String phone = user.getString("phone");
        return new JSONObject().put("detail", "新密码已通过短信发送到 " + phone.substring(0, 3) + "****"
                + phone.substring(phone.length() - 4));
    }

    private JSONObject registerDevice(Request req) throws Exception {
        JSONObject device = new JSONObject();
        for (String field : new String[]{"device_name", "client_version", "os_version", "os", "notification_type", "mac_addr"}) {
            device.put(field, req.form.getOrDefault(field, ""));
        }
        devices.put(req.user.getString("email"), device);
        return new JSONObject().put("detail", "Success");
    }

    /** The long poll: a waiting message for the token's user, or TIME_OUT after timeout seconds */
    private JSONObject pushSub(Request req) throws Exception {
        JSONObject user = tokens.get(req.query.getOrDefault("token", ""));
        if (user == null) {
            throw new Reply(401, new JSONObject().put("detail", "Invalid token."));
        }
        int timeout = Integer.parseInt(req.query.getOrDefault("timeout", "20"));
        String message = pushes.get(user.getString("email")).poll(timeout, TimeUnit.SECONDS);
        return message == null ? new JSONObject().put("TIME_OUT", String.valueOf(timeout))
                : new JSONObject().put("message", message);
    }
}

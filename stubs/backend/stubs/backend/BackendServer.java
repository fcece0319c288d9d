/*
 * Stand-in for the app's own backend (its API server, its weather source and its image/upload
 * host), which can't be had here. It is a small working replacement written from the app's
 * callers alone, on the JDK's HttpServer, bound to 127.0.0.1.
 * Data comes from stubs/backend/seed.json (system property backend.seed) and everything the app
 * submits is kept in memory for the server's life.
 *
 * Start for a person:  java -cp <test classes>:<android-all jar> -Dbackend.port=8087 stubs.backend.BackendServer
 * Start from tests:    BackendServer s = BackendServer.start(0); ... s.port() ... s.stop();
 *
 * res/values/strings.xml values that point at it (port 8087), and what the app appends:
 *   URL_GET_TOKEN             http://127.0.0.1:8087/api/token/                + deviceId
 *   URL_Secure_Link           http://127.0.0.1:8087/api/secure/               + hexPayload + "/deviceId/" + id [+ "/doEncrypt/0"]
 *   URL_Weather               http://127.0.0.1:8087/weather?units=metric      + "&lat=" + lat + "&lon=" + lon
 *   URL_GetRightDrawerCat     http://127.0.0.1:8087/getRightDrawerCat/        + cityId
 *   URL_ImagePath             http://127.0.0.1:8087/images/                   + relative image name
 *   URL_Upload                http://127.0.0.1:8087/upload                    (POST form field "image")
 *   URL_ChangeProfilePicture  http://127.0.0.1:8087/changeProfilePicture/     + userId (POST form field "image")
 *   Built by the app but never requested by a live path, so not served (they answer 404):
 *   URL_UPDATE_CATEGORY       http://127.0.0.1:8087/update/category/city_id/  + cityId + "/start_date/…/end_date/…/ltime/…"
 *   URL_UPDATE_PLACE          http://127.0.0.1:8087/update/place/city_id/     + cityId + "/date/…"
 *   URL_UPDATE_EVENT          http://127.0.0.1:8087/update/event/city_id/     + cityId + "/start_date/…/end_date/…/ltime/…"
 *   URL_GET_CITY_INSTITUTION  http://127.0.0.1:8087/institution/city_id/      + cityId
 *   URL_GET_CITY_CATEGORY     http://127.0.0.1:8087/category/city_id/         + cityId
 *   URL_GET_SPECIAL_DATA      http://127.0.0.1:8087/special/type/             + type + "/city_id/" + cityId
 *   URL_EditProfile           http://127.0.0.1:8087/profile/edit/user_id/     + userId + "/firstname/…"
 *
 * Token: GET URL_GET_TOKEN + deviceId answers {"data": hex(AES(key = deviceId, token))}; the
 * token is 32 letters/digits, one per device, the same on every call. Secure link: the hex
 * segment is decrypted with that device's token, whitespace and padding are dropped, the rest is
 * Base64 of the JSON request; it is dispatched on "function" (BackendFunctions) and the reply is
 * encrypted into {"data": hex(AES(key = deviceId, reply))} only when the request carries
 * "encrypt": 1 and the URL has no "/doEncrypt/0". The cipher rule is in BackendCipher.
 *
 * Errors: requests that cannot be served answer an HTTP error status (400 bad payload or
 * parameter, 401 no token issued to the device, 404 unknown function/id/path) with the body
 * {"result":"false","msg":"..."}; the app's HTTP client reports any non-2xx through onError.
 *
 * Verification codes (registration, forgotten password) cannot be sent by SMS or mail here:
 * they are printed to stdout and can be read with lastCode(key), key = user name, mobile number
 * or e-mail of the account (the latest code for that key, or null).
 */
package stubs.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.backend.BackendData.Category;
import stubs.backend.BackendData.City;
import stubs.backend.BackendData.Event;
import stubs.backend.BackendData.Place;
import stubs.backend.BackendData.User;
import stubs.backend.BackendFunctions.ApiError;

public final class BackendServer {

    private static final String TOKEN_PATH = "/api/token/";
    private static final String SECURE_PATH = "/api/secure/";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Latest verification code per user name / mobile / e-mail, for tests (see lastCode). */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final BackendData data;
    private final BackendFunctions functions;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(HttpServer http, ExecutorService pool, BackendData data) {
        this.http = http;
        this.pool = pool;
        this.data = data;
        this.functions = new BackendFunctions(data);
    }

    /**
     * Loads the seed (system property backend.seed, default stubs/backend/seed.json relative to
     * the working directory) and starts serving on 127.0.0.1:port (0 = any free port).
     */
    public static BackendServer start(int port) throws IOException {
        File seed = new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        BackendData data;
        try {
            data = new BackendData(seed);
        } catch (Exception e) {
            throw new IOException("cannot load backend seed " + seed.getAbsolutePath() + ": " + e, e);
        }
        final AtomicInteger count = new AtomicInteger();
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final BackendServer server = new BackendServer(http, pool, data);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The latest verification code sent to the account with this user name, mobile or e-mail; null if none. */
    public static String lastCode(String userKey) {
        return userKey == null ? null : CODES.get(userKey.toLowerCase());
    }

    static void recordCode(String code, String what, String... keys) {
        for (String key : keys) {
            if (key != null && !key.isEmpty()) {
                CODES.put(key.toLowerCase(), code);
            }
        }
        System.out.println("[backend] verification code " + code + " for " + what);
    }

    public static void main(String[] args) throws Exception {
        final BackendServer server = start(Integer.getInteger("backend.port", 8087));
        System.out.println("[backend] serving on http://127.0.0.1:" + server.port() + "/ (Ctrl+C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------------------------------
    // Routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + port());
            if (method.equals("GET") && path.startsWith(TOKEN_PATH)) {
                sendJson(ex, 200, token(path.substring(TOKEN_PATH.length())));
            } else if (method.equals("GET") && path.startsWith(SECURE_PATH)) {
                sendJson(ex, 200, secure(path.substring(SECURE_PATH.length()), base));
            } else if (method.equals("GET") && path.equals("/weather")) {
                sendJson(ex, 200, weather(query(ex.getRequestURI().getRawQuery())));
            } else if (method.equals("GET") && path.startsWith("/getRightDrawerCat/")) {
                sendJson(ex, 200, drawer(path.substring("/getRightDrawerCat/".length()), base));
            } else if (method.equals("POST") && path.equals("/upload")) {
                sendJson(ex, 200, upload(readBody(ex)));
            } else if (method.equals("POST") && path.startsWith("/changeProfilePicture/")) {
                sendJson(ex, 200, profilePicture(path.substring("/changeProfilePicture/".length()), readBody(ex), base));
            } else if (method.equals("GET") && path.startsWith("/images/")) {
                image(ex, URLDecoder.decode(path.substring("/images/".length()), "UTF-8"));
            } else {
                throw new ApiError(404, "no such endpoint: " + method + " " + path);
            }
        } catch (ApiError e) {
            sendError(ex, e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange ex, int status, String msg) throws IOException {
        try {
            sendJson(ex, status, new JSONObject().put("result", "false").put("msg", msg));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Form or query fields, URL-decoded (UTF-8). */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Token and secure link

    private JSONObject token(String deviceId) throws Exception {
        if (deviceId.isEmpty() || deviceId.contains("/")) {
            throw new ApiError(400, "missing device id");
        }
        String token = tokens.get(deviceId);
        if (token == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
            }
            String fresh = sb.toString();
            token = tokens.putIfAbsent(deviceId, fresh);
            if (token == null) {
                token = fresh;
            }
        }
        return new JSONObject().put("data", BackendCipher.encryptHex(deviceId, token));
    }

    private JSONObject secure(String rest, String base) throws Exception {
        int at = rest.indexOf("/deviceId/");
        if (at < 0) {
            throw new ApiError(400, "missing /deviceId/");
        }
        String hex = rest.substring(0, at);
        String[] tail = rest.substring(at + "/deviceId/".length()).split("/");
        String deviceId = tail[0];
        boolean plainOnly = tail.length >= 3 && tail[1].equals("doEncrypt") && tail[2].equals("0");
        String token = tokens.get(deviceId);
        if (token == null) {
            throw new ApiError(401, "no token was issued to this device");
        }
        if (hex.isEmpty()) {
            throw new ApiError(400, "empty payload");
        }
        JSONObject request;
        try {
            byte[] plain = BackendCipher.decryptHex(token, hex);
            StringBuilder b64 = new StringBuilder();
            for (byte b : plain) {
                if ((b & 0xff) > 0x20) {
                    b64.append((char) (b & 0xff));
                }
            }
            request = new JSONObject(new String(Base64.getDecoder().decode(b64.toString()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new ApiError(400, "payload cannot be decoded with this device's token");
        }
        String function = request.optString("function", "");
        System.out.println("[backend] " + function + " (device " + deviceId + ")");
        JSONObject reply = functions.call(request, deviceId, base);
        boolean encrypt = !plainOnly && "1".equals(request.optString("encrypt", ""));
        return encrypt ? new JSONObject().put("data", BackendCipher.encryptHex(deviceId, reply.toString())) : reply;
    }

    // ---------------------------------------------------------------------------------------
    // Weather, drawer, uploads, images

    /** Weather of the city nearest to lat/lon, in the OpenWeatherMap "current weather" shape. */
    private JSONObject weather(Map<String, String> q) throws Exception {
        // Only lat and lon are read from the query, so the units=metric parameter the app appends
        // is ignored here: temperatures are returned exactly as the seed holds them, whereas
        // OpenWeatherMap converts them to the requested unit.
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
        } catch (RuntimeException e) {
            throw new ApiError(400, "lat and lon are required");
        }
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        // The answer is the seeded city with weather data that lies nearest to the point. Nearness
        // is the squared distance in degrees, with longitude scaled by cos(lat). The coord in the
        // reply is that city's position rather than the requested one.
        for (City c : data.cities.values()) {
            double dLat = c.lat - lat;
            double dLon = (c.lon - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (c.weather != null && distance < bestDistance) {
                best = c;
                bestDistance = distance;
            }
        }
        if (best == null) {
            throw new ApiError(404, "no weather data");
        }
        JSONObject w = best.weather;
        // The reply carries only coord, weather, main (temp, temp_min, temp_max, humidity), id,
        // name and cod. OpenWeatherMap's current-weather reply also has fields such as wind,
        // clouds, sys, dt and main.pressure, and none of them are present here. id is the seed's
        // city id, not an OpenWeatherMap city id.
        JSONObject o = new JSONObject();
        o.put("coord", new JSONObject().put("lon", best.lon).put("lat", best.lat));
        o.put("weather", new JSONArray().put(new JSONObject().put("main", w.optString("main", ""))
                .put("description", w.optString("description", "")).put("icon", w.getString("icon"))));
        o.put("main", new JSONObject().put("temp", w.getDouble("temp")).put("temp_min", w.getDouble("temp_min"))
                .put("temp_max", w.getDouble("temp_max")).put("humidity", w.optInt("humidity", 0)));
        o.put("id", best.id);
        o.put("name", best.titleEn);
        o.put("cod", 200);
        return o;
    }

    /** Right-drawer categories with item counts, the city's announcements and all cities. */
    private JSONObject drawer(String cityText, String base) throws Exception {
        int cityId;
        try {
            cityId = Integer.parseInt(cityText);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad city id");
        }
        synchronized (data) {
            if (!data.cities.containsKey(cityId)) {
                throw new ApiError(404, "unknown city: " + cityId);
            }
            JSONArray cats = new JSONArray();
            for (Category c : data.categories.values()) {
                java.util.Set<Integer> tree = data.categoryTree(c.id);
                int count = 0;
                for (Event e : data.upcomingEvents(cityId)) {
                    count += tree.contains(e.category) ? 1 : 0;
                }
                for (Place p : data.places.values()) {
                    count += p.city == cityId && tree.contains(p.category) ? 1 : 0;
                }
                cats.put(new JSONObject().put("title", c.title).put("category_id", String.valueOf(c.id))
                        .put("id_parent", c.parent == 0 ? JSONObject.NULL : (Object) String.valueOf(c.parent))
                        .put("icon_file_name", c.icon).put("count", String.valueOf(count)));
            }
            JSONArray notes = new JSONArray();
            for (JSONObject n : data.announcements) {
                if (n.getInt("city") == cityId) {
                    notes.put(new JSONObject().put("title", n.getString("title")).put("desc", n.getString("desc")));
                }
            }
            JSONArray cities = new JSONArray();
            for (City c : data.cities.values()) {
                cities.put(data.cityJson(c, base));
            }
            return new JSONObject().put("cat", cats).put("notification", notes)
                    .put("city", new JSONObject().put("cities", cities))
                    .put("timeStamp", String.valueOf(System.currentTimeMillis()));
        }
    }

    /** Decodes the Base64 "image" form field; returns {extension, bytes} or throws. */
    private static Object[] postedImage(byte[] body) throws Exception {
        String field = query(new String(body, StandardCharsets.ISO_8859_1)).get("image");
        if (field == null || field.trim().isEmpty()) {
            throw new ApiError(400, "form field image is missing");
        }
        byte[] img;
        try {
            img = Base64.getDecoder().decode(field.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "image is not Base64");
        }
        String ext = imageType(img);
        if (ext == null) {
            throw new ApiError(400, "not an image (jpeg, png, gif, webp or bmp)");
        }
        return new Object[] {ext, img};
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            return "jpg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E') {
            return "webp";
        }
        if (b.length > 2 && b[0] == 'B' && b[1] == 'M') {
            return "bmp";
        }
        return null;
    }

    /** URL_Upload: stores the picture and answers its name under URL_ImagePath. */
    private JSONObject upload(byte[] body) throws Exception {
        Object[] img = postedImage(body);
        synchronized (data) {
            String name = "uploads/u" + data.nextUpload++ + "." + img[0];
            data.uploads.put(name, (byte[]) img[1]);
            return new JSONObject().put("img", name);
        }
    }

    /** URL_ChangeProfilePicture + userId: stores the avatar and answers its absolute URL. */
    private JSONObject profilePicture(String userText, byte[] body, String base) throws Exception {
        synchronized (data) {
            User u = null;
            try {
                u = data.users.get(Integer.parseInt(userText));
            } catch (NumberFormatException ignored) {
                // reported below
            }
            if (u == null) {
                return new JSONObject().put("result", "false").put("msg", "unknown user: " + userText);
            }
            Object[] img = postedImage(body);
            String name = "avatars/" + u.id + "-" + data.nextUpload++ + "." + img[0];
            data.uploads.put(name, (byte[]) img[1]);
            u.avatar = BackendData.imageUrl(base, name);
            return new JSONObject().put("result", "true").put("img", u.avatar);
        }
    }

    /** URL_ImagePath: uploaded images as stored, seed images as generated one-colour PNGs. */
    private void image(HttpExchange ex, String name) throws Exception {
        byte[] bytes;
        synchronized (data) {
            bytes = data.uploads.get(name);
            if (bytes == null && !data.seedImages.contains(name)) {
                throw new ApiError(404, "no such image: " + name);
            }
        }
        if (bytes != null) {
            String ext = imageType(bytes);
            send(ex, 200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), bytes);
            return;
        }
        byte[] png = placeholders.get(name);
        if (png == null) {
            png = placeholder(name);
            placeholders.put(name, png);
        }
        send(ex, 200, "image/png", png);
    }

    /** A plain PNG whose colour is derived from the name; icons are small squares. */
    private static byte[] placeholder(String name) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        boolean icon = name.startsWith("icons/") || name.startsWith("inst/");
        int w = icon ? 96 : 400, h = icon ? 96 : 300;
        float hue = ((name.hashCode() & 0x7fffffff) % 360) / 360f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

/*
 * Stub of the app's servers: a working replacement of the app API (https://app.sample.example/api/index.php),
 * the event-config API (https://events.example/api/m1/events/), the images (http://media.example/) and the
 * web pages, for the tests and the start command. State lives in memory, seeded from seed.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String SEED_FILE = "stubs/server/seed.json";
    private static final String KEYSTORE = "target/stub.p12";
    private static final char[] KEYSTORE_PASS = "stubpass".toCharArray();
    static final String INVALID_TOKEN = "Invalid Token";
    static final String NO_PHOTO = "http://media.example/delegate_pic/small/noimage.jpg";

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    // State, back to the seed on reset(). Every access holds the lock of StubServer.class.
    static JsonObject seed;
    static final Map<String, JsonObject> delegates = new LinkedHashMap<>();
    static final Map<String, Session> tokens = new HashMap<>();
    /** Stores filled by later calls, keyed by the owner's delegate id. */
    static final Map<String, Map<String, String>> notes = new HashMap<>();           // owner -> delegate id -> note
    static final Map<String, Set<String>> favouriteContacts = new HashMap<>();        // owner -> delegate ids
    static final Map<String, Set<String>> scannedContacts = new HashMap<>();          // owner -> delegate ids
    static final Map<String, Set<String>> scannedExhibitors = new HashMap<>();        // owner -> exhibitor ids
    static final Map<String, List<JsonObject>> notifications = new HashMap<>();       // owner -> notifications
    static int adViews;
    /** The time the live session card is worked out from; a test may set it. */
    public static Clock clock = Clock.systemUTC();
    private static final Random random = new Random();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d MMM uuuu", Locale.ENGLISH);

    /** The calls of one area of the app, each area in a file of its own beside this one. */
    interface Area {
        /** The reply to a signed-in call of this type, or null when the type is not this area's. */
        JsonObject call(String type, Session s, Map<String, String> p);
    }

    private static final Area[] AREAS = {ProgrammeApi::call, ContentApi::call, new CommunityApi(), HomeExtrasApi::call, ProfileApi::call, PeopleApi::call, new ExhibitionApi(), ListsApi::call, AppointmentsApi::call};

    /** A session token: a delegate's, or a guest's when delegateId is null. */
    static class Session {
        final String delegateId;

        Session(String delegateId) {
            this.delegateId = delegateId;
        }
    }

    public static synchronized void start() {
        if (seed == null) reset();
        if (executor == null) {
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
        }
        try {
            if (http == null) {
                HttpServer s = HttpServer.create();
                if (bind(s, 80)) {
                    s.createContext("/", StubServer::handleHttp);
                    s.setExecutor(executor);
                    s.start();
                    http = s;
                }
            }
            if (https == null) {
                HttpsServer s = HttpsServer.create();
                if (bind(s, 443)) {
                    s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    s.createContext("/", StubServer::handleHttps);
                    s.setExecutor(executor);
                    s.start();
                    https = s;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("stub server failed to start", e);
        }
    }

    public static synchronized void reset() {
        seed = loadSeed();
        delegates.clear();
        for (JsonElement e : seed.getAsJsonArray("delegates")) {
            JsonObject d = e.getAsJsonObject();
            delegates.put(str(d, "delegate_id"), d);
        }
        tokens.clear();
        notes.clear();
        favouriteContacts.clear();
        scannedContacts.clear();
        scannedExhibitors.clear();
        notifications.clear();
        adViews = 0;
        PastEventsApi.reset();
        ProgrammeApi.reset();
        clock = Clock.systemUTC();
        ContentApi.reset();
        CommunityApi.reset();
        ProfileApi.reset();
        PeopleApi.reset();
        AppointmentsApi.reset();
    }

    public static void stop() {
        synchronized (StubServer.class) {
            if (http != null) http.stop(0);
            if (https != null) https.stop(0);
            http = null;
            https = null;
            if (executor != null) executor.shutdownNow();
            executor = null;
        }
    }

    private static boolean bind(HttpServer s, int port) throws IOException {
        try {
            s.bind(new InetSocketAddress("127.0.0.1", port), 0);
            return true;
        } catch (BindException e) {
            log("port " + port + " is already bound (another copy of the stub?), carrying on");
            return false;
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static JsonObject loadSeed() {
        try (InputStream in = seedStream()) {
            JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // the current edition (the first event and every dated entry beside it, not the past
            // editions nor the other events) runs now: its first day is today in the event's time zone
            long days = ChronoUnit.DAYS.between(firstDay(seed), LocalDate.now(ZoneId.of(str(seed, "time_zone"))));
            for (String key : seed.keySet()) {
                if (!key.equals("events") && !key.equals("past_events")) moveDates(seed.get(key), days);
            }
            moveDates(seed.getAsJsonArray("events").get(0), days);
            return seed;
        } catch (IOException e) {
            throw new RuntimeException("cannot read the stub seed " + SEED_FILE, e);
        }
    }

    /** The first day of the current edition, as served. */
    public static synchronized LocalDate firstDay() {
        return firstDay(seed);
    }

    private static LocalDate firstDay(JsonObject seed) {
        return LocalDate.parse(str(seed.getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonObject("event_details"), "event_start_date"));
    }

    /** The same element with each of its dates (yyyy-MM-dd, or d MMM yyyy) moved by these days. */
    private static JsonElement moveDates(JsonElement e, long days) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) kv.setValue(moveDates(kv.getValue(), days));
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, moveDates(e.getAsJsonArray().get(i), days));
        } else if (e.isJsonPrimitive() && e.getAsString().matches("\\d{4}-\\d{2}-\\d{2}")) {
            return new JsonPrimitive(LocalDate.parse(e.getAsString()).plusDays(days).toString());
        } else if (e.isJsonPrimitive() && e.getAsString().matches("\\d{1,2} [A-Z][a-z]{2} \\d{4}")) {
            return new JsonPrimitive(LocalDate.parse(e.getAsString(), DAY).plusDays(days).format(DAY));
        }
        return e;
    }

    private static InputStream seedStream() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        return in != null ? in : new FileInputStream(SEED_FILE);
    }

    // ---- HTTP: images (media.example) ----

    private static void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            if (host.equals("media.example")) {
                byte[] photo = ProfileApi.photo(path);
                send(ex, 200, "image/png", path.startsWith("/badge/") ? HomeExtrasApi.badgeImage(path)
                        : photo != null ? photo : png(path));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            fault(ex, e);
        }
    }

    private static void events(HttpExchange ex, String id) throws IOException {
        JsonElement reply = null;
        synchronized (StubServer.class) {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("events")) {
                JsonObject details = e.getAsJsonObject().getAsJsonObject("event_details");
                if (id.isEmpty()) {
                    list.add(obj("event_id", Integer.parseInt(str(details, "event_id")), "event_name", str(details, "event_name"),
                            "event_start_date", str(details, "event_start_date"), "event_end_date", str(details, "event_end_date")));
                } else if (str(details, "event_id").equals(id)) {
                    reply = e.deepCopy();
                }
            }
            if (id.isEmpty()) reply = obj("data", list);
        }
        if (reply == null) {
            sendJson(ex, 404, obj("message", "Event not found"));
        } else {
            sendJson(ex, 200, reply);
        }
    }

    // ---- HTTPS: event config (events.example), app API (api/index.php) and web pages ----

    private static void handleHttps(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/m1/events")) {
                events(ex, path.substring("/api/m1/events".length()).replaceAll("^/+|/+$", ""));
            } else if (path.equals("/api/index.php")) {
                Map<String, String> p = params(ex);
                JsonObject reply;
                synchronized (StubServer.class) {
                    reply = api(p.getOrDefault("type", ""), p);
                }
                sendJson(ex, 200, reply);
            } else if (path.endsWith(".jpg")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith(CommunityApi.PATH)) {
                Map<String, String> p = CommunityApi.request(ex);
                if (p != null) {
                    JsonObject reply;
                    synchronized (StubServer.class) {
                        reply = api(p.get("type"), p);
                    }
                    sendJson(ex, 200, reply);
                }
            } else {
                boolean posted = ex.getRequestMethod().equals("POST");
                Map<String, String> p = params(ex);
                String page;
                synchronized (StubServer.class) {
                    page = ContentApi.page(path, tokens.get(p.get("token")), p, posted);
                    if (page == null) page = ListsApi.page(path);
                }
                if (page == null) {
                    page = "<!DOCTYPE html><html><head><title>" + path + "</title></head><body><h1>" + path
                            + "</h1></body></html>";
                }
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            fault(ex, e);
        }
    }

    private static JsonObject api(String type, Map<String, String> p) {
        switch (type) {
            case "validation": return validation(p);
            case "login": return login(p);
            case "guest_login": return guestLogin(p);
            case "spot_register": return spotRegister(p);
        }
        if (p.containsKey("year")) return PastEventsApi.call(type, p);
        Session s = tokens.get(p.get("token"));
        if (s == null) return fail(INVALID_TOKEN);
        switch (type) {
            case "logout":
                tokens.remove(p.get("token"));
                return obj("status", true, "msg", "Logged out");
            case "chat_registration": return chatRegistration(s, p);
            case "forceupdate": return forceUpdate(p);
            case "zoom": return obj("status", true, "live_subsession", liveSession());
            case "sponsors_ad": return obj("status", true, "info", seed.getAsJsonArray("sponsor_ads").deepCopy());
            case "ads_count":
                adViews++;
                return obj("status", true);
            case "drawer_count": return drawerCount(s);
            case "session_status": {
                JsonObject flags = seed.getAsJsonObject("status_flags");
                return obj("status", true, "info", arr(obj("quiz_status", flags.get("quiz_status").getAsBoolean(),
                        "poll_satus", flags.get("poll_status").getAsBoolean())));
            }
            case "survey_status":
                return seed.getAsJsonObject("status_flags").get("survey_status").getAsBoolean()
                        ? obj("status", true) : fail("Feedback is not open now");
            default:
                for (Area a : AREAS) {
                    JsonObject reply = a.call(type, s, p);
                    if (reply != null) return reply;
                }
                return fail("Unknown request type " + type);
        }
    }

    private static JsonObject validation(Map<String, String> p) {
        JsonObject d = findDelegate(p.get("delegate_id"));
        if (d == null) return fail("You are not registered for this event. Please register to continue.");
        return obj("status", true, "msg", "Welcome, " + str(d, "badge"),
                "info", arr(obj("badge", str(d, "badge"), "delegate_id", str(d, "delegate_id"))));
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject d = findDelegate(p.get("delegate_id"));
        if (d == null || !str(d, "password").equals(p.get("user_password"))) return fail("Invalid credentials");
        String id = str(d, "delegate_id");
        String token = newToken();
        tokens.put(token, new Session(id));
        String img = str(d, "img_link");
        return obj("status", true, "info", arr(obj("token", token,
                "qr_image", "http://media.example/badge/qr/" + id + ".png",
                "barcode_image", "http://media.example/badge/barcode/" + id + ".png",
                "badge", str(d, "badge"), "delegate_id", id, "img_link", img.isEmpty() ? NO_PHOTO : img)));
    }

    private static JsonObject guestLogin(Map<String, String> p) {
        String token = newToken();
        tokens.put(token, new Session(null));
        return obj("status", true, "info", arr(obj("token", token)));
    }

    private static JsonObject spotRegister(Map<String, String> p) {
        String email = p.getOrDefault("user_email", "").trim();
        String name = p.getOrDefault("user_name", "").trim();
        if (email.isEmpty() || name.isEmpty()) return fail("Please enter your name and email");
        if (findDelegate(email) != null) return fail("This email is already registered");
        int max = 0;
        for (String id : delegates.keySet()) max = Math.max(max, Integer.parseInt(id));
        String id = String.valueOf(max + 1);
        String otp = String.format("%06d", random.nextInt(1000000));
        delegates.put(id, obj("delegate_id", id, "badge", name, "email", email,
                "mobile", p.getOrDefault("user_phone", ""), "password", otp,
                "designation", p.getOrDefault("user_designation", ""), "company", p.getOrDefault("user_company", ""),
                "country", p.getOrDefault("user_country", ""), "img_link", ""));
        // No email or SMS goes out here: the OTP exists only as the new delegate's password and in
        // this reply's message, even though the message says it has been sent to the email
        // address.
        return obj("status", true, "msg", "Registration successful. Your login OTP " + otp + " has been sent to " + email,
                "info", arr(obj("badge", name, "delegate_id", id)));
    }

    private static JsonObject chatRegistration(Session s, Map<String, String> p) {
        if (s.delegateId == null) return fail("Please log in to use chat");
        delegates.get(s.delegateId).addProperty("fcm_user_id", p.getOrDefault("fcm_user_id", ""));
        return obj("status", true, "msg", "Chat registered");
    }

    private static JsonObject forceUpdate(Map<String, String> p) {
        JsonObject v = seed.getAsJsonObject("app_version");
        if (version(p.get("version_code")).compareTo(version(str(v, "min_version"))) >= 0) return obj("status", true);
        return obj("status", false, "msg", str(v, "update_msg"), "type", str(v, "update_type"));
    }

    private static BigDecimal version(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The session running now in the event's time zone, else the next one to start, else null. */
    private static JsonObject liveSession() {
        LocalDateTime now = LocalDateTime.now(clock.withZone(ZoneId.of(str(seed, "time_zone"))));
        JsonObject next = null;
        LocalDateTime nextStart = null;
        for (JsonElement e : seed.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            LocalDateTime start = LocalDateTime.parse(str(s, "date") + "T" + str(s, "start_time"));
            LocalDateTime end = LocalDateTime.parse(str(s, "date") + "T" + str(s, "end_time"));
            if (!now.isBefore(start) && now.isBefore(end)) return sessionCard(s, false);
            if (start.isAfter(now) && (nextStart == null || start.isBefore(nextStart))) {
                next = s;
                nextStart = start;
            }
        }
        return next == null ? null : sessionCard(next, true);
    }

    private static JsonObject sessionCard(JsonObject s, boolean upcoming) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : s.getAsJsonArray("speakers")) {
            JsonObject d = delegates.get(id.getAsString());
            if (d != null) names.add(str(d, "badge"));
        }
        return obj("start_time", str(s, "start_time"), "end_time", str(s, "end_time"), "date", str(s, "date"),
                "isupcoming", upcoming, "main_topic", str(s, "name"), "speaker", String.join(", ", names),
                "id", str(s, "id"), "meeting_id", str(s, "meeting_id"));
    }

    private static JsonObject drawerCount(Session s) {
        String me = s.delegateId;
        return obj("status", true, "notifications", ListsApi.unread(me), "notes", count(notes, me),
                "contacts", count(favouriteContacts, me), "scanned", count(scannedContacts, me),
                "appointments", String.valueOf(AppointmentsApi.count(me)), "exhibitor", count(scannedExhibitors, me),
                "user_type", null);
    }

    private static String count(Map<String, ?> store, String owner) {
        Object o = owner == null ? null : store.get(owner);
        int n = o instanceof Map ? ((Map<?, ?>) o).size() : o instanceof Collection ? ((Collection<?>) o).size() : 0;
        return String.valueOf(n);
    }

    /** A delegate by id, email (any case) or mobile. */
    static JsonObject findDelegate(String key) {
        if (key == null || key.trim().isEmpty()) return null;
        String k = key.trim();
        for (JsonObject d : delegates.values()) {
            if (k.equals(str(d, "delegate_id")) || k.equalsIgnoreCase(str(d, "email")) || k.equals(str(d, "mobile"))) return d;
        }
        return null;
    }

    private static String newToken() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE) + Long.toHexString(System.nanoTime());
    }

    // ---- small helpers ----

    /** Query string and x-www-form-urlencoded body, merged (the body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.startsWith("{")) parseForm(body, p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject fail(String msg) {
        return obj("status", false, "msg", msg);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void fault(HttpExchange ex, Exception e) throws IOException {
        log("request " + ex.getRequestURI() + " failed: " + e);
        e.printStackTrace();
        send(ex, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
    }

    /** A 48x48 PNG of one colour chosen from the path. */
    private static byte[] png(String path) throws IOException {
        int size = 48;
        // Every path gets a generated 48x48 picture in one colour worked out from the path's hash,
        // sent as PNG even when the name ends in .jpg, including paths where nothing was ever
        // stored. A real image host sends the stored image itself.
        int rgb = (path.hashCode() * 0x9E3779B9) | 0x202020;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (1 + 3 * size) + 1 + 3 * x;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static void log(String msg) {
        System.out.println("StubServer: " + msg);
    }
}

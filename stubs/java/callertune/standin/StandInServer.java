// A stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 (a free
// port) that answers the API the app's jobs call (see API.md) from a made-up catalogue
// (catalogue.json next to this class) and per-number state kept in memory. The tests and the start
// (Launcher) run the app against it; it is not part of the app.
package callertune.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Start with {@code new StandInServer().start()} (or {@link #launch()}); point the app at
 * {@link #endpoint()} through the system property "callertune.endpoint". Billing answers unpaid
 * unless a test subclass overrides {@link #paid(String, JsonObject)}.
 */
public class StandInServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final String[] RANK_KEYS = {"Top", "New", "Recommend", "Free", "Hot"};

    private HttpServer server;
    private ExecutorService pool;
    private String base;
    private JsonObject cat;
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, JsonObject> songs = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> pending = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JsonObject device;
    private int nextGroupId = 101;

    /** A content of the catalogue: a single (type 1), a DJ package (2) or a compilation (3). */
    private static final class Item {
        String id, name, singer = "", price;
        int type, toneType;
        Set<Integer> ranks = new HashSet<>();
        List<String> songs = new ArrayList<>();
        JsonObject json;
    }

    /** What the stand-in keeps per phone number. Lists hold the newest first. */
    private static final class User {
        String phone;
        final List<JsonObject> tones = new ArrayList<>(), trans = new ArrayList<>(), zones = new ArrayList<>();
        final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
        final Map<Integer, List<String>> members = new HashMap<>();
        final Set<Long> read = new HashSet<>();
    }

    /** An answer other than 200: the error object the app reads as AgmoError. */
    private static final class Err extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body = new JsonObject();

        Err(int status, int code, String title, String message) {
            super(message);
            this.status = status;
            body.addProperty("ErrorCode", code);
            body.addProperty("ErrorTitle", title);
            body.addProperty("ErrorMessage", message);
            body.addProperty("ErrorCodeDescription", title + " (" + code + ")");
        }
    }

    private static final class Req {
        String method, path, body;
        final Map<String, String> q = new HashMap<>();

        String q(String name) {
            return q.getOrDefault(name, "");
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(q(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static StandInServer launch() throws IOException {
        return new StandInServer().start();
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        load();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String endpoint() {
        return base + "/Api";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code issued for a number (any form: "+60 12-345", "012345"). */
    public synchronized String lastCode(String phone) {
        return codes.get(norm(phone));
    }

    /** The JSON object of the last /Device/Register call, or null. */
    public synchronized JsonObject registeredDevice() {
        return device == null ? null : device.deepCopy();
    }

    /** The "Token" of the last registered device, or null. */
    public synchronized String lastPushToken() {
        return device != null && device.has("Token") && !device.get("Token").isJsonNull() ? device.get("Token").getAsString() : null;
    }

    /** Carrier billing stands in unpaid; only a test subclass may answer true. */
    protected boolean paid(String phone, JsonObject content) {
        return false;
    }

    // ---------------------------------------------------------------- catalogue

    private void load() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("catalogue.json")) {
            cat = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray singers = cat.getAsJsonArray("singers");
        for (JsonElement e : cat.getAsJsonArray("singles")) addSingle(e.getAsJsonObject(), e.getAsJsonObject().get("id").getAsString(), "", singers);
        for (JsonElement e : cat.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            for (int n = 1; n <= s.get("count").getAsInt(); n++)
                addSingle(s, s.get("id").getAsString() + String.format("%02d", n), " " + n, singers);
        }
        for (JsonElement e : cat.getAsJsonArray("packages")) addItem(e.getAsJsonObject(), 2, "DJ Package");
        for (JsonElement e : cat.getAsJsonArray("compilations")) addItem(e.getAsJsonObject(), 3, "Compilation");
    }

    private void addSingle(JsonObject s, String id, String suffix, JsonArray singers) {
        int singer = s.get("s").getAsInt();
        JsonObject song = new JsonObject();
        song.addProperty("ContentType", 1);
        song.addProperty("ContentId", id);
        song.addProperty("Name", s.get("name").getAsString() + suffix);
        song.addProperty("Alias1", s.get("name").getAsString() + suffix);
        song.addProperty("PreListenUrl", base + "/media/" + id + ".wav");
        song.addProperty("PictureUrl", base + "/media/" + id + ".png");
        song.addProperty("SingerId", singer + 1);
        song.addProperty("SingerName", singers.get(singer).getAsString());
        song.addProperty("SingerAlias1", singers.get(singer).getAsString());
        song.addProperty("Duration", 1000);
        songs.put(id, song);
        String label = "";
        for (JsonElement t : cat.getAsJsonArray("toneTypes"))
            if (t.getAsJsonObject().get("id").getAsInt() == s.get("t").getAsInt()) label = t.getAsJsonObject().get("label").getAsString();
        Item it = addItem(s, 1, label, id, s.get("name").getAsString() + suffix);
        it.singer = singers.get(singer).getAsString();
        it.songs.add(id);
        it.json.add("RingDetails", song);
    }

    private void addItem(JsonObject s, int type, String label) {
        Item it = addItem(s, type, label, s.get("id").getAsString(), s.get("name").getAsString());
        for (JsonElement e : s.getAsJsonArray("songs")) it.songs.add(e.getAsString());
    }

    private Item addItem(JsonObject s, int type, String label, String id, String name) {
        Item it = new Item();
        it.id = id;
        it.name = name;
        it.type = type;
        it.toneType = s.get("t").getAsInt();
        it.price = s.get("p").getAsString();
        for (JsonElement k : s.getAsJsonArray("k")) it.ranks.add(k.getAsInt());
        if ("0".equals(it.price)) it.ranks.add(4);
        String renewal = s.get("r").getAsString();
        JsonObject c = new JsonObject();
        c.addProperty("ContentType", type);
        c.addProperty("ContentID", id);
        c.addProperty("ContentName", name);
        c.addProperty("PurchasePrice", it.price);
        c.addProperty("PurchaseUsageDuration", String.valueOf(days(renewal)));
        c.addProperty("RenewalType", renewal);
        c.addProperty("MonthlyRenewalPrice", it.price);
        c.addProperty("WeeklyRenewalPrice", it.price);
        c.addProperty("DailyRenewalPrice", it.price);
        c.addProperty("LeafCategoryName", label);
        c.addProperty("Seq", items.size() + 1);
        it.json = c;
        items.put(id, it);
        return it;
    }

    private static int days(String renewal) {
        return "3".equals(renewal) ? 1 : "2".equals(renewal) ? 7 : 30;
    }

    private String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().replace("{base}", base) : "";
    }

    private Item item(String id) {
        Item it = items.get(id);
        if (it == null) throw new Err(404, 404, "Not found", "This content is no longer available.");
        return it;
    }

    private List<JsonObject> contents(Predicate<Item> p) {
        List<JsonObject> l = new ArrayList<>();
        for (Item it : items.values()) if (p.test(it)) l.add(it.json);
        return l;
    }

    private boolean toneTypeMatches(Item it, int toneType) {
        boolean known = false;
        for (JsonElement t : cat.getAsJsonArray("toneTypes")) known |= t.getAsJsonObject().get("id").getAsInt() == toneType;
        return !known || it.toneType == 0 || it.toneType == toneType;
    }

    private List<JsonObject> ranked(int toneType, int contentType, int rankType) {
        return contents(it -> it.type == contentType && toneTypeMatches(it, toneType) && (rankType == -999 || it.ranks.contains(rankType)));
    }

    private static JsonArray page(List<? extends JsonElement> l, int skip, int take) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, skip); i < l.size() && (take <= 0 || i < skip + take); i++) a.add(l.get(i));
        return a;
    }

    private JsonObject photo(long id, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("ImageId", id);
        p.addProperty("ImageUrl", base + "/media/" + name + ".png");
        p.addProperty("ThumbnailUrl", base + "/media/" + name + "-thumb.png");
        p.addProperty("Caption", "");
        return p;
    }

    private JsonObject promo(JsonObject p, int seq) {
        long id = p.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("PromoId", id);
        o.addProperty("Title", text(p, "title"));
        o.addProperty("Subtitle", text(p, "sub"));
        o.addProperty("Sequence", seq);
        o.addProperty("ContentId", text(p, "content"));
        o.addProperty("ContentLabel", text(p, "label"));
        o.add("Image", photo(id, "promo" + id));
        JsonArray list = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("contents")) list.add(item(e.getAsString()).json);
        o.add("ContentList", list);
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            try (InputStream in = ex.getRequestBody()) {
                r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null)
                for (String kv : query.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) r.q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            if (r.path.startsWith("/media/")) {
                String name = r.path.substring(7);
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : name.endsWith(".html") ? "text/html; charset=utf-8" : null;
                if (type == null) throw new Err(404, 404, "Not found", "No such file.");
                out = name.endsWith(".png") ? png() : name.endsWith(".wav") ? wav()
                        : "<html><body><p>A page of the test stand-in.</p></body></html>".getBytes(StandardCharsets.UTF_8);
            } else if (r.path.startsWith("/Api/")) {
                JsonElement answer;
                synchronized (this) {
                    answer = route(r, r.path.substring(4));
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                throw new Err(404, 404, "Not found", "Unknown request: " + r.path);
            }
        } catch (Err e) {
            status = e.status;
            type = "application/json; charset=utf-8";
            out = e.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            type = "application/json; charset=utf-8";
            out = new Err(400, 400, "Bad request", "The request could not be read: " + e).body.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void method(Req r, String m) {
        if (!r.method.equals(m)) throw new Err(405, 405, "Method not allowed", r.path + " expects " + m + ", not " + r.method + ".");
    }

    private static JsonObject body(Req r) {
        JsonElement e = JsonParser.parseString(r.body);
        if (!e.isJsonObject()) throw new Err(400, 400, "Bad request", "A JSON object was expected.");
        return e.getAsJsonObject();
    }

    private static JsonObject result(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("Result", value);
        return o;
    }

    private JsonElement route(Req r, String path) {
        String token = r.q("accessToken");
        if (!token.isEmpty() && !tokens.containsKey(token))
            throw new Err(401, 1005, "Invalid token", "Your session has expired. Please log in again.");
        User u = token.isEmpty() ? null : user(tokens.get(token));
        int take = r.i("take", 15), skip = r.i("skip", 0), count = r.i("showCount", 100), pageNo = Math.max(0, r.i("pageNo", 0));
        switch (path) {
            case "/Device/Register":
                method(r, "POST");
                device = body(r);
                return new JsonObject();
            case "/Account/Login":
                method(r, "POST");
                return login(body(r));
            case "/Account/Logout":
                method(r, "POST");
                tokens.remove(token);
                return new JsonObject();
            case "/Content/ToneTypes": {
                method(r, "GET");
                JsonArray a = new JsonArray();
                for (JsonElement e : cat.getAsJsonArray("toneTypes")) {
                    JsonObject t = new JsonObject();
                    t.addProperty("ToneTypeId", e.getAsJsonObject().get("id").getAsInt());
                    t.addProperty("ToneTypeLabel", text(e.getAsJsonObject(), "label"));
                    t.addProperty("IsLeafNode", true);
                    t.addProperty("ParentTypeId", 0);
                    a.add(t);
                }
                return a;
            }
            case "/Content/Home": {
                method(r, "GET");
                int toneType = r.i("toneTypeId", 4), contentType = r.i("contentType", 1);
                JsonObject h = new JsonObject();
                for (int k = 1; k <= 5; k++) h.add(RANK_KEYS[k - 1], page(ranked(toneType, contentType, k), 0, 10));
                JsonArray tiles = new JsonArray();
                JsonArray titles = cat.getAsJsonObject("tiles").getAsJsonArray(String.valueOf(contentType));
                for (int k = 0; titles != null && k < titles.size(); k++) {
                    JsonObject t = new JsonObject();
                    t.addProperty("Title", titles.get(k).getAsString());
                    t.addProperty("ContentType", contentType);
                    t.addProperty("RankType", k + 1);
                    tiles.add(t);
                }
                h.add("DynamicTile", tiles);
                return h;
            }
            case "/Content/List":
                method(r, "GET");
                return page(ranked(r.i("toneTypeId", 4), r.i("contentType", 1), r.i("rankType", -999)), skip, take);
            case "/Content/single":
                method(r, "GET");
                return item(r.q("contentId")).json;
            case "/Content/SongList": {
                method(r, "GET");
                JsonArray a = new JsonArray();
                Item it = items.get(r.q("contentId"));
                // a content the catalogue lacks has no songs: the app then says "no content"
                if (it != null) for (String id : it.songs) a.add(songs.get(id));
                return a;
            }
            case "/Content/PreListenUrlV2":
                method(r, "GET");
                if (!songs.containsKey(r.q("contentId"))) item(r.q("contentId"));
                return result(new JsonPrimitive(base + "/media/" + r.q("contentId") + ".wav"));
            case "/Content/FreeContent": {
                method(r, "GET");
                int toneType = r.i("toneTypeId", 4);
                for (Item it : items.values())
                    if (it.type == 2 && "0".equals(it.price) && toneTypeMatches(it, toneType)) return it.json;
                throw new Err(404, 404, "Not found", "There is no free content right now.");
            }
            case "/Content/buy":
            case "/Content/gift":
                method(r, "POST");
                return purchase(login(u), body(r), path.endsWith("gift"));
            case "/Content/Search": {
                method(r, "GET");
                String in = r.q("input").toLowerCase(Locale.ROOT);
                return page(contents(it -> it.name.toLowerCase(Locale.ROOT).contains(in) || it.singer.toLowerCase(Locale.ROOT).contains(in)), skip, take);
            }
            case "/Content/Suggest": {
                method(r, "GET");
                String in = r.q("input").toLowerCase(Locale.ROOT);
                Set<String> s = new LinkedHashSet<>();
                for (Item it : items.values())
                    for (String text : new String[]{it.name, it.singer})
                        if (!in.isEmpty() && s.size() < 10 && text.toLowerCase(Locale.ROOT).contains(in)) s.add(text);
                JsonArray a = new JsonArray();
                s.forEach(a::add);
                return a;
            }
            case "/Manage/GetToneList": {
                method(r, "GET");
                // a package's or compilation's tone names no song: its detail lists the songs
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject t : login(u).tones) {
                    JsonObject o = t.deepCopy();
                    if (o.get("ContentType").getAsInt() != 1) o.remove("RingDetails");
                    l.add(o);
                }
                return subscribed(u, l, count, pageNo);
            }
            case "/Manage/GetTransactionHistory": {
                method(r, "GET");
                String from = r.q("startDate"), to = r.q("endDate"), type = String.valueOf(r.i("operType", 1));
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject t : login(u).trans) {
                    String day = t.get("OperTime").getAsString().substring(0, 10);
                    if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
                            && ("1".equals(type) || type.equals(t.get("OperType").getAsString()))) l.add(t);
                }
                return subscribed(u, l, count, pageNo);
            }
            case "/Manage/GetUserGroupList":
                method(r, "GET");
                return subscribed(u, new ArrayList<>(login(u).groups.values()), count, pageNo);
            case "/Manage/GetUserGroupMemberList": {
                method(r, "GET");
                List<JsonPrimitive> l = new ArrayList<>();
                for (String m : members(login(u), r.q("callingGrpID"))) l.add(new JsonPrimitive(m));
                return page(l, pageNo * count, count);
            }
            case "/Manage/ManageUserGroup":
                method(r, "POST");
                return manageGroup(login(u), r.i("operType", 0), body(r));
            case "/Manage/ManageUserGroupMember":
                method(r, "GET");
                return manageMember(login(u), r.i("operType", 0), r.q("callingGrpID"), r.q("callingNumber"));
            case "/Manage/GetTimezoneList":
                method(r, "GET");
                return subscribed(u, login(u).zones, count, pageNo);
            case "/Manage/GetAvailableTimezoneToneList": {
                method(r, "GET");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject t : login(u).tones) if (zone(u, t.get("ContentId").getAsString()) == null) l.add(t);
                return page(l, pageNo * count, count);
            }
            case "/Manage/AddTimezone":
            case "/Manage/ModifyTimezone":
                method(r, "POST");
                return manageZone(login(u), body(r), path.endsWith("AddTimezone"), r.q("newContentId"));
            case "/Manage/DeleteTimezone":
                method(r, "GET");
                login(u).zones.remove(existingZone(u, r.q("contentId")));
                return new JsonObject();
            case "/Manage/DeleteTone": {
                method(r, "GET");
                JsonObject tone = tone(login(u), r.q("contentId"));
                if (tone == null) throw new Err(404, 404, "Not found", "This tune is not in your tunes.");
                u.tones.remove(tone);
                u.zones.remove(zone(u, r.q("contentId")));
                Item it = items.get(r.q("contentId"));
                if (it != null) transaction(u, 3, "Unsubscribed", it, "0");
                return new JsonObject();
            }
            case "/Notification/List": {
                method(r, "GET");
                if (u == null) return new JsonArray();
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : cat.getAsJsonArray("notifications")) l.add(notification(e.getAsJsonObject(), u));
                l.sort((a, b) -> b.get("CreateDate").getAsString().compareTo(a.get("CreateDate").getAsString()));
                return page(l, skip, take);
            }
            case "/Notification/AllRead":
                method(r, "PUT");
                for (JsonElement e : cat.getAsJsonArray("notifications")) login(u).read.add(e.getAsJsonObject().get("id").getAsLong());
                return new JsonObject();
            case "/Notification/UnreadCount": {
                method(r, "GET");
                int n = 0;
                for (JsonElement e : cat.getAsJsonArray("notifications")) if (!login(u).read.contains(e.getAsJsonObject().get("id").getAsLong())) n++;
                return result(new JsonPrimitive(n));
            }
            case "/Banner/List": {
                method(r, "GET");
                int type = r.i("bannerType", 0), seq = 0;
                JsonArray a = new JsonArray();
                for (JsonElement e : cat.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject();
                    if (b.get("type").getAsInt() != type) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("BannerId", b.get("id").getAsLong());
                    o.addProperty("BannerType", type);
                    o.addProperty("Title", text(b, "title"));
                    o.addProperty("Subtitle", text(b, "sub"));
                    o.addProperty("Sequence", ++seq);
                    o.addProperty("ActionType", b.get("action").getAsInt());
                    o.addProperty("ActionContent", text(b, "content"));
                    o.addProperty("ContentLabel", text(b, "label"));
                    o.add("Image", photo(b.get("id").getAsLong(), "banner" + b.get("id").getAsLong()));
                    a.add(o);
                }
                return a;
            }
            case "/Promo": {
                method(r, "GET");
                int seq = 0;
                for (JsonElement e : cat.getAsJsonArray("promos")) {
                    JsonObject p = promo(e.getAsJsonObject(), ++seq);
                    if (r.q("promoId").equals(p.get("PromoId").getAsString())) return p;
                }
                throw new Err(404, 404, "Not found", "This promotion has ended.");
            }
            default:
                throw new Err(404, 404, "Not found", "Unknown request: " + path);
        }
    }

    // ---------------------------------------------------------------- sign-in and state

    /** Digits only, one leading 6 dropped: "+60 12-345 6789" and "0123456789" are one number. */
    private static String norm(String phone) {
        String no = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return no.startsWith("6") ? no.substring(1) : no;
    }

    private User user(String phone) {
        return users.computeIfAbsent(phone, p -> {
            User u = new User();
            u.phone = p;
            return u;
        });
    }

    private static User login(User u) {
        if (u == null) throw new Err(401, 1006, "Login required", "Please log in first.");
        return u;
    }

    private JsonObject login(JsonObject body) {
        String phone = norm(text(body, "PhoneNumber")), code = text(body, "VerificationCode");
        if (code.isEmpty()) {
            String issued = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, issued);
            pending.put(phone, issued);
            System.out.println("verification code for " + phone + ": " + issued);
            throw new Err(400, 1003, "Verification code required", "A verification code has been sent to " + phone + ".");
        }
        if (!code.equals(pending.get(phone)))
            throw new Err(400, 1004, "Wrong verification code", "The verification code is not correct. Please try again.");
        pending.remove(phone);
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(token, phone);
        user(phone);
        JsonObject o = new JsonObject();
        o.addProperty("Result", token);
        o.addProperty("UserType", 1);
        return o;
    }

    /** A list of the Manage screens: empty at its first page, to a number with no tone, is 301001 (nothing subscribed). */
    private static JsonArray subscribed(User u, List<JsonObject> l, int count, int pageNo) {
        JsonArray a = page(l, pageNo * count, count);
        if (a.size() == 0 && pageNo == 0 && u.tones.isEmpty())
            throw new Err(400, 10, "Not subscribed", "You have not subscribed to any caller tunes (301001).");
        return a;
    }

    private static JsonObject tone(User u, String contentId) {
        for (JsonObject t : u.tones) if (t.get("ContentId").getAsString().equals(contentId)) return t;
        return null;
    }

    private JsonElement purchase(User payer, JsonObject body, boolean gift) {
        Item it = item(text(body, "ContentId"));
        String receiver = norm(text(body, "ReceiverPhoneNumber"));
        User to = gift ? user(receiver) : payer;
        if (tone(to, it.id) != null)
            throw new Err(409, 2002, "Already subscribed", (gift ? receiver + " already has " : "You already have ") + it.name + ".");
        if (!"0".equals(it.price) && !paid(payer.phone, it.json.deepCopy()))
            throw new Err(402, 2001, "Payment failed", "Your payment could not be completed. Please check your mobile balance and try again.");
        String now = LocalDateTime.now().format(TIME), next = LocalDate.now().plusDays(days(text(it.json, "RenewalType"))).format(DAY);
        JsonObject song = songs.get(it.songs.get(0));
        JsonObject t = new JsonObject();
        t.addProperty("CpID", "1");
        t.addProperty("ToneID", it.id);
        t.addProperty("Price", it.price);
        t.addProperty("Status", "1");
        t.addProperty("ToneName", it.name);
        t.addProperty("SingerName", it.type == 1 ? it.singer : text(it.json, "LeafCategoryName"));
        t.addProperty("UpdateTime", now);
        t.addProperty("ToneValidDay", next);
        t.addProperty("SuspendDate", "");
        t.addProperty("RenewalPrice", it.price);
        t.addProperty("RenewalType", text(it.json, "RenewalType"));
        t.addProperty("NextRenewalDate", next);
        t.addProperty("TonePreListenAddress", text(song, "PreListenUrl"));
        t.addProperty("ContentId", it.id);
        t.addProperty("ContentType", it.type);
        t.addProperty("ToneIndex", to.tones.size() + 1);
        t.addProperty("ToneLong", 1);
        t.add("RingDetails", song);
        to.tones.add(0, t);
        if (gift) {
            transaction(payer, 12, "Gift sent to " + receiver, it, it.price);
            transaction(to, 13, "Gift received from " + payer.phone, it, "0");
        } else {
            transaction(payer, 2, "Subscribed", it, it.price);
        }
        return new JsonObject();
    }

    private void transaction(User u, int type, String desc, Item it, String price) {
        JsonObject t = new JsonObject();
        t.addProperty("OperTime", LocalDateTime.now().format(TIME));
        t.addProperty("OperType", String.valueOf(type));
        t.addProperty("OperDesc", desc);
        t.addProperty("OperMode", "1");
        t.addProperty("OperSource", "App");
        t.addProperty("OperStatus", "Success");
        t.addProperty("ContentID", it.id);
        t.addProperty("ContentName", it.name);
        t.addProperty("ChargedPrice", price);
        t.addProperty("ContentType", String.valueOf(it.type));
        if (it.type == 1) t.add("RingDetails", songs.get(it.id));
        u.trans.add(0, t);
    }

    private static int groupId(User u, String id) {
        try {
            int g = Integer.parseInt(id.trim());
            if (u.groups.containsKey(g)) return g;
        } catch (NumberFormatException e) {
            // not a group of this user
        }
        throw new Err(404, 3002, "Group not found", "This group no longer exists.");
    }

    private static List<String> members(User u, String id) {
        return u.members.get(groupId(u, id));
    }

    private JsonElement manageGroup(User u, int operType, JsonObject body) {
        if (operType == 1) {
            int id = nextGroupId++;
            JsonObject g = new JsonObject();
            g.addProperty("CallingGrpID", String.valueOf(id));
            g.addProperty("CallingName", text(body, "CallingName"));
            g.addProperty("SettingID", text(body, "SettingID"));
            u.groups.put(id, g);
            u.members.put(id, new ArrayList<>());
            return result(new JsonPrimitive(id));
        }
        int id = groupId(u, text(body, "CallingGrpID"));
        if (operType == 2) {
            u.groups.get(id).addProperty("CallingName", text(body, "CallingName"));
            if (body.has("SettingID")) u.groups.get(id).addProperty("SettingID", text(body, "SettingID"));
        } else if (operType == 3) {
            u.groups.remove(id);
            u.members.remove(id);
        } else {
            throw new Err(400, 400, "Bad request", "Unknown operType " + operType + ".");
        }
        return new JsonObject();
    }

    private JsonElement manageMember(User u, int operType, String groupId, String number) {
        int id = groupId(u, groupId);
        List<String> list = u.members.get(id);
        if (operType == 1) {
            for (Map.Entry<Integer, List<String>> e : u.members.entrySet())
                if (e.getKey() != id && e.getValue().contains(number))
                    throw new Err(409, 3001, "Already in a group", number + " is already in the group " + text(u.groups.get(e.getKey()), "CallingName") + ".");
            if (!list.contains(number)) list.add(number);
        } else if (operType == 2) {
            list.remove(number);
        } else {
            throw new Err(400, 400, "Bad request", "Unknown operType " + operType + ".");
        }
        return new JsonObject();
    }

    private static JsonObject zone(User u, String contentId) {
        for (JsonObject z : u.zones) if (z.get("ContentId").getAsString().equals(contentId)) return z;
        return null;
    }

    private static JsonObject existingZone(User u, String contentId) {
        JsonObject z = zone(u, contentId);
        if (z == null) throw new Err(404, 3102, "Time zone not found", "This time zone no longer exists.");
        return z;
    }

    private JsonElement manageZone(User u, JsonObject body, boolean add, String newContentId) {
        String id = text(body, "ContentId");
        JsonObject old = add ? null : existingZone(u, id);
        if (!add && !newContentId.isEmpty()) id = newContentId;
        JsonObject tone = tone(u, id);
        if (tone == null) throw new Err(404, 3101, "Tune not found", "This tune is not in your tunes.");
        JsonObject other = zone(u, id);
        if (other != null && other != old) throw new Err(409, 3103, "Time zone exists", "This tune already has a time zone.");
        JsonObject z = body.deepCopy();
        z.addProperty("ContentId", id);
        z.addProperty("ContentType", tone.get("ContentType").getAsInt());
        z.add("RingDetails", tone.get("RingDetails"));
        if (!z.has("SettingList") || z.get("SettingList").isJsonNull()) z.add("SettingList", new JsonArray());
        if (add) u.zones.add(0, z);
        else u.zones.set(u.zones.indexOf(old), z);
        return new JsonObject();
    }

    private JsonObject notification(JsonObject n, User u) {
        JsonObject o = new JsonObject();
        long id = n.get("id").getAsLong();
        o.addProperty("NotificationId", id);
        o.addProperty("NotificationType", n.get("type").getAsInt());
        o.addProperty("Title", text(n, "title"));
        o.addProperty("RelatedId", text(n, "related"));
        o.addProperty("ToneType", n.has("toneType") ? n.get("toneType").getAsInt() : 0);
        o.addProperty("RankType", n.has("rank") ? n.get("rank").getAsInt() : 0);
        o.addProperty("ContentType", n.has("contentType") ? n.get("contentType").getAsInt() : 0);
        o.addProperty("IsRead", u.read.contains(id));
        o.addProperty("CreateDate", OffsetDateTime.now().minusHours(n.get("hoursAgo").getAsLong()).format(ISO));
        return o;
    }

    // ---------------------------------------------------------------- media

    /** A 16x16 placeholder PNG. */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) z.write(new byte[]{(byte) (40 + 12 * x), (byte) 90, (byte) (200 - 8 * y)});
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** One second of a 440 Hz tone, 8 kHz 8-bit mono WAV. */
    private static byte[] wav() {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate);
        for (int i = 0; i < rate; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }
}

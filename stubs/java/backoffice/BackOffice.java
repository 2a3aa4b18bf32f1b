/*
 * Stands in for the app's HTTP back office (the calls declared in nt.common.Api) and for the
 * directions service the branch locator reads routes from, for local runs and tests.
 *
 * Data comes from backoffice.json beside this class on the class path. Changed passwords, support
 * messages and push tokens are kept in memory only. Each call is answered by the last segment of
 * the request path, so any base URL prefix works (e.g. /api/Values/ and /maps/api/directions/).
 */
package backoffice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BackOffice {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String NO_FAMILY = "zzz";

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final JsonArray clients, holdings, transactions, branches, notifications;
    private final Map<String, List<String>> supportMessages = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();

    private BackOffice(HttpServer server) {
        this.server = server;
        JsonObject data;
        try (InputStream in = BackOffice.class.getResourceAsStream("backoffice.json")) {
            if (in == null) throw new IllegalStateException("backoffice.json is not on the class path");
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        clients = data.getAsJsonArray("clients");
        holdings = data.getAsJsonArray("holdings");
        transactions = data.getAsJsonArray("transactions");
        branches = data.getAsJsonArray("branches");
        notifications = data.getAsJsonArray("notifications");
    }

    /** Binds 127.0.0.1 on {@code port} (0 = any free port) and starts serving. */
    public static BackOffice start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            BackOffice office = new BackOffice(server);
            server.createContext("/", office::handle);
            server.start();
            return office;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests received so far, oldest first, each as "<last path segment>?<raw query>" (no "?" without a query). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) {
        BackOffice office = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back office base URL: " + office.url("/api/Values/"));
        System.out.println("Directions base URL:  " + office.url("/maps/api/directions/"));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String rawQuery = uri.getRawQuery();
            requests.add(rawQuery == null ? name : name + "?" + rawQuery);
            if (path.startsWith("/images/")) {
                serveImage(ex, name);
                return;
            }
            Map<String, String> q;
            try {
                q = query(rawQuery);
            } catch (IllegalArgumentException e) {
                send(ex, 400, "text/plain; charset=utf-8", "Bad query encoding");
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            JsonElement answer = answer(name, q, host == null ? url("") : "http://" + host);
            if (answer == null) send(ex, 404, "text/plain; charset=utf-8", "Unknown call: " + name);
            else send(ex, 200, JSON, GSON.toJson(answer));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JsonElement answer(String name, Map<String, String> q, String base) {
        switch (name) {
            case "CheckLogin": return checkLogin(q.get("Id"), q.get("Password"));
            case "View_DP_Holding": return holdings(q.get("HLD_Ac_Code"));
            case "View_Cumulative": return cumulative(q.get("CM_Family_Code"));
            case "GetTransaction": return transactions(q.get("Ac_Code"), q.get("FromDate"), q.get("ToDate"));
            case "GetBranch": return branches(q.get("Latitude"), q.get("Longitude"));
            case "ChangePassword": return changePassword(q.get("cid"), q.get("OldPassword"), q.get("NewPassword"));
            case "GetPassword": return text(getPassword(q.get("cid"), q.get("MobNo"), q.get("Bank")));
            case "CustomeSupport":
                supportMessages.computeIfAbsent(q.get("cid"), k -> new ArrayList<>()).add(q.get("Message"));
                return text(true);
            case "SaveGCM":
                pushTokens.put(q.get("cid"), q.get("regid"));
                return text(true);
            case "GetNotificationByCID": return notifications(q.get("cid"), base);
            // Parameters besides origin and destination, such as an API key, are ignored here; the
            // Directions service refuses requests without a valid key.
            case "json": return directions(q.get("origin"), q.get("destination"));
            default: return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void serveImage(HttpExchange ex, String name) throws IOException {
        try (InputStream in = name.matches("[\\w-]+\\.png") ? BackOffice.class.getResourceAsStream(name) : null) {
            if (in == null) send(ex, 404, "text/plain; charset=utf-8", "No image " + name);
            else send(ex, 200, "image/png", in.readAllBytes());
        }
    }

    // ---- calls ----

    private JsonElement checkLogin(String id, String password) {
        JsonObject me = client(id);
        if (me == null || password == null || !password.equals(s(me, "password"))) return statusOnly(0);
        List<JsonObject> family = new ArrayList<>(Collections.singletonList(me));
        String fcode = s(me, "FCode");
        if (!NO_FAMILY.equalsIgnoreCase(fcode)) {
            for (JsonObject c : rows(clients, "FCode", fcode)) if (c != me) family.add(c);
        }
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject c : family) total = total.add(worth(s(c, "CM_CD")));
        JsonArray out = new JsonArray();
        for (JsonObject c : family) {
            JsonObject o = copy(c, "CM_CD", "CM_Name", "CM_Add1", "CM_Add2", "CM_Add3", "CM_Email", "CM_Telephone", "CM_Mobile", "FCode");
            o.addProperty("Status", 1);
            o.addProperty("Per", total.signum() == 0 ? BigDecimal.ZERO
                    : worth(s(c, "CM_CD")).multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.HALF_UP));
            out.add(o);
        }
        return out;
    }

    private JsonElement holdings(String account) {
        JsonArray out = new JsonArray();
        for (JsonObject h : rows(holdings, "HLD_Ac_Code", account)) {
            JsonObject o = copyAll(h);
            o.addProperty("Value", num(h, "HLD_ac_Pos").multiply(num(h, "SC_Rate")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            o.addProperty("Status", 1);
            out.add(o);
        }
        return out.size() == 0 ? statusOnly(0) : out;
    }

    private JsonElement cumulative(String fcode) {
        Map<String, List<JsonObject>> byIsin = new LinkedHashMap<>();
        for (JsonObject c : rows(clients, "FCode", fcode)) {
            for (JsonObject h : rows(holdings, "HLD_Ac_Code", s(c, "CM_CD"))) {
                byIsin.computeIfAbsent(s(h, "HLD_Isin_Code"), k -> new ArrayList<>()).add(h);
            }
        }
        JsonArray out = new JsonArray();
        for (List<JsonObject> group : byIsin.values()) {
            Map<String, BigDecimal> perAccount = new LinkedHashMap<>();
            for (JsonObject h : group) perAccount.merge(s(h, "HLD_Ac_Code"), num(h, "HLD_ac_Pos"), BigDecimal::add);
            JsonObject o = copy(group.get(0), "HLD_Isin_Code", "SC_Company_Name", "SC_ISIN_Name", "SC_Rate", "HLD_Date");
            BigDecimal qty = perAccount.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
            o.addProperty("Qty", qty.setScale(3, RoundingMode.HALF_UP).toPlainString());
            o.addProperty("Status", 1);
            JsonArray individuals = new JsonArray();
            perAccount.forEach((account, pos) -> {
                JsonObject i = new JsonObject();
                i.addProperty("hld_ac_code", account);
                i.addProperty("hld_ac_pos", pos.setScale(3, RoundingMode.HALF_UP).toPlainString());
                i.addProperty("cm_name", s(client(account), "CM_Name"));
                individuals.add(i);
            });
            o.add("ListIndividual", individuals);
            out.add(o);
        }
        return out.size() == 0 ? statusOnly(0) : out;
    }

    /** from and to are "yyyyMMdd", both inclusive. */
    private JsonElement transactions(String account, String from, String to) {
        if (from == null || to == null || !from.matches("\\d{8}") || !to.matches("\\d{8}")) return statusOnly(0);
        List<JsonObject> all = rows(transactions, "Ac_Code", account), inRange = new ArrayList<>();
        for (JsonObject t : all) if (day(t).compareTo(from) >= 0 && day(t).compareTo(to) <= 0) inRange.add(t);
        inRange.sort(Comparator.comparing((JsonObject t) -> s(t, "Company")).thenComparing(t -> s(t, "Isin_Code"))
                .thenComparing(t -> s(t, "td_ac_type")).thenComparing(BackOffice::day).thenComparing(t -> s(t, "TransactionNo")));
        JsonArray out = new JsonArray();
        for (JsonObject t : inRange) {
            BigDecimal opening = BigDecimal.ZERO;
            for (JsonObject e : all) {
                if (day(e).compareTo(from) < 0 && s(e, "Isin_Code").equals(s(t, "Isin_Code")) && s(e, "td_ac_type").equals(s(t, "td_ac_type"))) {
                    opening = "C".equals(s(e, "Debit_Credit")) ? opening.add(num(e, "Qty")) : opening.subtract(num(e, "Qty"));
                }
            }
            JsonObject o = copyAll(t);
            o.addProperty("Opening_Bal", opening.doubleValue());
            o.addProperty("Status", 1);
            out.add(o);
        }
        return out.size() == 0 ? statusOnly(0) : out;
    }

    private JsonElement branches(String latitude, String longitude) {
        double[] here = point(latitude, longitude);
        if (here == null) return statusOnly(0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : branches) {
            JsonObject b = e.getAsJsonObject(), o = copyAll(b);
            double km = km(here[0], here[1], b.get("Lat").getAsDouble(), b.get("Lon").getAsDouble());
            o.addProperty("Dist", String.format(Locale.ROOT, "%.2f", km));
            o.addProperty("Status", 1);
            list.add(o);
        }
        list.sort(Comparator.comparingDouble(o -> Double.parseDouble(s(o, "Dist"))));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private JsonElement changePassword(String cid, String oldPassword, String newPassword) {
        JsonObject c = client(cid);
        if (c == null || oldPassword == null || newPassword == null || !oldPassword.equals(s(c, "password"))) return text(false);
        c.addProperty("password", newPassword);
        return text(true);
    }

    private boolean getPassword(String cid, String mobile, String bank) {
        JsonObject c = client(cid);
        return c != null && s(c, "mobile").equals(mobile) && s(c, "bank").equalsIgnoreCase(bank);
    }

    private JsonElement notifications(String cid, String base) {
        List<JsonObject> list = rows(notifications, "cid", cid);
        if (list.isEmpty()) return statusOnly("0");
        list.sort(Comparator.comparing((JsonObject n) -> s(n, "SentOn")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject n : list) {
            JsonObject o = copy(n, "Messages", "NotificationDate");
            String image = s(n, "NotificationImageURL");
            o.addProperty("NotificationImageURL", image.startsWith("/") ? base + image : image);
            o.addProperty("Status", "1");
            out.add(o);
        }
        return out;
    }

    /** A straight route origin -> destination, as two steps split at the midpoint. */
    private static JsonElement directions(String origin, String destination) {
        // Only "lat,lng" text is accepted here, and anything else gets INVALID_REQUEST; the
        // Directions service also accepts place names and addresses.
        double[] a = point(origin), b = point(destination);
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.addProperty("status", a == null || b == null ? "INVALID_REQUEST" : "OK");
        out.add("routes", routes);
        if (a == null || b == null) return out;
        double[] mid = {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
        JsonArray steps = new JsonArray();
        for (double[][] segment : new double[][][] {{a, mid}, {mid, b}}) {
            JsonObject polyline = new JsonObject(), step = new JsonObject();
            polyline.addProperty("points", encodePolyline(segment));
            step.add("polyline", polyline);
            steps.add(step);
        }
        // Legs and steps hold only polylines here, while the Directions service also gives each
        // one its distance, duration and start and end locations.
        JsonObject leg = new JsonObject(), route = new JsonObject();
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        routes.add(route);
        return out;
    }

    // ---- helpers ----

    /** Google's encoded polyline format: 1e5-rounded deltas, zig-zag, 5-bit chunks + 63. */
    static String encodePolyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** Great-circle distance in km (haversine). */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** "lat,lng" -> {lat, lng}, or null when not a valid coordinate pair. */
    private static double[] point(String latLng) {
        String[] parts = latLng == null ? new String[0] : latLng.split(",", -1);
        return parts.length == 2 ? point(parts[0], parts[1]) : null;
    }

    private static double[] point(String lat, String lng) {
        try {
            double la = Double.parseDouble(lat.trim()), lo = Double.parseDouble(lng.trim());
            return Math.abs(la) <= 90 && Math.abs(lo) <= 180 ? new double[] {la, lo} : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** The value held by an account: sum of qty x rate over its holdings. */
    private BigDecimal worth(String account) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject h : rows(holdings, "HLD_Ac_Code", account)) sum = sum.add(num(h, "HLD_ac_Pos").multiply(num(h, "SC_Rate")));
        return sum;
    }

    private JsonObject client(String id) {
        List<JsonObject> found = rows(clients, "CM_CD", id);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JsonObject> rows(JsonArray table, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table) if (e.getAsJsonObject().has(key) && s(e.getAsJsonObject(), key).equals(value)) found.add(e.getAsJsonObject());
        return found;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
        return o;
    }

    private static JsonObject copyAll(JsonObject from) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : from.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static BigDecimal num(JsonObject o, String key) {
        return new BigDecimal(s(o, key));
    }

    /** "yyyyMMdd" of a transaction's Bill_Date. */
    private static String day(JsonObject t) {
        return s(t, "Bill_Date").substring(0, 10).replace("-", "");
    }

    private static JsonElement statusOnly(Object status) {
        return GSON.toJsonTree(Collections.singletonList(Collections.singletonMap("Status", status)));
    }

    /** A Call<String> answer: "1" or "0" as a JSON string. */
    private static JsonElement text(boolean ok) {
        return GSON.toJsonTree(ok ? "1" : "0");
    }
}

// Stand-in for the publisher's servers (sign-in, catalogue, purchases, gift codes, sync, sunset,
// lesson files), which cannot be reached from here. A small working server on 127.0.0.1 that
// answers each endpoint the app calls from its own data: users it registered, the catalogue in
// catalogue.json, the lesson folders in lessons/ (zipped when fetched), purchases, gift codes put
// on its list by a test, and the records each user synchronised. The app reaches it through the
// system property escolasabatina.server. Refusals come back as HTTP 200 with the error body the
// app parses.
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PublisherServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final File dataDir;
    private final JSONArray catalogue;

    /**
     * Users, tokens, purchases, gift codes and synchronised records are kept only in these maps,
     * so each new server starts with none of them and forgets them when it stops; only
     * catalogue.json and the lesson folders are read from disk.
     */
    private final Map<String, JSONObject> usersByEmail = new HashMap<>();
    private final Map<String, JSONObject> usersByToken = new HashMap<>();
    private final Map<Long, Set<Long>> purchases = new HashMap<>();
    private final Map<String, Long> giftCodes = new HashMap<>();
    private final Set<String> usedGiftCodes = new HashSet<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, Map<String, JSONObject>> synced = new HashMap<>();
    private final Map<String, List<String[]>> syncDeleted = new HashMap<>();
    private long nextId = 1;
    private Clock clock = Clock.systemDefaultZone();

    /** Starts on 127.0.0.1 at the port given (0 for any); dataDir holds catalogue.json and lessons/. */
    public PublisherServer(int port, File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.catalogue = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Its address, for the escolasabatina.server setting, e.g. "http://127.0.0.1:8080". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests: the clock the sunset endpoint reads. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** For tests: a gift code that redeems the given lesson once. The server ships with none. */
    public synchronized void addGiftCode(String code, long subissueId) {
        giftCodes.put(code, subissueId);
    }

    /** For tests: requests whose path starts with this answer 503, as a server that is down does. */
    public synchronized void failPath(String prefix) {
        failing.add(prefix);
    }

    /** Registers a user as sign-up does; returns its id. */
    public synchronized long addUser(String email, String password, String firstName, String lastName) throws JSONException {
        JSONObject user = new JSONObject().put("id", nextId++).put("email", email).put("password", password)
                .put("nome", firstName).put("sobrenome", lastName);
        usersByEmail.put(email, user);
        return user.getLong("id");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            for (String prefix : failing) {
                if (path.startsWith(prefix)) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
            }
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            JSONObject request = "POST".equals(exchange.getRequestMethod()) ? new JSONObject(read(exchange.getRequestBody())) : new JSONObject();
            Object reply;
            synchronized (this) {
                if (path.equals("/v2/signin.json")) reply = signIn(request);
                else if (path.equals("/v2/signup.json")) reply = signUp(request);
                else if (path.equals("/sso/verify.json")) reply = verify(query(exchange, "token"));
                else if (path.equals("/library/getAllLessons.json")) reply = catalogue(request.optLong("userid"));
                else if (path.endsWith("/purchase/redeem.json")) reply = redeem(request);
                else if (path.endsWith("/sunset/purchase.json")) reply = sunset(request);
                else if (path.endsWith("/purchase.json")) reply = purchase(request);
                else if (path.endsWith("/sync/synchronize.json")) reply = synchronize(request);
                else if (path.endsWith("/user/forgot.json")) reply = forgot(request);
                else if (path.endsWith("/user/create.json")) reply = create(request);
                else if (path.endsWith("/user/auth.json")) reply = auth(request);
                else if (path.startsWith("/files/")) reply = lessonZip(path.substring("/files/".length()));
                else if (path.startsWith("/covers/")) reply = Files.readAllBytes(new File(dataDir, "cover.png").toPath());
                else reply = null;
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = path.startsWith("/covers/") ? "image/png" : "application/zip";
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            body = new JSONObject().toString().getBytes(StandardCharsets.UTF_8);
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- users

    private JSONObject signIn(JSONObject request) throws JSONException {
        JSONObject user = usersByEmail.get(request.optString("email"));
        if (user == null || !user.getString("password").equals(request.optString("password"))) {
            return new JSONObject().put("error", 1).put("message", "E-mail ou senha inválidos.");
        }
        return tokens(user);
    }

    private JSONObject signUp(JSONObject request) throws JSONException {
        String email = request.optString("email");
        if (email.isEmpty() || request.optString("password").isEmpty()) {
            return new JSONObject().put("error", 3).put("message", "Preencha e-mail e senha.");
        }
        if (usersByEmail.containsKey(email)) {
            return new JSONObject().put("error", 2).put("message", "Este e-mail já está cadastrado.");
        }
        addUser(email, request.getString("password"), request.optString("firstname"), request.optString("lastname"));
        return tokens(usersByEmail.get(email));
    }

    private JSONObject tokens(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The header declares "alg" as "none" and the token ends with an empty signature part, so
        // the jwt is unsigned; anything that verifies JSON Web Token signatures would refuse it,
        // and only the "uid" in its payload carries information here.
        String header = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(new JSONObject().put("uid", "cpb-" + user.getLong("id")).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("token", token).put("jwt", header + "." + payload + ".");
    }

    private JSONObject verify(String token) throws JSONException {
        JSONObject user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            return new JSONObject().put("code", 401).put("status", 401).put("message", "Token inválido.");
        }
        return new JSONObject().put("results", profile(user));
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        return new JSONObject().put("id", String.valueOf(user.getLong("id"))).put("email", user.getString("email"))
                .put("nome", user.getString("nome")).put("sobrenome", user.getString("sobrenome"));
    }

    private JSONObject forgot(JSONObject request) throws JSONException {
        String email = request.optString("email");
        int status = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? 2 : usersByEmail.containsKey(email) ? 0 : 1;
        return new JSONObject().put("status", status);
    }

    private JSONObject create(JSONObject request) throws JSONException {
        String email = request.optString("email");
        if (usersByEmail.containsKey(email)) {
            return new JSONObject().put("status", 1);
        }
        if (email.isEmpty() || request.optString("password").isEmpty()) {
            return new JSONObject().put("status", 2);
        }
        addUser(email, request.getString("password"), request.optString("firstname"), request.optString("lastname"));
        JSONObject user = usersByEmail.get(email);
        return new JSONObject().put("status", 0).put("user", profile(user).put("id", user.getLong("id")));
    }

    private JSONObject auth(JSONObject request) throws JSONException {
        JSONObject user = usersByEmail.get(request.optString("email"));
        if (user == null || !user.getString("password").equals(request.optString("password"))) {
            return new JSONObject().put("status", 1);
        }
        return new JSONObject().put("status", 0).put("user", profile(user).put("id", user.getLong("id")));
    }

    // ---- catalogue, purchases and files

    private JSONArray catalogue(long userId) throws JSONException {
        Set<Long> owned = owned(userId);
        JSONArray reply = new JSONArray(catalogue.toString());
        for (int i = 0; i < reply.length(); i++) {
            JSONArray issues = reply.getJSONObject(i).getJSONArray("issues");
            for (int j = 0; j < issues.length(); j++) {
                JSONObject issue = issues.getJSONObject(j);
                boolean anyOwned = false;
                JSONArray subissues = issue.getJSONArray("subissues");
                for (int k = 0; k < subissues.length(); k++) {
                    JSONObject sub = subissues.getJSONObject(k);
                    boolean mine = owned.contains(sub.getLong("id"));
                    anyOwned |= mine;
                    sub.put("purchased", mine ? "YES" : "NO");
                    sub.put("file", url() + "/files/lesson" + sub.getLong("id") + ".zip");
                    sub.put("cover", url() + "/covers/" + sub.getLong("id") + ".png");
                    sub.remove("folder");
                }
                issue.put("purchased", anyOwned ? "YES" : "NO");
                issue.put("cover", url() + "/covers/issue" + issue.getLong("id") + ".png");
            }
        }
        return reply;
    }

    private Set<Long> owned(long userId) {
        Set<Long> owned = purchases.get(userId);
        if (owned == null) {
            owned = new HashSet<>();
            purchases.put(userId, owned);
        }
        return owned;
    }

    private JSONObject subissue(long id) throws JSONException {
        for (int i = 0; i < catalogue.length(); i++) {
            JSONArray issues = catalogue.getJSONObject(i).getJSONArray("issues");
            for (int j = 0; j < issues.length(); j++) {
                JSONArray subissues = issues.getJSONObject(j).getJSONArray("subissues");
                for (int k = 0; k < subissues.length(); k++) {
                    if (subissues.getJSONObject(k).getLong("id") == id) return subissues.getJSONObject(k);
                }
            }
        }
        return null;
    }

    private JSONObject purchase(JSONObject request) throws JSONException {
        long lesson = request.optLong("issueid", -1);
        if (subissue(lesson) == null || !isUser(request.optLong("userid"))) {
            return new JSONObject().put("status", 1);
        }
        owned(request.getLong("userid")).add(lesson);
        return new JSONObject().put("status", 0);
    }

    private boolean isUser(long id) throws JSONException {
        for (JSONObject user : usersByEmail.values()) {
            if (user.getLong("id") == id) return true;
        }
        return false;
    }

    private JSONObject redeem(JSONObject request) throws JSONException {
        String code = request.optString("code");
        long userId = request.optLong("userid");
        if (!giftCodes.containsKey(code) || !isUser(userId)) return new JSONObject().put("status", 1);
        if (usedGiftCodes.contains(code)) return new JSONObject().put("status", 4);
        long lesson = giftCodes.get(code);
        if (owned(userId).contains(lesson)) return new JSONObject().put("status", 3);
        usedGiftCodes.add(code);
        owned(userId).add(lesson);
        return new JSONObject().put("status", 0);
    }

    /** The lesson's folder, zipped: book.json and its pages. */
    private byte[] lessonZip(String name) throws JSONException, IOException {
        if (!name.matches("lesson\\d+\\.zip")) return null;
        JSONObject sub = subissue(Long.parseLong(name.replaceAll("\\D", "")));
        if (sub == null) return null;
        File folder = new File(new File(dataDir, "lessons"), sub.getString("folder"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            if (files == null) return null;
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---- sunset

    private JSONObject sunset(JSONObject request) throws JSONException {
        double latitude = Double.parseDouble(request.getString("latitude"));
        double longitude = Double.parseDouble(request.getString("longitude"));
        int offset = (int) Math.round(Double.parseDouble(request.getString("gmtoffset")));
        // The time of day comes from the clock set by setClock, shifted by the whole-hour offset
        // the request sends, so a test can fix both the day of the week and the hour that decide
        // canPurchase.
        LocalDateTime now = LocalDateTime.now(clock.withZone(ZoneOffset.ofHours(offset)));
        LocalDateTime sunset = sunsetOn(now.toLocalDate(), latitude, longitude, offset);
        if (sunset == null) {
            return new JSONObject().put("status", 1);
        }
        boolean sabbath = (now.getDayOfWeek() == DayOfWeek.FRIDAY && !now.isBefore(sunset))
                || (now.getDayOfWeek() == DayOfWeek.SATURDAY && now.isBefore(sunset));
        return new JSONObject().put("status", 0).put("sunset", sunset.format(DATE)).put("canPurchase", sabbath ? 0 : 1);
    }

    /** Local sunset time on that day ("Almanac for Computers" formula), or null where the sun does not set. */
    static LocalDateTime sunsetOn(LocalDate day, double latitude, double longitude, int offset) {
        double lngHour = longitude / 15;
        double t = day.getDayOfYear() + ((18 - lngHour) / 24);
        double m = 0.9856 * t - 3.289;
        double l = normalize(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
        double ra = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))), 360);
        ra = (ra + (Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90)) / 15;
        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(90.833)) - sinDec * sin(latitude)) / (cosDec * Math.cos(Math.toRadians(latitude)));
        if (cosH > 1 || cosH < -1) return null;
        double h = Math.toDegrees(Math.acos(cosH)) / 15;
        double ut = normalize(h + ra - 0.06571 * t - 6.622 - lngHour, 24);
        double local = normalize(ut + offset, 24);
        long seconds = Math.round(local * 3600);
        return day.atStartOfDay().plusSeconds(seconds);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double normalize(double value, double range) {
        return ((value % range) + range) % range;
    }

    // ---- sync

    private JSONObject synchronize(JSONObject request) throws JSONException {
        String user = request.getString("userid");
        String lastSync = request.optString("lastSync", "");
        String now = LocalDateTime.now(clock).format(DATE);
        Map<String, JSONObject> records = synced.get(user);
        if (records == null) {
            records = new HashMap<>();
            synced.put(user, records);
            syncDeleted.put(user, new ArrayList<>());
        }
        store(records, "highlights", request.optJSONArray("highlights"), now);
        store(records, "annotations", request.optJSONArray("annotations"), now);
        store(records, "answers", request.optJSONArray("answers"), now);
        delete(user, records, "highlights", request.optJSONArray("highlightsDeleted"), now);
        delete(user, records, "annotations", request.optJSONArray("annotationsDeleted"), now);
        delete(user, records, "answers", request.optJSONArray("answersDeleted"), now);

        JSONObject reply = new JSONObject();
        for (String kind : new String[]{"highlights", "annotations", "answers"}) {
            JSONArray changed = new JSONArray();
            for (JSONObject record : records.values()) {
                if (record.getString("kind").equals(kind) && record.getString("changed").compareTo(lastSync) >= 0) {
                    JSONObject copy = new JSONObject(record.toString());
                    copy.remove("kind");
                    copy.remove("changed");
                    changed.put(copy);
                }
            }
            JSONArray deleted = new JSONArray();
            for (String[] entry : syncDeleted.get(user)) {
                if (entry[0].equals(kind) && entry[2].compareTo(lastSync) >= 0) deleted.put(entry[1]);
            }
            reply.put(kind, changed).put(kind + "Deleted", deleted);
        }
        return reply;
    }

    private void store(Map<String, JSONObject> records, String kind, JSONArray items, String now) throws JSONException {
        if (items == null) return;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String localId = item.getString("localid");
            JSONObject record = records.get(kind + ":" + localId);
            if (record == null) {
                record = new JSONObject().put("kind", kind).put("appRecordId", localId).put("identity", String.valueOf(nextId++))
                        .put("date", item.optString("date"));
                records.put(kind + ":" + localId, record);
            }
            record.put("changed", now).put("content", item.optString("content")).put("lessonId", Integer.parseInt(item.getString("issueid")))
                    .put("page", item.getInt("page")).put("deleted", false).put("os", Integer.parseInt(item.optString("os", "2")));
            if (kind.equals("highlights")) {
                record.put("type", item.getInt("typeHighlight"))
                        .put("contentPre", item.optString("contentPre")).put("contentPos", item.optString("contentPost"))
                        .put("base64", item.optBoolean("base64")).put("annotation", item.optString("annotation"));
            } else {
                record.put("index", Integer.parseInt(item.getString("index")));
            }
        }
    }

    private void delete(String user, Map<String, JSONObject> records, String kind, JSONArray ids, String now) throws JSONException {
        if (ids == null) return;
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.get(i).toString();
            for (Map.Entry<String, JSONObject> entry : new HashMap<>(records).entrySet()) {
                if (entry.getValue().getString("kind").equals(kind) && entry.getValue().get("identity").toString().equals(id)) {
                    records.remove(entry.getKey());
                    syncDeleted.get(user).add(new String[]{kind, id, now});
                }
            }
        }
    }

    // ---- plumbing

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }
}

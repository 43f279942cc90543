// Stand-in for the app's backend (EAPIConsts.BASE_URL + "onehome/..."), which cannot be had here.
// A small working server on the JDK's HttpServer, written from the app's callers (api/ReqUtil,
// httputils/HttpAsyTaskPool, api/HouseRespFactory): places and scenic spots from backend-data.json,
// per-device collects, history and read marks, users with verification codes and sessions, coupons,
// notifications, share text, countries, and stored reports, comments and feedback; all in memory.
// Start: java backend.BackendServer <port>   (README), or BackendServer.start(0) in a test.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public class BackendServer {

    /** A request answered with a non-zero status_code and its reason. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private String base = "";
    private JsonObject systemParam;   // of the request being answered

    // per device: collect id -> collect item (places, houses, scenic spots) and history id -> item
    private final Map<String, Map<String, JsonObject>> collects = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JsonObject>> history = new HashMap<>();
    private final Map<String, Set<String>> readMarks = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();      // "prefix:phone" -> user
    private final Map<String, JsonObject> sessions = new HashMap<>();   // yyoh -> user
    private final Map<String, String[]> codes = new LinkedHashMap<>();  // vsid -> {phone key, code}, in the order sent
    private final Map<String, String> linkIds = new HashMap<>();        // userId or phone -> linkId
    private final Map<String, JsonArray> records = new HashMap<>();     // stored reports, comments, ...

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]));
        System.out.println("backend listening on http://127.0.0.1:" + server.port() + "/");
    }

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The verification code last sent to this phone (also logged when sent). */
    public synchronized String lastCode(String phone) {
        String code = null;
        for (String[] c : codes.values()) if (c[0].endsWith(":" + phone)) code = c[1];
        return code;
    }

    /** What was stored under one path: "addFindError", "addViewPointComment", "addFeedback", "saveDeviceIdForMap". */
    public synchronized JsonArray records(String name) {
        return records.computeIfAbsent(name, k -> new JsonArray());
    }

    /** The server's data (places, scenics, countries, houses, useH5, ...): change it while holding the server's lock. */
    public JsonObject data() {
        return data;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Function<JsonObject, JsonObject> route = routes.get(path);
        JsonObject reply = new JsonObject();
        JsonObject status = new JsonObject();
        int httpStatus = 200;
        if (route == null) {
            httpStatus = 404;
            status.addProperty("status_code", 404);
            status.addProperty("status_reason", "no such path: " + path);
        } else {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.isEmpty() && ex.getRequestURI().getRawQuery() != null) body = ex.getRequestURI().getRawQuery();
            try {
                JsonObject result;
                synchronized (this) {
                    base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                    // the body is raw JSON, or "param=<json>&systemParam=<json>", or empty
                    String param = body.trim(), system = "";
                    if (param.startsWith("param=")) {
                        param = param.substring(6);
                        int i = param.lastIndexOf("&systemParam=");
                        if (i >= 0) {
                            system = param.substring(i + 13);
                            param = param.substring(0, i);
                        }
                    }
                    systemParam = json(system);
                    result = route.apply(json(param));
                }
                status.addProperty("status_code", 0);
                status.addProperty("status_reason", "");
                reply.add("result", result);
            } catch (Fail f) {
                status.addProperty("status_code", f.code);
                status.addProperty("status_reason", f.getMessage());
            } catch (RuntimeException e) {
                status.addProperty("status_code", 1);
                status.addProperty("status_reason", "bad request: " + e);
            }
        }
        reply.add("status", status);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** JSON object text, plain or URL-encoded; empty text gives an empty object. */
    static JsonObject json(String text) {
        String s = text.trim();
        if (!s.startsWith("{")) s = URLDecoder.decode(s, StandardCharsets.UTF_8);
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    // ---- parameter helpers

    private static String opt(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String str(JsonObject p, String key) {
        String v = opt(p, key);
        if (v == null || v.trim().isEmpty()) throw new Fail(1, "missing " + key);
        return v;
    }

    private static int num(JsonObject p, String key) {
        try {
            return Integer.parseInt(str(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "bad " + key);
        }
    }

    private static double dbl(JsonObject p, String key) {
        try {
            return Double.parseDouble(str(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "bad " + key);
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static List<String> idList(String commaList) {
        List<String> ids = new ArrayList<>();
        for (String id : commaList.split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        return ids;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(array)) {
            if (value.equals(opt(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject scenic(String id) {
        JsonObject s = find("scenics", "placeId", id);
        if (s == null) throw new Fail(1, "unknown scenic spot " + id);
        return s;
    }

    private static JsonObject latLng(double lat, double lng) {
        return obj("lat", lat, "lng", lng);
    }

    // ---- users

    private static String phoneKey(JsonObject p) {
        String prefix = opt(p, "prefixPhoneNum");
        prefix = prefix == null ? "" : prefix.replaceAll("\\D", "").replaceFirst("^0+", "");
        return prefix + ":" + str(p, "phone").trim();
    }

    private JsonObject userJson(JsonObject u, String yyoh) {
        return obj("id", u.get("id"), "nickName", u.get("nickName"), "sid", yyoh, "yyoh", yyoh, "faceUrl", u.get("faceUrl"));
    }

    /** The logged-in user of yyoh (status 101 otherwise); a userId sent along must be that user's. */
    private JsonObject session(JsonObject p) {
        String yyoh = opt(p, "yyoh");
        JsonObject u = yyoh == null ? null : sessions.get(yyoh);
        if (u == null) throw new Fail(101, "not logged in");
        String userId = opt(p, "userId");
        if (userId != null && !userId.equals(u.get("id").getAsString())) throw new Fail(101, "session does not belong to user " + userId);
        return u;
    }

    private void checkCode(JsonObject p, String key) {
        String[] sent = codes.get(str(p, "vsid"));
        if (sent == null || !sent[0].equals(key) || !sent[1].equals(str(p, "veriCode").trim())) {
            throw new Fail(20001, "wrong verification code");
        }
        codes.remove(opt(p, "vsid"));
    }

    // ---- collects and history of one device

    private Map<String, JsonObject> collects(JsonObject p) {
        return collects.computeIfAbsent(str(p, "deviceId"), k -> new LinkedHashMap<>());
    }

    private JsonObject addCollect(JsonObject p, String idKey, JsonObject item, String sameKey) {
        Map<String, JsonObject> mine = collects(p);
        for (JsonObject c : mine.values()) {
            if (c.get("type").equals(item.get("type")) && c.get(sameKey).equals(item.get(sameKey))) {
                throw new Fail(80003, "already collected");
            }
        }
        String id = newId();
        item.addProperty(idKey, id);
        mine.put(id, item);
        return obj(idKey, id);
    }

    /** Deletes one id or a comma list of ids, all of the scenic kind or all of the other. */
    private JsonObject deleteCollects(JsonObject p, String idKey, boolean scenic) {
        Map<String, JsonObject> mine = collects(p);
        List<String> ids = idList(str(p, idKey));
        for (String id : ids) {
            JsonObject c = mine.get(id);
            if (c == null || (c.get("type").getAsInt() == 2) != scenic) throw new Fail(80003, "no collect " + id);
        }
        ids.forEach(mine::remove);
        return new JsonObject();
    }

    // ---- the endpoints, keyed as ReqUtil builds them

    private void routes() {
        routes.put("onehome/search/getLevelByKeywords", p -> {
            String kw = str(p, "keyword").trim().toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("places")) {
                JsonObject pl = e.getAsJsonObject();
                if (!pl.get("description").getAsString().toLowerCase().contains(kw)) continue;
                JsonArray terms = new JsonArray();
                for (JsonElement t : pl.getAsJsonArray("terms")) terms.add(obj("value", t.getAsString()));
                list.add(obj("level", pl.get("level"), "region", pl.get("region"), "searchType", pl.get("searchType"),
                        "latitude", pl.get("lat"), "longitude", pl.get("lng"), "types", pl.get("types"),
                        "place_id", pl.get("place_id"), "description", pl.get("description"), "terms", terms));
            }
            for (JsonElement e : data.getAsJsonArray("scenics")) {
                JsonObject s = e.getAsJsonObject();
                String text = (s.get("fullName").getAsString() + " " + s.get("cityName").getAsString()).toLowerCase();
                if (text.contains(kw)) list.add(s.deepCopy());
            }
            return obj("levelList", list);
        });
        routes.put("onehome/search/getLocationDetailByPlaceId", p -> {
            String id = str(p, "placeid");
            JsonObject pl = find("places", "place_id", id);
            if (pl != null) {
                JsonObject geometry = obj("location", latLng(pl.get("lat").getAsDouble(), pl.get("lng").getAsDouble()),
                        "viewport", pl.get("viewport"));
                return obj("geometry", geometry, "city", pl.get("city"));
            }
            JsonObject s = scenic(id);
            double lat = s.get("latitude").getAsDouble(), lng = s.get("longitude").getAsDouble();
            JsonObject viewport = obj("northeast", latLng(lat + 0.005, lng + 0.005), "southwest", latLng(lat - 0.005, lng - 0.005));
            return obj("geometry", obj("location", latLng(lat, lng), "viewport", viewport));
        });

        routes.put("onehome/collect/addMapCollect", p -> {
            String type = str(p, "type");
            if ("0".equals(type)) {
                JsonObject item = obj("type", 0, "placeId", str(p, "placeId"), "placeName", opt(p, "placeName"),
                        "placeDescription", opt(p, "placeDescription"), "latitude", dbl(p, "latitude"), "longitude", dbl(p, "longitude"),
                        "zoneLevel", opt(p, "zoneLevel") == null ? 0 : num(p, "zoneLevel"), "region", opt(p, "region"),
                        "introduce", opt(p, "introduce"), "cityMainPicture", opt(p, "cityMainPicture"), "level", "10");
                return addCollect(p, "collectId", item, "placeId");
            }
            if ("1".equals(type)) {
                JsonObject item = obj("type", 1, "placeId", str(p, "houseId"), "houseURL", opt(p, "houseURL"),
                        "houseTitle", opt(p, "houseTitle"), "housePrice", opt(p, "housePrice"),
                        "latitude", dbl(p, "latitude"), "longitude", dbl(p, "longitude"), "placeDescription", opt(p, "placeDescription"));
                return addCollect(p, "collectId", item, "placeId");
            }
            throw new Fail(1, "bad type " + type);
        });
        routes.put("onehome/collect/deleteMapCollect", p -> deleteCollects(p, "collectId", false));
        routes.put("onehome/viewPoint/addViewPointCollect", p -> {
            JsonObject s = scenic(str(p, "viewPointId")).deepCopy();
            JsonObject item = obj("type", 2, "viewPointId", s.get("placeId"), "name", s.get("fullName"));
            for (String k : Arrays.asList("latitude", "longitude", "newUrl", "cityName", "mark", "rank", "address", "spotType", "level", "region")) {
                item.add(k, s.get(k));
            }
            return addCollect(p, "viewPointCollectId", item, "viewPointId");
        });
        routes.put("onehome/viewPoint/deleteViewPointCollect", p -> deleteCollects(p, "viewPointCollectId", true));

        routes.put("onehome/history/addMapHistory", p -> {
            LinkedHashMap<String, JsonObject> mine = history.computeIfAbsent(str(p, "deviceId"), k -> new LinkedHashMap<>());
            String placeId = str(p, "placeId");
            mine.values().removeIf(h -> placeId.equals(opt(h, "placeId")));
            dbl(p, "latitude");
            dbl(p, "longitude");
            JsonObject item = p.deepCopy();
            item.remove("deviceId");
            String id = newId();
            item.addProperty("historyId", id);
            mine.put(id, item);
            return obj("historyId", id);
        });
        routes.put("onehome/collect/emptyMapHistory", p -> {
            history.remove(str(p, "deviceId"));
            return new JsonObject();
        });
        routes.put("onehome/collect/getMapCollectAndHistory", p -> {
            JsonArray collectList = new JsonArray();
            collects(p).values().forEach(c -> collectList.add(c.deepCopy()));
            JsonArray historyList = new JsonArray();
            List<JsonObject> items = new ArrayList<>(history.getOrDefault(str(p, "deviceId"), new LinkedHashMap<>()).values());
            for (int i = items.size() - 1; i >= 0; i--) {
                JsonObject h = items.get(i).deepCopy();
                if (!"10".equals(opt(h, "level")) && find("scenics", "placeId", opt(h, "placeId")) != null) {
                    JsonObject s = scenic(opt(h, "placeId"));
                    for (String k : Arrays.asList("newUrl", "cityName", "mark", "rank", "address", "spotType")) h.add(k, s.get(k));
                }
                historyList.add(h);
            }
            return obj("CollectList", collectList, "HistoryList", historyList);
        });

        routes.put("onehome/veriCode/sendVeriCode", p -> {
            String key = phoneKey(p);
            int isNewUser = opt(p, "isNewUser") == null ? 0 : num(p, "isNewUser");
            if (isNewUser == 1 && users.containsKey(key)) throw new Fail(20002, "phone already registered");
            if (isNewUser != 1 && !users.containsKey(key)) throw new Fail(10001, "phone not registered");
            String code = String.format("%06d", random.nextInt(1000000));
            String vsid = UUID.randomUUID().toString().replace("-", "");
            codes.put(vsid, new String[]{key, code});
            System.out.println("backend: verification code for +" + key.replace(':', ' ') + " is " + code + " (vsid " + vsid + ")");
            return obj("vsid", vsid);
        });
        routes.put("onehome/register/register", p -> {
            String key = phoneKey(p);
            String password = str(p, "password");
            if (users.containsKey(key)) throw new Fail(20002, "phone already registered");
            checkCode(p, key);
            String nick = opt(p, "nickName");
            users.put(key, obj("id", nextId++, "phone", str(p, "phone"), "password", password,
                    "nickName", nick == null ? str(p, "phone") : nick, "faceUrl", ""));
            return new JsonObject();
        });
        routes.put("onehome/login/login", p -> {
            JsonObject u = users.get(phoneKey(p));
            if (u == null) throw new Fail(10001, "phone not registered");
            if (!u.get("password").getAsString().equals(str(p, "password"))) throw new Fail(10002, "wrong password");
            String yyoh = UUID.randomUUID().toString().replace("-", "");
            sessions.put(yyoh, u);
            return obj("User", userJson(u, yyoh));
        });
        routes.put("onehome/login/logout", p -> {
            session(p);
            sessions.remove(opt(p, "yyoh"));
            return new JsonObject();
        });
        routes.put("onehome/userInfo/resetPwd", p -> {
            String key = phoneKey(p);
            JsonObject u = users.get(key);
            if (u == null) throw new Fail(10001, "phone not registered");
            String password = str(p, "newpwd");
            checkCode(p, key);
            u.addProperty("password", password);
            sessions.values().removeIf(s -> s == u);
            return new JsonObject();
        });
        routes.put("onehome/userInfo/getSelfUserBasicInfo", p -> obj("user", userJson(session(p), opt(p, "yyoh"))));
        routes.put("onehome/userInfo/setUserFaceUrl", p -> {
            session(p).addProperty("faceUrl", str(p, "faceUrl"));
            return new JsonObject();
        });

        routes.put("onehome/coupon/getCouponByCode", p -> {
            JsonObject u = session(p);
            JsonObject c = find("coupons", "code", str(p, "code").trim().toUpperCase());
            if (c == null) throw new Fail(30001, "no such code");
            JsonArray mine = coupons(u);
            for (JsonElement e : mine) if (c.get("code").equals(e.getAsJsonObject().get("code"))) throw new Fail(30002, "code already used");
            JsonObject coupon = c.deepCopy();
            coupon.addProperty("id", nextId++);
            coupon.addProperty("leftNum", 1);
            coupon.addProperty("isValid", 1);
            mine.add(coupon);
            return obj("id", coupon.get("id"));
        });
        routes.put("onehome/coupon/getCouponListByUserId", p -> {
            JsonArray mine = coupons(session(p));
            JsonObject range = p.has("range") ? p.getAsJsonObject("range") : new JsonObject();
            int size = opt(range, "pageSize") == null ? 10 : num(range, "pageSize");
            int page = opt(range, "page") == null ? 0 : num(range, "page");
            if (size <= 0 || page < 0) throw new Fail(1, "bad range");
            JsonArray list = new JsonArray();
            for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) list.add(mine.get(i));
            return obj("couponList", list);
        });
        routes.put("onehome/coupon/getCouponStatus", p -> {
            JsonArray mine = coupons(session(p));
            JsonObject share = find("coupons", "share", "true");
            String status = "unReceived";
            for (JsonElement e : mine) if (share.get("code").equals(e.getAsJsonObject().get("code"))) status = "received";
            return obj("couponStatus", status, "Coupon", obj("amount", share.get("amount"), "currency", share.get("currency")));
        });
        routes.put("onehome/coupon/getUserLinkId", p -> {
            String linkId = linkIds.computeIfAbsent(str(p, "userId"), k -> UUID.randomUUID().toString().replace("-", ""));
            String link = base + "coupon/p_couponOk?linkId=" + linkId + "&couponType=3&source=";
            JsonObject info = obj("linkId", linkId, "couponType", "3", "weChatLink", link + "wechat", "weiboLink", link + "weibo",
                    "qqLink", link + "qq", "qzone", link + "qzone", "onehomeLink", link + "onehome");
            JsonObject s = data.getAsJsonObject("share");
            return obj("LinkInfo", info, "Content", obj("title", s.get("title"), "description", s.get("description"),
                    "pictureUrl", base + s.get("pictureUrl").getAsString()));
        });

        routes.put("onehome/mapNotification/fetchUnreadNotificationForMap", p -> {
            String device = opt(p, "deviceId") != null ? opt(p, "deviceId") : opt(systemParam, "deviceId");
            Set<String> read = new HashSet<>();
            if (device != null) read.addAll(readMarks.getOrDefault(device, Set.of()));
            else readMarks.values().forEach(read::addAll);   // no device named: read anywhere counts
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (read.contains(n.get("id").getAsString())) continue;
                JsonObject m = obj("id", n.get("id"), "title", n.get("title"), "content", n.get("content"),
                        "h5message", n.get("h5message"), "publishTime", n.get("publishTime"));
                m.addProperty("notification", obj("isNotifiFlag", n.get("isNotifiFlag"), "message_key", n.get("message_key")).toString());
                list.add(m);
            }
            return obj("NotifyMessageList", list);
        });
        routes.put("onehome/mapNotification/notifyReadListToServerForMap", p -> {
            String device = opt(p, "deviceId") != null ? opt(p, "deviceId") : opt(systemParam, "deviceId");
            Set<String> read = readMarks.computeIfAbsent(device == null ? "" : device, k -> new HashSet<>());
            for (String key : idList(str(p, "notifyMsgKeys"))) {
                JsonObject n = find("notifications", "id", key);
                if (n == null) n = find("notifications", "message_key", key);
                if (n == null) throw new Fail(1, "unknown message " + key);
                read.add(n.get("id").getAsString());
            }
            return new JsonObject();
        });
        routes.put("onehome/mapNotification/saveDeviceIdForMap", p ->
                store("saveDeviceIdForMap", obj("baiduId", str(p, "baiduId"), "channelId", str(p, "channelId"), "deviceId", opt(p, "deviceId"))));
        routes.put("onehome/share/mapShare", p -> {
            JsonObject s = data.getAsJsonObject("share");
            return obj("Content", obj("description", s.get("description"), "link", base + s.get("link").getAsString(),
                    "pictureUrl", base + s.get("pictureUrl").getAsString()));
        });
        routes.put("onehome/location/getCountryList", p -> obj("CountryList", data.getAsJsonArray("countries").deepCopy()));

        routes.put("onehome/house/getUseH5", p -> obj("H5", obj("homePage", data.get("useH5"))));
        routes.put("onehome/house/getHomePageListForMap", p -> housePage(p, ""));
        routes.put("onehome/house/searchHouseListWithKeywords", p -> housePage(p, str(p, "keyword").trim().toLowerCase()));

        routes.put("onehome/viewPoint/addFindError", p -> {
            int type = num(p, "type"), source = num(p, "source");
            if (type < 1 || type > 4 || source < 1 || source > 2) throw new Fail(1, "bad type or source");
            return store("addFindError", obj("type", type, "source", source, "content", str(p, "content"),
                    "contentId", str(p, "contentId"), "contact", opt(p, "contact"), "deviceId", opt(p, "deviceId")));
        });
        routes.put("onehome/viewPoint/addViewPointComment", p -> {
            int mark = num(p, "mark");
            if (mark < 0 || mark > 5) throw new Fail(1, "bad mark");
            scenic(str(p, "viewPointId"));
            JsonObject u = opt(p, "yyoh") == null ? null : session(p);
            return store("addViewPointComment", obj("mark", mark, "content", str(p, "content"), "viewPointId", str(p, "viewPointId"),
                    "userId", u == null ? null : u.get("id"), "picture", opt(p, "picture"), "deviceId", opt(p, "deviceId")));
        });
        routes.put("onehome/feedback/addFeedback", p -> {
            JsonObject u = opt(p, "yyoh") == null ? null : session(p);
            return store("addFeedback", obj("userFeedback", str(p, "userFeedback"), "contactInfo", opt(p, "contactInfo"),
                    "userId", u == null ? null : u.get("id"), "deviceId", opt(p, "deviceId")));
        });
    }

    /** One page ("range": page from 0, pageSize) of the houses whose title or city holds keyword, and their count. */
    private JsonObject housePage(JsonObject p, String keyword) {
        JsonObject range = p.has("range") ? p.getAsJsonObject("range") : new JsonObject();
        int size = opt(range, "pageSize") == null ? 10 : num(range, "pageSize");
        int page = opt(range, "page") == null ? 0 : num(range, "page");
        if (size <= 0 || page < 0) throw new Fail(1, "bad range");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("houses")) {
            JsonObject h = e.getAsJsonObject();
            String text = (h.get("title").getAsString() + " " + h.get("levelName3").getAsString()).toLowerCase();
            if (text.contains(keyword)) found.add(h);
        }
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) list.add(found.get(i).deepCopy());
        return obj("houseList", list, "count", found.size());
    }

    private JsonArray coupons(JsonObject user) {
        if (!user.has("coupons")) user.add("coupons", new JsonArray());
        return user.getAsJsonArray("coupons");
    }

    private JsonObject store(String name, JsonObject item) {
        String id = newId();
        item.addProperty("id", id);
        records(name).add(item);
        return obj("id", id);
    }
}

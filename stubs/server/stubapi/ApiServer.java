/*
 * A small working replacement of the brand's HTTP API, which cannot be had here.
 *
 * It serves the calls the app makes under http://127.0.0.1:PORT/api/1.0 from the data file
 * (stubs/api-data.json: categories, places, members, seeded devices and check-ins) and from what
 * it records while running (devices, check-ins with their uploaded files, redeem codes, gifts,
 * invites, notices). Replies are {"data":{...}} with every value given as a string, because the
 * app reads them all with JSONObject.getString. Image URLs in replies point back at this server,
 * which draws a small solid PNG for each name. Nothing is written back to disk.
 *
 * Use from Java: ApiServer.start(0) and url(); as a command: java stubapi.ApiServer PORT [DATA].
 */
package stubapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {
    public static final String DEFAULT_DATA = "stubs/api-data.json";
    private static final String PREFIX = "/api/1.0";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private final JSONObject data;
    private final int nearbyRadius, defaultLimit;
    private long lifetimeMillis;
    private final List<JSONObject> places = new ArrayList<>(), members = new ArrayList<>();
    private final List<JSONObject> checkins = new ArrayList<>(), acts = new ArrayList<>(), notices = new ArrayList<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<String>> invites = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 1001;
    private byte[] requestFile; // the file part of the multipart request being handled, if any

    // ---- start / stop -------------------------------------------------------------------------

    public static ApiServer start(int port) throws Exception {
        return start(port, DEFAULT_DATA);
    }

    public static ApiServer start(int port, String dataPath) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
        ApiServer server = new ApiServer(new JSONObject(text), port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("API replacement listening at " + server.url() + " (invite: " + server.inviteUrl() + ")");
        Thread.currentThread().join();
    }

    private ApiServer(JSONObject data, int port) throws Exception {
        this.data = data;
        JSONObject settings = data.getJSONObject("settings");
        nearbyRadius = settings.getInt("nearby_radius_m");
        defaultLimit = settings.getInt("default_limit");
        lifetimeMillis = settings.getInt("token_lifetime_days") * DAY;
        addAll(places, data.getJSONArray("places"));
        addAll(members, data.getJSONArray("members"));
        JSONArray seeded = data.getJSONArray("checkins");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject c = seeded.getJSONObject(i);
            c.put("time", format().parse(c.getString("time")).getTime());
            c.put("checkin_id", String.valueOf(nextId++));
            c.put("file_size", 0);
            checkins.add(c);
        }
        JSONArray seededDevices = data.optJSONArray("devices");
        for (int i = 0; seededDevices != null && i < seededDevices.length(); i++) {
            JSONObject d = seededDevices.getJSONObject(i);
            d.put("device_id", String.valueOf(nextId++));
            d.put("expires", System.currentTimeMillis() + lifetimeMillis);
            devices.put(d.getString("device_udid"), d);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL of the API, e.g. http://127.0.0.1:PORT/api/1.0 */
    public String url() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    /** URL of the invite API, which takes a POSTed JSON body. */
    public String inviteUrl() {
        return "http://127.0.0.1:" + port() + "/invite";
    }

    // ---- state for tests ----------------------------------------------------------------------

    /** The recorded device for a udid (copy), or null. */
    public synchronized JSONObject device(String udid) throws Exception {
        JSONObject d = devices.get(udid);
        return d == null ? null : new JSONObject(d.toString());
    }

    /** Makes the device's registration expired, as if its token lifetime had run out. */
    public synchronized void expire(String udid) throws Exception {
        devices.get(udid).put("expires", System.currentTimeMillis() - 1);
    }

    /** Lifetime of a registration from register/update (default from the data file, 30 days). */
    public synchronized void setLifetimeMillis(long millis) {
        lifetimeMillis = millis;
    }

    /** The member (copy) with that profile_id, or null. Holds point, fb_tokens and friends. */
    public synchronized JSONObject member(String profileId) throws Exception {
        JSONObject m = find(members, "profile_id", profileId);
        return m == null ? null : new JSONObject(m.toString());
    }

    /** All check-ins, seeded and recorded: checkin_id, profile_id, place_id, comment, lat, lng,
     *  share_stat, time (millis), file_name, file_size, redeem_code once redeemed. */
    public synchronized List<JSONObject> checkins() throws Exception {
        return copies(checkins);
    }

    /** Gifts and invite_za acts: type ("gift_point" or "invite_za"), from, to (profile ids), time. */
    public synchronized List<JSONObject> acts() throws Exception {
        return copies(acts);
    }

    /** Notices left for a member (by gifts and invite_za) and not yet deleted. */
    public synchronized List<JSONObject> notices(String profileId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : notices) if (n.getString("profile_id").equals(profileId)) out.add(new JSONObject(n.toString()));
        return out;
    }

    /** Facebook ids invited through the invite API by that facebook_id, in order. */
    public synchronized List<String> invitedBy(String facebookId) {
        List<String> ids = invites.get(facebookId);
        return ids == null ? new ArrayList<>() : new ArrayList<>(ids);
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.equals("/invite") || path.endsWith("/user/invite")) {
                body = reply(invite(new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))));
            } else if (path.startsWith(PREFIX + "/images/") && path.endsWith(".png")) {
                body = png(decode(path.substring(PREFIX.length() + 8, path.length() - 4)));
                type = "image/png";
            } else if (path.startsWith(PREFIX + "/uploads/") && uploads.containsKey(path.substring(PREFIX.length() + 9))) {
                String id = path.substring(PREFIX.length() + 9);
                body = uploads.get(id);
                String name = find(checkins, "checkin_id", id).getString("file_name").toLowerCase(Locale.US);
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            } else {
                JSONObject result = path.startsWith(PREFIX + "/") ? route(path.substring(PREFIX.length() + 1), params(ex)) : null;
                if (result == null) {
                    status = 404;
                    result = error("not found");
                }
                body = reply(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = ("{\"data\":{\"status\":\"error\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}}").getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JSONObject route(String route, Map<String, String> p) throws Exception {
        if (route.endsWith("/")) route = route.substring(0, route.length() - 1);
        if (route.startsWith("location/get_gallery/")) return gallery(decode(route.substring(21)));
        switch (route) {
            case "auth/device_status": return deviceStatus(p);
            case "auth/register": return register(p);
            case "auth/update": return update(p);
            case "location/all":
            case "location/search_nearby":
            case "location/search_by_category": return placeList(route, p);
            case "location/categorylist": return new JSONObject().put("category", data.getJSONArray("categories"));
            case "places/privilege_all": return privilegeAll(p);
        }
        JSONObject me = caller(p);
        boolean known = route.equals("location/checkin") || route.equals("location/redeem") || route.equals("users/me")
                || route.startsWith("friends/") || route.equals("notification/delete");
        if (!known) return null;
        if (me == null) return error("unknown device");
        switch (route) {
            case "location/checkin": return checkin(me, p);
            case "location/redeem": return redeem(me, p);
            case "users/me": return profile(me);
            case "friends/profile": {
                JSONObject m = find(members, "profile_id", p.get("profile_id"));
                return m == null ? error("unknown profile") : profile(m);
            }
            case "friends/me":
            case "friends/all": return friends(me, route.equals("friends/me"), p);
            case "friends/invite_za":
            case "friends/gift_point": return act(me, route.substring(8), p);
            case "notification/delete": return deleteNotices(me);
        }
        return null;
    }

    // ---- auth ---------------------------------------------------------------------------------

    private JSONObject deviceStatus(Map<String, String> p) throws Exception {
        JSONArray failing = data.optJSONArray("failing_devices");
        for (int i = 0; failing != null && i < failing.length(); i++) {
            if (failing.getString(i).equals(p.get("device_udid"))) throw new IllegalStateException("server fault");
        }
        JSONObject d = devices.get(p.get("device_udid"));
        if (d == null) return new JSONObject().put("device_status", "new_device");
        if (System.currentTimeMillis() >= d.getLong("expires")) {
            return new JSONObject().put("device_status", "expired").put("device_id", d.getString("device_id"));
        }
        return registered(d);
    }

    private JSONObject registered(JSONObject d) throws Exception {
        return new JSONObject().put("device_status", "registered").put("device_id", d.getString("device_id"))
                .put("access_token", d.getString("access_token")).put("profile_id", d.getString("profile_id"));
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String udid = p.get("device_udid");
        if (udid == null || udid.isEmpty()) return error("device_udid missing");
        String token = str(p.get("access_token"));
        JSONObject m = memberByToken(token);
        if (m == null) m = newMember(token, p.get("user_fullname"));
        JSONObject d = devices.get(udid);
        if (d == null) d = new JSONObject().put("device_id", String.valueOf(nextId++));
        d.put("device_udid", udid).put("device_type", str(p.get("device_type")))
                .put("device_notification_key", str(p.get("device_notification_key")))
                .put("user_fullname", str(p.get("user_fullname"))).put("device_mobile_no", str(p.get("device_mobile_no")))
                .put("access_token", token).put("profile_id", m.getString("profile_id"))
                .put("expires", System.currentTimeMillis() + lifetimeMillis);
        devices.put(udid, d);
        return registered(d);
    }

    private JSONObject update(Map<String, String> p) throws Exception {
        JSONObject d = null;
        for (JSONObject x : devices.values()) if (x.getString("device_id").equals(p.get("device_id"))) d = x;
        String udid = p.get("device_udid");
        if (d == null || (udid != null && !udid.isEmpty() && !udid.equals(d.getString("device_udid")))) {
            return new JSONObject().put("device_status", "new_device");
        }
        if (p.containsKey("device_notification_key")) d.put("device_notification_key", p.get("device_notification_key"));
        String token = p.get("access_token");
        if (token != null && !token.isEmpty()) {
            JSONObject m = memberByToken(token);
            if (m == null) find(members, "profile_id", d.getString("profile_id")).getJSONArray("fb_tokens").put(token);
            else d.put("profile_id", m.getString("profile_id"));
            d.put("access_token", token);
        }
        d.put("expires", System.currentTimeMillis() + lifetimeMillis);
        return registered(d);
    }

    private JSONObject memberByToken(String token) throws Exception {
        if (token.isEmpty()) return null;
        for (JSONObject m : members) {
            JSONArray t = m.getJSONArray("fb_tokens");
            for (int i = 0; i < t.length(); i++) if (t.getString(i).equals(token)) return m;
        }
        return null;
    }

    private JSONObject newMember(String token, String name) throws Exception {
        int id = 1;
        for (JSONObject m : members) id = Math.max(id, Integer.parseInt(m.getString("profile_id")) + 1);
        JSONObject m = new JSONObject().put("profile_id", String.valueOf(id)).put("fbid", String.valueOf(200000 + id))
                .put("fbname", name == null || name.trim().isEmpty() ? "Member " + id : name.trim())
                .put("fb_tokens", new JSONArray()).put("point", 0).put("friends", new JSONArray());
        if (!token.isEmpty()) m.getJSONArray("fb_tokens").put(token);
        members.add(m);
        return m;
    }

    private JSONObject caller(Map<String, String> p) throws Exception {
        JSONObject d = devices.get(p.get("device_udid"));
        return d == null ? null : find(members, "profile_id", d.getString("profile_id"));
    }

    // ---- places -------------------------------------------------------------------------------

    private JSONObject placeList(String route, Map<String, String> p) throws Exception {
        double[] at = position(p);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject pl : places) {
            if (route.endsWith("by_category") && !pl.getString("category_id").equals(p.get("category_id"))) continue;
            if (route.endsWith("nearby") && (at == null || metres(at, pl) > nearbyRadius)) continue;
            list.add(pl);
        }
        if (at != null) list.sort(Comparator.comparingDouble(pl -> metres(at, pl)));
        JSONArray out = new JSONArray();
        for (JSONObject pl : page(list, p)) out.put(placeJson(pl, at));
        return new JSONObject().put("place", out);
    }

    private JSONObject privilegeAll(Map<String, String> p) throws Exception {
        double[] at = position(p);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject pl : places) if (!pl.getString("privilege_text").isEmpty()) list.add(pl);
        JSONArray out = new JSONArray();
        for (JSONObject pl : page(list, p)) out.put(placeJson(pl, at));
        return new JSONObject().put("banner", image(data.getString("banner")))
                .put("banner_link", data.getString("banner_link")).put("privilege", out);
    }

    private JSONObject gallery(String placeId) throws Exception {
        JSONObject pl = find(places, "place_id", placeId);
        JSONArray out = new JSONArray();
        JSONArray names = pl == null ? new JSONArray() : pl.getJSONArray("gallery");
        for (int i = 0; i < names.length(); i++) out.put(new JSONObject().put("gallery_src", image(names.getString(i))));
        return new JSONObject().put("gallery", out);
    }

    private JSONObject placeJson(JSONObject pl, double[] at) throws Exception {
        String id = pl.getString("place_id");
        JSONObject o = new JSONObject().put("place_id", id).put("name", pl.getString("name"))
                .put("photo_src", image("place_" + id)).put("description", pl.getString("description"))
                .put("place_checkin_count", String.valueOf(count(null, id)))
                .put("lat", pl.getString("lat")).put("lng", pl.getString("lng"))
                .put("privilege_text", pl.getString("privilege_text")).put("privilege_remark", pl.getString("privilege_remark"));
        for (String k : new String[] {"address1", "address2", "address3", "category_id"}) o.put(k, pl.getString(k));
        double m = at == null ? -1 : metres(at, pl);
        o.put("distance", m < 0 ? "" : m < 1000 ? Math.round(m) + " m" : String.format(Locale.US, "%.1f km", m / 1000));
        o.put("is_enable_checkin", String.valueOf(m >= 0 && m <= pl.getDouble("checkin_radius_m")));
        return o.put("badge", badges(pl));
    }

    private JSONArray badges(JSONObject pl) throws Exception {
        JSONArray out = new JSONArray(), b = pl.getJSONArray("badges");
        for (int i = 0; i < b.length(); i++) {
            out.put(new JSONObject().put("photo_src", image(b.getJSONObject(i).getString("image")))
                    .put("badge_text", b.getJSONObject(i).getString("text")));
        }
        return out;
    }

    private static double[] position(Map<String, String> p) {
        try {
            return new double[] {Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in metres from a lat/lng to a place. */
    private static double metres(double[] at, JSONObject pl) {
        double lat = pl.optDouble("lat"), lng = pl.optDouble("lng");
        double dLat = Math.toRadians(lat - at[0]), dLng = Math.toRadians(lng - at[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private <T> List<T> page(List<T> list, Map<String, String> p) {
        int offset = Math.max(0, intParam(p, "offset", 0)), limit = intParam(p, "limit", defaultLimit);
        int end = limit <= 0 ? list.size() : (int) Math.min(list.size(), (long) offset + limit);
        return offset >= end ? new ArrayList<>() : list.subList(offset, end);
    }

    // ---- check-in and redeem ------------------------------------------------------------------

    private JSONObject checkin(JSONObject me, Map<String, String> p) throws Exception {
        JSONObject pl = find(places, "place_id", p.get("place_id"));
        if (pl == null) return error("unknown place");
        String id = String.valueOf(nextId++);
        long now = System.currentTimeMillis();
        JSONObject c = new JSONObject().put("checkin_id", id).put("profile_id", me.getString("profile_id"))
                .put("place_id", pl.getString("place_id")).put("comment", str(p.get("comment")))
                .put("lat", str(p.get("lat"))).put("lng", str(p.get("lng"))).put("share_stat", str(p.get("share_stat")))
                .put("time", now).put("file_name", "").put("file_size", 0);
        if (requestFile != null && requestFile.length > 0) {
            c.put("file_name", str(p.get("userfile"))).put("file_size", requestFile.length);
            uploads.put(id, requestFile);
        }
        checkins.add(c);
        me.put("point", me.getInt("point") + 1);

        JSONArray templates = pl.has("checkin_privileges") ? pl.getJSONArray("checkin_privileges") : data.getJSONArray("checkin_privileges");
        JSONArray privileges = new JSONArray();
        for (int i = 0; i < templates.length(); i++) {
            JSONObject t = templates.getJSONObject(i), o = new JSONObject().put("photo_src", image(t.getString("image")));
            for (String k : new String[] {"line1", "line2", "line3"}) {
                o.put(k, t.getString(k).replace("{name}", pl.getString("name"))
                        .replace("{privilege_text}", pl.getString("privilege_text"))
                        .replace("{privilege_remark}", pl.getString("privilege_remark"))
                        .replace("{point}", me.getString("point"))
                        .replace("{count}", String.valueOf(count(me.getString("profile_id"), pl.getString("place_id")))));
            }
            privileges.put(o);
        }
        String time = format().format(now);
        JSONObject user = new JSONObject().put("fb_photo_src", image("fb_" + me.getString("fbid")))
                .put("fbname", me.getString("fbname")).put("timecheck", time).put("point", me.getString("point"));
        JSONObject r = new JSONObject().put("status", "success").put("checkin_privilege", privileges).put("user_info", user)
                .put("checkin_id", id).put("checkin_time", time);
        if (uploads.containsKey(id)) r.put("file_src", url() + "/uploads/" + id);
        return r;
    }

    private JSONObject redeem(JSONObject me, Map<String, String> p) throws Exception {
        JSONObject c = find(checkins, "checkin_id", p.get("checkin_id"));
        if (c == null || !c.getString("profile_id").equals(me.getString("profile_id"))) return error("unknown check-in");
        if (!c.has("redeem_code")) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            c.put("redeem_code", code.toString());
        }
        return new JSONObject().put("status", "success").put("checkin_id", c.getString("checkin_id"))
                .put("redeem_code", c.getString("redeem_code"));
    }

    // ---- profiles -----------------------------------------------------------------------------

    private JSONObject profile(JSONObject m) throws Exception {
        String pid = m.getString("profile_id");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject c : checkins) if (c.getString("profile_id").equals(pid)) mine.add(c);
        mine.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("time")).reversed());
        int rank = 1;
        for (JSONObject o : members) if (o.getInt("point") > m.getInt("point")) rank++;
        JSONObject user = new JSONObject().put("profile_id", pid).put("fb_photo_src", image("fb_" + m.getString("fbid")))
                .put("fbid", m.getString("fbid")).put("fbname", m.getString("fbname"))
                .put("lastcheck_place_name", mine.isEmpty() ? "" : find(places, "place_id", mine.get(0).getString("place_id")).getString("name"))
                .put("timecheck", mine.isEmpty() ? "" : format().format(mine.get(0).getLong("time")))
                .put("point", m.getString("point")).put("rating", String.valueOf(rank));

        // One log row per place, latest visit first; a place with badges also earns its badge.
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (JSONObject c : mine) latest.putIfAbsent(c.getString("place_id"), c);
        JSONArray logs = new JSONArray(), earned = new JSONArray();
        for (JSONObject c : latest.values()) {
            JSONObject pl = find(places, "place_id", c.getString("place_id"));
            JSONObject row = new JSONObject().put("lastest_checkin_date", format().format(c.getLong("time")))
                    .put("checkin_count", String.valueOf(count(pid, pl.getString("place_id"))))
                    .put("privilege", placeJson(pl, null)).put("checkin_badge", badges(pl));
            logs.put(row);
            if (pl.getJSONArray("badges").length() > 0) {
                earned.put(new JSONObject(row.toString()).put("mayor_id", mayor(pl.getString("place_id")))
                        .put("badge", image(pl.getJSONArray("badges").getJSONObject(0).getString("image"))));
            }
        }
        return new JSONObject().put("user_info", user).put("checkin_logs", logs).put("badge", earned);
    }

    /** The member with the most check-ins at a place (the earliest to reach it on a tie). */
    private String mayor(String placeId) throws Exception {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject c : checkins) if (c.getString("place_id").equals(placeId)) counts.merge(c.getString("profile_id"), 1, Integer::sum);
        String best = "";
        for (Map.Entry<String, Integer> e : counts.entrySet()) if (best.isEmpty() || e.getValue() > counts.get(best)) best = e.getKey();
        return best;
    }

    private int count(String profileId, String placeId) throws Exception {
        int n = 0;
        for (JSONObject c : checkins) {
            if ((profileId == null || c.getString("profile_id").equals(profileId)) && c.getString("place_id").equals(placeId)) n++;
        }
        return n;
    }

    // ---- friends, gifts, invites, notices -----------------------------------------------------

    private JSONObject friends(JSONObject me, boolean mine, Map<String, String> p) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        if (mine) {
            JSONArray ids = me.getJSONArray("friends");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject f = find(members, "profile_id", ids.getString(i));
                if (f != null) list.add(f);
            }
        } else {
            for (JSONObject m : members) if (m != me) list.add(m);
        }
        JSONArray out = new JSONArray();
        for (JSONObject f : page(list, p)) {
            String to = f.getString("profile_id");
            out.put(new JSONObject().put("profile_id", to).put("fb_photo_src", image("fb_" + f.getString("fbid")))
                    .put("fbid", f.getString("fbid")).put("fbname", f.getString("fbname"))
                    .put("is_giftpoint", String.valueOf(findAct(me, "gift_point", to) != null))
                    .put("is_inviteza", String.valueOf(findAct(me, "invite_za", to) != null)));
        }
        return new JSONObject().put("maxoffset", String.valueOf(list.size())).put("friends", out);
    }

    private JSONObject findAct(JSONObject me, String type, String to) throws Exception {
        for (JSONObject a : acts) {
            if (a.getString("type").equals(type) && a.getString("from").equals(me.getString("profile_id")) && a.getString("to").equals(to)) return a;
        }
        return null;
    }

    private JSONObject act(JSONObject me, String type, Map<String, String> p) throws Exception {
        JSONObject friend = find(members, "profile_id", p.get("profile_id"));
        if (friend == null || friend == me) return error("unknown profile");
        JSONObject done = findAct(me, type, friend.getString("profile_id"));
        if (done != null) return new JSONObject().put("status", "already").put("notification_id", done.getString("notification_id"));
        String noticeId = String.valueOf(nextId++);
        long now = System.currentTimeMillis();
        acts.add(new JSONObject().put("type", type).put("from", me.getString("profile_id"))
                .put("to", friend.getString("profile_id")).put("time", now).put("notification_id", noticeId));
        notices.add(new JSONObject().put("notification_id", noticeId).put("profile_id", friend.getString("profile_id"))
                .put("from", me.getString("profile_id")).put("type", type).put("time", now));
        if (type.equals("gift_point")) friend.put("point", friend.getInt("point") + 1);
        return new JSONObject().put("status", "success").put("notification_id", noticeId);
    }

    private JSONObject deleteNotices(JSONObject me) throws Exception {
        int n = 0;
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).getString("profile_id").equals(me.getString("profile_id"))) {
                notices.remove(i);
                n++;
            }
        }
        return new JSONObject().put("status", "success").put("deleted", String.valueOf(n));
    }

    private JSONObject invite(JSONObject body) throws Exception {
        String from = body.getString("facebook_id");
        List<String> ids = invites.computeIfAbsent(from, k -> new ArrayList<>());
        JSONArray friends = body.getJSONArray("friend");
        for (int i = 0; i < friends.length(); i++) {
            String id = friends.getJSONObject(i).getString("id").trim();
            if (!id.isEmpty() && !ids.contains(id)) ids.add(id);
        }
        return new JSONObject().put("status", "success").put("invited", String.valueOf(ids.size()));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private String image(String name) {
        return url() + "/images/" + name + ".png";
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "error").put("message", message);
    }

    private static byte[] reply(JSONObject data) throws Exception {
        return new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws Exception {
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
    }

    private static List<JSONObject> copies(List<JSONObject> list) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list) out.add(new JSONObject(o.toString()));
        return out;
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
        return f;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** Query parameters, plus those of a url-encoded or multipart body; sets requestFile. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        requestFile = null;
        parseQuery(ex.getRequestURI().getRawQuery(), p);
        String type = str(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(ex.getRequestBody());
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, p);
        }
        return p;
    }

    private static void parseQuery(String query, Map<String, String> p) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Splits a multipart/form-data body on its boundary; text parts go into p, a part with a
     *  filename puts the filename into p and its bytes into requestFile. */
    private void parseMultipart(byte[] body, String contentType, Map<String, String> p) {
        String boundary = contentType.replaceFirst("(?i)^.*boundary=", "").replaceFirst(";.*$", "").replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = headerValue(headers, "name"), filename = headerValue(headers, "filename");
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name != null && filename != null) {
                p.put(name, filename);
                requestFile = content;
            } else if (name != null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"|[;\\s]" + key + "=([^;\\s]*)").matcher(headers);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A 64x64 PNG in one colour derived from the name, written by hand. */
    static byte[] png(String name) throws IOException {
        int size = 64, rgb = name.hashCode() | 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (1 + size * 3) + 1 + x * 3;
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
        out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        o.writeInt(content.length);
        o.write(t);
        o.write(content);
        o.writeInt((int) crc.getValue());
    }
}

// Stand-in for the app's API host (behind ApiServiceManager and LoginApiServiceManager), which can't be had: seeded, keeps posts in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {
    private static final int NEED_LOGIN = 401;
    private static final int NOT_FOUND = 404;
    private static final int BAD_REQUEST = 400;

    private final Gson gson = new Gson();
    private final String host;
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> series = new LinkedHashMap<>();
    private final Map<Long, JsonObject> materials = new LinkedHashMap<>();
    private final Map<Long, JsonObject> products = new LinkedHashMap<>();
    private final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    private final Map<Long, JsonObject> messages = new LinkedHashMap<>();
    private final Map<Long, JsonObject> collections = new LinkedHashMap<>();
    private final Map<Long, JsonObject> lines = new LinkedHashMap<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    // relations "a|b" -> time in seconds
    private final Map<String, Long> follows = new LinkedHashMap<>();
    private final Map<String, Long> likes = new LinkedHashMap<>();
    private final Map<String, Long> favProducts = new LinkedHashMap<>();
    private final Map<String, Long> favSeries = new LinkedHashMap<>();
    private final Map<String, Long> commentLikes = new LinkedHashMap<>();
    private final Map<String, Long> blacklist = new LinkedHashMap<>();
    private final Map<String, Integer> privacy = new HashMap<>();
    private final Map<String, Integer> taskProgress = new HashMap<>();
    private final Map<String, Long> feedsSeen = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Long, String> integrity = new HashMap<>();
    private long nextId = 1;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in API host: -Dwanju.api.url=http://127.0.0.1:" + server.getAddress().getPort() + "/v1.0/");
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one); the seed comes from -Dstandin.seed or stubs/standin/seed.json. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String seedText = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.seed", "stubs/standin/seed.json"))), StandardCharsets.UTF_8);
        seedText = OssStandIn.start(seedText);
        server.createContext("/", new StandInServer("http://127.0.0.1:" + server.getAddress().getPort(), seedText));
        PassportStandIn.register(server, seedText);
        server.start();
        return server;
    }

    StandInServer(String host, String seedText) throws IOException {
        this.host = host;
        seed = new JsonParser().parse(seedText.replace("{host}", host)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(s(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
            nextId = Math.max(nextId, num(s(e.getAsJsonObject(), "uid")) + 1);
        }
        index(series, "series");
        index(materials, "materials");
        index(products, "products");
        index(messages, "messages");
        index(collections, "collections");
        relate(follows, "follows");
        relate(likes, "likes");
        relate(favProducts, "favorite_products");
        relate(favSeries, "favorite_series");
        relate(commentLikes, "comment_likes");
        relate(blacklist, "blacklist");
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            nextId = Math.max(nextId, l(c, "id") + 1);
            addComment(c, s(c, "uid"), l(c, "pid"), l(c, "cid"), s(c, "content"), l(c, "create_time"));
        }
        for (Map.Entry<String, Long> like : likes.entrySet()) {
            String[] k = like.getKey().split("\\|");
            JsonObject pr = products.get(Long.parseLong(k[1]));
            notice("like", s(pr, "uid"), k[0], l(pr, "id"), 0, like.getValue());
        }
        for (Map.Entry<String, Long> f : follows.entrySet()) {
            String[] k = f.getKey().split("\\|");
            notice("follow", k[1], k[0], 0, 0, f.getValue());
        }
        for (JsonObject m : materials.values()) {
            JsonObject line = new JsonObject();
            line.addProperty("id", nextId++);
            line.addProperty("mid", l(m, "id"));
            line.addProperty("title", s(m, "title"));
            line.addProperty("uid", s(m, "editor_uid"));
            line.addProperty("text", srt(m.getAsJsonArray("lines")));
            line.addProperty("original", 0);
            line.addProperty("used_count", 0);
            lines.put(l(line, "id"), line);
            byte[] zip = materialZip(m, s(line, "text"));
            files.put("material/" + l(m, "id") + ".zip", zip);
            integrity.put(l(m, "id"), md5(zip));
        }
    }

    private void index(Map<Long, JsonObject> map, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            map.put(l(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            nextId = Math.max(nextId, l(e.getAsJsonObject(), "id") + 1);
        }
    }

    private void relate(Map<String, Long> map, String key) {
        long t = 1502800000L;
        for (JsonElement e : seed.getAsJsonArray(key)) {
            map.put(e.getAsJsonArray().get(0).getAsString() + "|" + e.getAsJsonArray().get(1).getAsString(), t++);
        }
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/page/")) {
                String html = "<html><head><title>" + path + "</title></head><body><h3>" + path + "</h3></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = params(ex);
            String ep = path.startsWith("/v1.0/") ? path.substring("/v1.0/".length()) : path.substring(1);
            JsonObject r;
            synchronized (this) {
                r = api(ep, p);
            }
            byte[] body = gson.toJson(r != null ? r : err(NOT_FOUND, "unknown endpoint " + ep)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            send(ex, r != null ? 200 : 404, "application/json; charset=utf-8", body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(err(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** Query string, url-encoded form body and multipart text parts, in one map; a multipart file part goes under "@file". */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (split < 0 || nameAt < 0 || nameAt > split) {
                    continue;
                }
                String head = part.substring(0, split);
                String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
                String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (head.contains("filename=\"")) {
                    p.put("@file", value);
                    p.put("@filename", head.substring(head.indexOf("filename=\"") + 10, head.indexOf('"', head.indexOf("filename=\"") + 10)));
                } else {
                    p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Material zips, uploaded images and subtitle files from memory; other img/ names get a generated picture, and a product's or material's video an MP4 header of its length. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        String type = "application/octet-stream";
        synchronized (this) {
            data = files.get(name);
            if (data == null && name.startsWith("lines/") && name.endsWith(".srt")) {
                JsonObject line = lines.get(num(name.substring(6, name.length() - 4)));
                data = line == null ? null : s(line, "text").getBytes(StandardCharsets.UTF_8);
            } else if (data == null && name.startsWith("img/")) {
                data = picture(name, 320, 180);
                files.put(name, data);
            } else if (data == null && name.startsWith("video/")) {
                data = video(host + "/files/" + name);
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.endsWith(".zip")) {
            type = "application/zip";
        } else if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (name.endsWith(".srt")) {
            type = "text/plain; charset=utf-8";
        } else if (name.endsWith(".mp4")) {
            type = "video/mp4";
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from > 0 && from < data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                byte[] rest = new byte[data.length - from];
                System.arraycopy(data, from, rest, 0, rest.length);
                send(ex, 206, type, rest);
                return;
            }
        }
        send(ex, 200, type, data);
    }

    /** The video a product or material names at this address: an MP4 header of its own length (seconds in "dur" or "duration"). */
    private byte[] video(String url) {
        for (JsonObject pr : products.values()) {
            if (url.equals(s(pr, "video_url"))) {
                return Mp4Header.of(l(pr, "dur") * 1000, 640, 360);
            }
        }
        for (JsonObject m : materials.values()) {
            if (url.equals(s(m, "video_url"))) {
                return Mp4Header.of(l(m, "duration") * 1000, 640, 360);
            }
        }
        return null;
    }

    // ---- endpoints ----

    private JsonObject api(String ep, Map<String, String> p) {
        String me = users.containsKey(p.get("uid")) ? p.get("uid") : null;
        switch (ep) {
            case "api/sign_time_sync": {
                JsonObject t = new JsonObject();
                t.addProperty("time", now());
                return ok(t);
            }
            case "auth/login": {
                String uid = p.get("uid");
                if (isEmpty(uid)) {
                    return err(BAD_REQUEST, "缺少用户id");
                }
                boolean isNew = !users.containsKey(uid);
                if (isNew) {
                    newUser(uid, p.get("nick_name"), p.get("avatar"));
                }
                JsonObject r = new JsonObject();
                r.addProperty("is_new", isNew ? 1 : 0);
                return ok(r);
            }
            case "user/logout":
                return me == null ? needLogin() : ok(null);
            case "auth/qq_bindorlogin":
                return bindLogin("qq", p.get("tuid"), p);
            case "auth/weibo_bindorlogin":
                return bindLogin("weibo", p.get("tuid"), p);
            case "auth/weixin_bindorlogin":
                return bindLogin("weixin", p.get("code"), p);
            case "auth/youku_auth_cb":
                return bindLogin("youku", p.get("code"), p);
            case "auth/youku_passport_login": {
                for (JsonObject u : users.values()) {
                    if (!isEmpty(p.get("passport")) && p.get("passport").equals(s(u, "passport"))) {
                        return p.get("password") != null && p.get("password").equalsIgnoreCase(s(u, "password"))
                                ? ok(authInfo(u)) : err(1, "用户名或密码错误");
                    }
                }
                return err(1, "用户名或密码错误");
            }
            case "user/get_cloud_token":
                return me == null ? needLogin() : ok(seed.get("cloud_token"));
            case "upload/get_token": {
                if (me == null) {
                    return needLogin();
                }
                JsonObject t = seed.getAsJsonObject("oss_token").deepCopy();
                t.addProperty("path", s(t, "path") + me + "/");
                t.addProperty("Expiration", now() + 3600);
                return ok(t);
            }

            // ---- index / library ----
            case "activity/get_boot_activity": {
                for (JsonObject a : currentActivities()) {
                    if (a.has("boot") && a.get("boot").getAsBoolean()) {
                        return ok(a);
                    }
                }
                return ok(null);
            }
            case "activity/get_activity": {
                JsonObject r = page(currentActivities(), p);
                r.add("banner_list", seed.get("banners"));
                return ok(r);
            }
            case "api/get_cms":
                return ok(cms(me));
            case "api/condition": {
                JsonObject r = new JsonObject();
                r.add("msg_list", seed.get("selections"));
                return ok(r);
            }
            case "video/get_dialect_list":
                return ok(seed.get("dialects"));
            case "api/get_business":
                return ok(operations(me));
            case "api/check_update": // asked by the update helper's stand-in (com.dou361.update), not by a Retrofit interface
                return ok(seed.get("app_version"));
            case "api/get_product_set": {
                JsonObject c = collections.get(num(p.get("id")));
                if (c == null) {
                    return err(NOT_FOUND, "合集不存在");
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement pid : c.getAsJsonArray("pids")) {
                    if (products.containsKey(pid.getAsLong())) {
                        list.add(itemVideo(products.get(pid.getAsLong()), me));
                    }
                }
                return ok(page(list, p));
            }
            case "api/get_hot_products": {
                long rid = num(p.get("id"));
                if (rid != 0 && !series.containsKey(rid)) {
                    return err(NOT_FOUND, "作品集不存在");
                }
                List<JsonObject> list = productViews(filter(products.values(), pr -> (rid == 0 || l(pr, "rid") == rid) && matches(pr, materials.get(l(pr, "mid")), p)), p, me);
                JsonObject r = page(list, p);
                if (rid == 0 && num(p.get("pn")) <= 1) {
                    JsonArray feed = new JsonArray();
                    for (JsonObject a : currentActivities()) {
                        if (a.has("in_feed") && a.get("in_feed").getAsBoolean()) {
                            feed.add(a);
                        }
                    }
                    r.add("activities", feed);
                }
                return ok(r);
            }
            case "api/get_rank_products": {
                List<JsonObject> list = filter(products.values(), pr -> true);
                list.sort(Comparator.comparingLong((JsonObject pr) -> count(likes, "|" + l(pr, "id"), false)).reversed());
                return ok(page(views(list, pr -> productView(pr, me)), p));
            }
            case "api/get_repository": {
                List<JsonObject> list = filter(series.values(), se -> matches(se, se, p));
                sort(list, p, se -> (long) filter(products.values(), pr -> l(pr, "rid") == l(se, "id")).size());
                return ok(page(views(list, se -> seriesView(se, me)), p));
            }
            case "api/get_repo_detail": {
                JsonObject se = series.get(num(p.get("id")));
                return se == null ? err(NOT_FOUND, "作品集不存在") : ok(msgList(seriesView(se, me)));
            }
            case "api/get_repo_materials":
            case "api/get_materials":
            case "api/get_reco_materials": {
                long rid = ep.equals("api/get_repo_materials") ? num(p.get("id")) : 0;
                if (rid != 0 && !series.containsKey(rid)) {
                    return err(NOT_FOUND, "作品集不存在");
                }
                List<JsonObject> list = filter(materials.values(), m -> (rid == 0 || l(m, "rid") == rid) && matches(m, m, p));
                if (ep.equals("api/get_reco_materials")) {
                    p.put("sort", "2");
                }
                sort(list, p, m -> (long) filter(products.values(), pr -> l(pr, "mid") == l(m, "id")).size());
                return ok(page(views(list, m -> materialView(m, me, false)), p));
            }
            case "api/get_material_detail": {
                JsonObject m = materials.get(num(p.get("id")));
                return m == null ? err(NOT_FOUND, "素材不存在") : ok(msgList(materialView(m, me, true)));
            }
            case "api/get_materials_by_ids":
            case "api/check_materials_by_ids": {
                JsonArray found = new JsonArray();
                JsonArray deleted = new JsonArray();
                for (String id : split(p.get("mids"))) {
                    JsonObject m = materials.get(num(id));
                    if (m != null) {
                        found.add(materialView(m, me, false));
                    } else {
                        deleted.add(num(id));
                    }
                }
                JsonObject r = new JsonObject();
                r.add("msg_list", found);
                r.add("del_list", deleted);
                return ok(r);
            }
            case "video/get_material_product": {
                long mid = num(p.get("mid"));
                if (!materials.containsKey(mid)) {
                    return err(NOT_FOUND, "素材不存在");
                }
                return ok(page(productViews(filter(products.values(), pr -> l(pr, "mid") == mid), null, me), p));
            }
            case "user/get_follow_product": {
                if (me == null) {
                    return needLogin();
                }
                if (num(p.get("pn")) <= 1) {
                    feedsSeen.put(me, now());
                }
                return ok(page(productViews(feed(me), null, me), p));
            }

            // ---- products ----
            case "api/get_product_detail": {
                JsonObject pr = products.get(num(p.get("id")));
                if (pr == null) {
                    return err(NOT_FOUND, "作品不存在或已删除");
                }
                return ok(msgList(productView(pr, me)));
            }
            case "video/product_play_stat": {
                JsonObject pr = products.get(num(p.get("product_id")));
                if (pr == null) {
                    return err(NOT_FOUND, "作品不存在或已删除");
                }
                pr.addProperty("views", l(pr, "views") + 1);
                return ok(null);
            }
            case "video/check_product_status": {
                JsonArray r = new JsonArray();
                for (String id : split(p.get("pids"))) {
                    JsonObject st = new JsonObject();
                    st.addProperty("id", id);
                    st.addProperty("status", products.containsKey(num(id)) ? 0 : 4);
                    r.add(st);
                }
                return ok(r);
            }
            case "user/add_product": {
                if (me == null) {
                    return needLogin();
                }
                long mid = num(p.get("mid"));
                if (mid != 0 && !materials.containsKey(mid)) {
                    return err(NOT_FOUND, "素材不存在");
                }
                if (isEmpty(p.get("video_url"))) {
                    return err(BAD_REQUEST, "缺少视频");
                }
                JsonObject pr = new JsonObject();
                long id = nextId++;
                pr.addProperty("id", id);
                pr.addProperty("uid", me);
                pr.addProperty("rid", mid != 0 ? l(materials.get(mid), "rid") : num(p.get("rid")));
                pr.addProperty("mid", mid);
                pr.addProperty("vid", p.get("video_url"));
                pr.addProperty("video_url", p.get("video_url").startsWith("http") ? p.get("video_url") : host + "/files/video/" + p.get("video_url") + ".mp4");
                pr.addProperty("type", num(p.get("type")) == 2 ? 2 : 1);
                pr.addProperty("dur", num(p.get("duration")));
                pr.addProperty("views", 0);
                pr.addProperty("create_time", now());
                for (String k : new String[] {"title", "desc", "roles", "cover", "dialect", "channel", "sync", "play_way"}) {
                    if (p.get(k) != null) {
                        pr.addProperty(k, p.get(k));
                    }
                }
                products.put(id, pr);
                advance(me, task(102));
                JsonObject inner = new JsonObject();
                inner.addProperty("id", String.valueOf(id));
                inner.addProperty("link", host + "/page/product/" + id);
                JsonObject r = new JsonObject();
                r.add("data", inner);
                return ok(r);
            }
            case "user/del_product": {
                JsonObject pr = products.get(num(p.get("id")));
                if (pr == null) {
                    return err(NOT_FOUND, "作品不存在或已删除");
                }
                if (me == null || !me.equals(s(pr, "uid"))) {
                    return me == null ? needLogin() : err(403, "只能删除自己的作品");
                }
                products.remove(l(pr, "id"));
                return ok(null);
            }
            case "user/get_product": {
                String uid = isEmpty(p.get("product_uid")) ? me : p.get("product_uid");
                if (uid == null || !users.containsKey(uid)) {
                    return err(NOT_FOUND, "用户不存在");
                }
                return ok(page(productViews(filter(products.values(), pr -> uid.equals(s(pr, "uid"))), null, me), p));
            }
            case "report/product": {
                if (!products.containsKey(num(p.get("product_id")))) {
                    return err(NOT_FOUND, "作品不存在或已删除");
                }
                return report("product", me, p);
            }
            case "report/user": {
                if (!users.containsKey(p.get("report_uid"))) {
                    return err(NOT_FOUND, "用户不存在");
                }
                return report("user", me, p);
            }
            case "report/comment": {
                if (!comments.containsKey(num(p.get("comment_id")))) {
                    return err(NOT_FOUND, "评论不存在");
                }
                return report("comment", me, p);
            }
            case "report/feedback":
                return isEmpty(p.get("content")) ? err(BAD_REQUEST, "内容不能为空") : report("feedback", me, p);
            case "user/log":
                return report("log", me, p);

            // ---- likes / favorites ----
            case "like/add_product":
            case "like/del_product":
            case "favorite/add_product":
            case "favorite/del_product": {
                if (me == null) {
                    return needLogin();
                }
                JsonObject pr = products.get(num(p.get("product_id")));
                if (pr == null) {
                    return err(NOT_FOUND, "作品不存在或已删除");
                }
                Map<String, Long> rel = ep.startsWith("like/") ? likes : favProducts;
                String k = key(me, l(pr, "id"));
                if (ep.endsWith("/add_product")) {
                    if (!rel.containsKey(k) && rel == likes) {
                        notice("like", s(pr, "uid"), me, l(pr, "id"), 0, now());
                    }
                    rel.put(k, now());
                } else {
                    rel.remove(k);
                    notices.removeIf(n -> rel == likes && "like".equals(s(n, "kind")) && me.equals(s(n, "from")) && l(n, "pid") == l(pr, "id"));
                }
                return ok(null);
            }
            case "favorite/batch_del_product":
            case "favorite/del_all_product":
            case "favorite/batch_del_repo":
            case "favorite/del_all_repo": {
                if (me == null) {
                    return needLogin();
                }
                Map<String, Long> rel = ep.endsWith("_product") ? favProducts : favSeries;
                List<String> ids = split(p.get(ep.endsWith("_product") ? "pids" : "rids"));
                rel.keySet().removeIf(k -> k.startsWith(me + "|") && (ep.contains("del_all") || ids.contains(k.substring(me.length() + 1))));
                return ok(null);
            }
            case "favorite/add_repo":
            case "favorite/del_repo": {
                if (me == null) {
                    return needLogin();
                }
                if (!series.containsKey(num(p.get("rid")))) {
                    return err(NOT_FOUND, "作品集不存在");
                }
                if (ep.endsWith("add_repo")) {
                    favSeries.put(key(me, num(p.get("rid"))), now());
                } else {
                    favSeries.remove(key(me, num(p.get("rid"))));
                }
                return ok(null);
            }
            case "user/get_favorite_product": {
                if (me == null) {
                    return needLogin();
                }
                return ok(page(views(byRelation(favProducts, me, products), pr -> productView(pr, me)), p));
            }
            case "user/get_favorite_repo": {
                if (me == null) {
                    return needLogin();
                }
                return ok(page(views(byRelation(favSeries, me, series), se -> seriesView(se, me)), p));
            }

            // ---- comments ----
            case "video/get_comment":
            case "video/get_comment_reply": {
                long pid = num(p.get("id"));
                long root = ep.endsWith("reply") ? num(p.get("cid")) : 0;
                if (!products.containsKey(pid)) {
                    return err(NOT_FOUND, "作品不存在或已删除");
                }
                if (root != 0 && !comments.containsKey(root)) {
                    return err(NOT_FOUND, "评论不存在");
                }
                List<JsonObject> list = filter(comments.values(), c -> l(c, "pid") == pid && l(c, "root") == root);
                if (root == 0) {
                    list.sort(Comparator.comparingLong((JsonObject c) -> l(c, "create_time")).reversed());
                }
                JsonObject r = page(views(list, c -> commentView(c, me, root == 0)), p);
                r.addProperty("id", root != 0 ? root : pid);
                return ok(r);
            }
            case "video/add_comment": {
                if (me == null) {
                    return needLogin();
                }
                long pid = num(p.get("id"));
                long cid = num(p.get("cid"));
                if (!products.containsKey(pid)) {
                    return err(NOT_FOUND, "作品不存在或已删除");
                }
                if (cid != 0 && !comments.containsKey(cid)) {
                    return err(NOT_FOUND, "评论不存在");
                }
                if (isEmpty(p.get("content"))) {
                    return err(BAD_REQUEST, "评论内容不能为空");
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", nextId++);
                addComment(c, me, pid, cid, p.get("content"), now());
                advance(me, task(104));
                JsonObject r = new JsonObject();
                r.addProperty("id", l(c, "id"));
                r.add("msg_list", list(commentView(c, me, false)));
                return ok(r);
            }
            case "video/del_comment": {
                if (me == null) {
                    return needLogin();
                }
                JsonObject c = comments.get(num(p.get("cid")));
                if (c == null || l(c, "pid") != num(p.get("id"))) {
                    return err(NOT_FOUND, "评论不存在");
                }
                if (!me.equals(s(c, "uid")) && !me.equals(s(products.get(l(c, "pid")), "uid"))) {
                    return err(403, "不能删除别人的评论");
                }
                comments.values().removeIf(x -> x == c || l(x, "root") == l(c, "id"));
                return ok(null);
            }
            case "like/add_comment": {
                if (me == null) {
                    return needLogin();
                }
                JsonObject c = comments.get(num(p.get("id")));
                if (c == null) {
                    return err(NOT_FOUND, "评论不存在");
                }
                commentLikes.put(key(me, l(c, "id")), now());
                return ok(null);
            }
            case "material/get_lines": {
                long mid = num(p.get("mid"));
                if (!materials.containsKey(mid)) {
                    return err(NOT_FOUND, "素材不存在");
                }
                List<JsonObject> list = filter(lines.values(), x -> l(x, "mid") == mid);
                list.sort(Comparator.comparingLong((JsonObject x) -> l(x, "original")).thenComparing(x -> -l(x, "used_count")));
                return ok(page(views(list, this::lineView), p));
            }
            case "upload/add_srt": {
                if (me == null) {
                    return needLogin();
                }
                if (!isEmpty(p.get("lines"))) {
                    if (!materials.containsKey(num(p.get("mid")))) {
                        return err(NOT_FOUND, "素材不存在");
                    }
                    JsonObject line = new JsonObject();
                    line.addProperty("id", nextId++);
                    line.addProperty("mid", num(p.get("mid")));
                    line.addProperty("title", isEmpty(p.get("title")) ? s(materials.get(num(p.get("mid"))), "title") : p.get("title"));
                    line.addProperty("uid", me);
                    line.addProperty("text", p.get("lines"));
                    line.addProperty("original", 1);
                    line.addProperty("used_count", 1);
                    lines.put(l(line, "id"), line);
                } else if (!isEmpty(p.get("line_id"))) {
                    JsonObject line = lines.get(num(p.get("line_id")));
                    if (line == null) {
                        return err(NOT_FOUND, "台词不存在");
                    }
                    line.addProperty("used_count", l(line, "used_count") + 1);
                }
                return ok(null);
            }

            // ---- users / follows / privacy ----
            case "user/get_user_info": {
                String uid = isEmpty(p.get("query_uid")) ? me : p.get("query_uid");
                if (uid == null || !users.containsKey(uid)) {
                    return err(NOT_FOUND, "用户不存在");
                }
                return ok(userView(uid, me));
            }
            case "user/edit": {
                if (me == null) {
                    return needLogin();
                }
                if (p.containsKey("nick_name") && isEmpty(p.get("nick_name"))) {
                    return err(BAD_REQUEST, "昵称不能为空");
                }
                JsonObject u = users.get(me);
                for (String k : new String[] {"nick_name", "avatar", "birthday", "location", "info"}) {
                    if (p.get(k) != null) {
                        u.addProperty(k, p.get(k));
                    }
                }
                if (p.get("sex") != null) {
                    u.addProperty("gender", num(p.get("sex")));
                }
                return ok(null);
            }
            case "upload/add_image": {
                if (me == null) {
                    return needLogin();
                }
                if (p.get("@file") == null) {
                    return err(BAD_REQUEST, "缺少图片");
                }
                String name = "upload/" + (nextId++) + (String.valueOf(p.get("@filename")).endsWith(".png") ? ".png" : ".jpg");
                files.put(name, p.get("@file").getBytes(StandardCharsets.ISO_8859_1));
                JsonObject r = new JsonObject();
                r.addProperty("img_url", host + "/files/" + name);
                return ok(r);
            }
            case "follow/follow": {
                if (me == null) {
                    return needLogin();
                }
                String fid = p.get("follow_id");
                if (!users.containsKey(fid)) {
                    return err(NOT_FOUND, "用户不存在");
                }
                if (fid.equals(me)) {
                    return err(BAD_REQUEST, "不能关注自己");
                }
                if (!follows.containsKey(key(me, fid))) {
                    follows.put(key(me, fid), now());
                    notice("follow", fid, me, 0, 0, now());
                }
                JsonObject r = new JsonObject();
                r.addProperty("follow_id", fid);
                r.addProperty("follow_status", followStatus(me, fid));
                return ok(r);
            }
            case "follow/cancel_follow": {
                if (me == null) {
                    return needLogin();
                }
                if (!users.containsKey(p.get("follow_id"))) {
                    return err(NOT_FOUND, "用户不存在");
                }
                follows.remove(key(me, p.get("follow_id")));
                notices.removeIf(n -> "follow".equals(s(n, "kind")) && me.equals(s(n, "from")) && p.get("follow_id").equals(s(n, "to")));
                return ok(null);
            }
            case "follow/get_follow":
            case "follow/get_followed": {
                String uid = isEmpty(p.get("query_uid")) ? me : p.get("query_uid");
                if (uid == null || !users.containsKey(uid)) {
                    return err(NOT_FOUND, "用户不存在");
                }
                boolean fans = ep.endsWith("followed");
                List<Map.Entry<String, Long>> rel = new ArrayList<>(follows.entrySet());
                rel.sort(Map.Entry.<String, Long>comparingByValue().reversed());
                List<JsonObject> list = new ArrayList<>();
                for (Map.Entry<String, Long> e : rel) {
                    String[] k = e.getKey().split("\\|");
                    if (k[fans ? 1 : 0].equals(uid)) {
                        list.add(userView(k[fans ? 0 : 1], me));
                    }
                }
                return ok(page(list, p));
            }
            case "follow/get_hot_follow": {
                List<String> uids = new ArrayList<>(users.keySet());
                uids.remove(me);
                uids.sort(Comparator.comparingLong((String u) -> count(follows, "|" + u, false)).reversed());
                return ok(page(views(uids, u -> userView(u, me)), p));
            }
            case "api/get_reco_follows": {
                JsonObject c = collections.get(num(p.get("id")));
                if (c == null) {
                    return err(NOT_FOUND, "合集不存在");
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement uid : c.getAsJsonArray("uids")) {
                    if (users.containsKey(uid.getAsString()) && !uid.getAsString().equals(me)) {
                        list.add(userView(uid.getAsString(), me));
                    }
                }
                return ok(page(list, p));
            }
            case "privacy/blacklist_list": {
                if (me == null) {
                    return needLogin();
                }
                long before = num(p.get("last_time")) <= 0 ? Long.MAX_VALUE : num(p.get("last_time")); // "0" asks for the first page
                List<Map.Entry<String, Long>> rel = new ArrayList<>(blacklist.entrySet());
                rel.sort(Map.Entry.<String, Long>comparingByValue().reversed());
                List<JsonObject> list = new ArrayList<>();
                String lastTime = null;
                for (Map.Entry<String, Long> e : rel) {
                    if (e.getKey().startsWith(me + "|") && e.getValue() < before && list.size() < 20) {
                        JsonObject u = users.get(e.getKey().substring(me.length() + 1));
                        JsonObject b = copy(u, "uid", "nick_name", "avatar", "info");
                        b.addProperty("id", num(s(u, "uid")));
                        list.add(b);
                        lastTime = String.valueOf(e.getValue());
                    }
                }
                JsonObject r = page(list, new HashMap<>());
                r.getAsJsonObject("page_info").addProperty("total", count(blacklist, me + "|", true));
                r.getAsJsonObject("page_info").addProperty("last_time", lastTime);
                return ok(r);
            }
            case "privacy/blacklist_add":
            case "privacy/blacklist_del": {
                if (me == null) {
                    return needLogin();
                }
                String bid = p.get("blacklist_uid");
                if (!users.containsKey(bid)) {
                    return err(NOT_FOUND, "用户不存在");
                }
                if (bid.equals(me)) {
                    return err(BAD_REQUEST, "不能拉黑自己");
                }
                if (ep.endsWith("add")) {
                    blacklist.put(key(me, bid), now());
                } else {
                    blacklist.remove(key(me, bid));
                }
                JsonObject r = new JsonObject();
                r.addProperty("blacklist_uid", bid);
                return ok(r);
            }
            case "privacy/get_status":
            case "privacy/set_status": {
                if (me == null) {
                    return needLogin();
                }
                if (ep.endsWith("set_status")) {
                    privacy.put(me, (int) num(p.get("status")));
                }
                JsonObject r = new JsonObject();
                r.addProperty("status", privacy.getOrDefault(me, 0));
                return ok(r);
            }

            // ---- search ----
            case "search/multi_find":
            case "search/find": {
                String q = p.get("query") == null ? "" : p.get("query").toLowerCase();
                JsonObject r = new JsonObject();
                for (String t : split(ep.equals("search/find") ? p.get("type") : p.get("types"))) {
                    if (t.equals("1")) {
                        r.add("user", ok(page(views(filter(users.values(), u -> has(u, q, "nick_name", "info")), u -> userView(s(u, "uid"), me)), p)));
                    } else if (t.equals("2")) {
                        r.add("product", ok(page(productViews(filter(products.values(), pr -> has(pr, q, "title", "desc", "roles")), null, me), p)));
                    } else if (t.equals("3")) {
                        r.add("repository", ok(page(views(filter(series.values(), se -> has(se, q, "title", "desc", "actor")), se -> seriesView(se, me)), p)));
                    } else if (t.equals("4") || t.equals("5")) {
                        r.add("material", ok(page(views(filter(materials.values(), m -> has(m, q, "title")), m -> materialView(m, me, false)), p)));
                    }
                }
                return ok(r);
            }

            // ---- messages ----
            case "msg/get_user_message": {
                if (me == null) {
                    return needLogin();
                }
                List<JsonObject> list = filter(messages.values(), m -> me.equals(s(m, "to")));
                list.sort(Comparator.comparingLong((JsonObject m) -> l(m, "access_time")).reversed());
                return ok(page(views(list, m -> {
                    JsonObject v = copy(m, "id", "from", "content", "access_time", "status");
                    v.addProperty("msgid", String.valueOf(l(m, "id")));
                    return v;
                }), p));
            }
            case "msg/del_user_message":
            case "msg/read_user_message": {
                if (me == null) {
                    return needLogin();
                }
                List<String> ids = split(p.get("msgids"));
                for (Iterator<JsonObject> it = messages.values().iterator(); it.hasNext(); ) {
                    JsonObject m = it.next();
                    if (me.equals(s(m, "to")) && (ids.contains(String.valueOf(l(m, "id"))) || (ids.isEmpty() && ep.endsWith("read_user_message")))) {
                        if (ep.endsWith("del_user_message")) {
                            it.remove();
                        } else {
                            m.addProperty("status", 1);
                        }
                    }
                }
                return ok(null);
            }
            case "msg/get_redpoint":
                return me == null ? needLogin() : ok(redPoints(me));
            case "msg/clear_redpoint": {
                if (me == null) {
                    return needLogin();
                }
                int type = (int) num(p.get("redpoint_type"));
                boolean all = type == 0 || type == 1000;
                for (JsonObject n : notices) {
                    String kind = s(n, "kind");
                    if (me.equals(s(n, "to")) && (all || (type == 1 || type == 3000) && kind.equals("like") || (type == 2 || type == 3001) && kind.equals("comment")
                            || (type == 3 || type == 3002) && kind.equals("mention") || (type == 4 || type == 2000) && kind.equals("follow"))) {
                        n.addProperty("read", true);
                    }
                }
                if (all || type == 5 || type == 2001 || type == 3003) {
                    for (JsonObject m : messages.values()) {
                        if (me.equals(s(m, "to"))) {
                            m.addProperty("status", 1);
                        }
                    }
                }
                if (all || type == 1001) {
                    feedsSeen.put(me, now());
                }
                return ok(redPoints(me));
            }
            case "msg/get_product_like":
            case "msg/get_product_comment":
            case "msg/get_product_mention": {
                if (me == null) {
                    return needLogin();
                }
                String kind = ep.substring("msg/get_product_".length());
                List<JsonObject> list = new ArrayList<>();
                for (int i = notices.size() - 1; i >= 0; i--) {
                    JsonObject n = notices.get(i);
                    JsonObject pr = products.get(l(n, "pid"));
                    JsonObject c = comments.get(l(n, "cid"));
                    if (kind.equals(s(n, "kind")) && me.equals(s(n, "to")) && live(n)) {
                        JsonObject v = productView(pr, me);
                        v.add(kind.equals("like") ? "like_user" : "comment_user", liteUser(s(n, "from")));
                        v.addProperty("like_time", l(n, "time"));
                        v.addProperty("msg_id", l(n, "id"));
                        v.addProperty("is_read", n.get("read").getAsBoolean() ? 1 : 0);
                        if (c != null) {
                            v.add("comment_msg", commentView(c, me, false));
                            v.addProperty("msg_content", s(c, "content"));
                            v.addProperty("comment_id", String.valueOf(l(c, "id")));
                        }
                        list.add(v);
                    }
                }
                return ok(page(list, p));
            }

            // ---- tasks ----
            case "user/get_points": {
                if (me == null) {
                    return needLogin();
                }
                JsonObject u = users.get(me);
                JsonObject header = seed.getAsJsonObject("task_header").deepCopy();
                header.addProperty("title", s(u, "nick_name"));
                header.addProperty("avatar", s(u, "avatar"));
                header.addProperty("points", String.valueOf(l(u, "points")));
                JsonArray tasks = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("tasks")) {
                    tasks.add(taskView(e.getAsJsonObject(), me));
                }
                header.add("task_list", tasks);
                List<JsonObject> headers = new ArrayList<>();
                headers.add(header);
                return ok(page(headers, p));
            }
            case "task/sign_in":
            case "task/share":
            case "task/do_task": {
                if (me == null) {
                    return needLogin();
                }
                JsonObject t = ep.equals("task/sign_in") ? task(101) : ep.equals("task/share") ? task(103) : null;
                if (t == null) {
                    for (JsonElement e : seed.getAsJsonArray("tasks")) {
                        if (s(e.getAsJsonObject(), "id").equals(p.get("id"))) {
                            t = e.getAsJsonObject();
                        }
                    }
                }
                if (t == null) {
                    return err(NOT_FOUND, "任务不存在");
                }
                if (!advance(me, t)) {
                    return err(1, ep.equals("task/sign_in") ? "今天已经签到过了" : "今天的任务已完成");
                }
                JsonObject r = new JsonObject();
                r.addProperty("points", l(users.get(me), "points"));
                return ok(r);
            }
        }
        return null;
    }

    // ---- state changes ----

    private void newUser(String uid, String nick, String avatar) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("nick_name", isEmpty(nick) ? "用户" + uid : nick);
        u.addProperty("avatar", isEmpty(avatar) ? host + "/files/img/avatar_" + uid + ".jpg" : avatar);
        u.addProperty("gender", 0);
        u.addProperty("points", 0);
        users.put(uid, u);
        nextId = Math.max(nextId, num(uid) + 1);
        JsonObject m = seed.getAsJsonObject("welcome_message").deepCopy();
        m.addProperty("id", nextId++);
        m.addProperty("to", uid);
        m.addProperty("access_time", now());
        m.addProperty("status", 0);
        messages.put(l(m, "id"), m);
    }

    /** A third-party login finds or makes the user bound to that account. */
    private JsonObject bindLogin(String platform, String account, Map<String, String> p) {
        if (isEmpty(account)) {
            return err(1, "授权失败");
        }
        for (JsonObject u : users.values()) {
            if ((platform + ":" + account).equals(s(u, "bind"))) {
                return ok(authInfo(u));
            }
        }
        String uid = String.valueOf(nextId++);
        newUser(uid, p.get("nick_name"), p.get("avatar"));
        users.get(uid).addProperty("bind", platform + ":" + account);
        return ok(authInfo(users.get(uid)));
    }

    private JsonObject authInfo(JsonObject u) {
        return copy(u, "uid", "nick_name", "avatar");
    }

    private void addComment(JsonObject c, String uid, long pid, long cid, String content, long time) {
        JsonObject target = comments.get(cid);
        c.addProperty("pid", pid);
        c.addProperty("uid", uid);
        c.addProperty("content", content);
        c.addProperty("create_time", time);
        c.addProperty("root", target == null ? 0 : l(target, "root") != 0 ? l(target, "root") : l(target, "id"));
        if (target != null && l(target, "root") != 0) {
            c.addProperty("reply_uid", s(target, "uid"));
        }
        comments.put(l(c, "id"), c);
        JsonObject pr = products.get(pid);
        notice("comment", s(pr, "uid"), uid, pid, l(c, "id"), time);
        if (target != null && !s(target, "uid").equals(s(pr, "uid"))) {
            notice("comment", s(target, "uid"), uid, pid, l(c, "id"), time);
        }
        for (JsonObject u : users.values()) {
            if (content.contains("@" + s(u, "nick_name"))) {
                notice("mention", s(u, "uid"), uid, pid, l(c, "id"), time);
            }
        }
    }

    private void notice(String kind, String to, String from, long pid, long cid, long time) {
        if (to == null || to.equals(from)) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId++);
        n.addProperty("kind", kind);
        n.addProperty("to", to);
        n.addProperty("from", from);
        n.addProperty("pid", pid);
        n.addProperty("cid", cid);
        n.addProperty("time", time);
        n.addProperty("read", false);
        notices.add(n);
    }

    private JsonObject report(String kind, String me, Map<String, String> p) {
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        r.addProperty("from", me);
        r.addProperty("time", now());
        r.add("params", gson.toJsonTree(p));
        reports.add(r);
        return ok(null);
    }

    private JsonObject task(int type) {
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            if (l(e.getAsJsonObject(), "type") == type) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private int progress(String uid, JsonObject task) {
        return taskProgress.getOrDefault(uid + "|" + s(task, "id") + "|" + LocalDate.now(), 0);
    }

    /** One step of today's task; reaching its total adds its points. False when already done. */
    private boolean advance(String uid, JsonObject task) {
        if (task == null) {
            return false;
        }
        int done = progress(uid, task);
        if (done >= l(task, "total")) {
            return false;
        }
        taskProgress.put(uid + "|" + s(task, "id") + "|" + LocalDate.now(), done + 1);
        if (done + 1 == l(task, "total")) {
            users.get(uid).addProperty("points", l(users.get(uid), "points") + l(task, "points"));
        }
        return true;
    }

    // ---- views: the shapes the app's models read ----

    private JsonObject userView(String uid, String viewer) {
        JsonObject u = users.get(uid);
        JsonObject v = copy(u, "uid", "nick_name", "avatar", "gender", "birthday", "location", "info");
        v.addProperty("id", num(uid));
        String birthday = s(u, "birthday");
        if (birthday != null && birthday.length() >= 4) {
            v.addProperty("age", LocalDate.now().getYear() - num(birthday.substring(0, 4)));
        }
        v.addProperty("link", host + "/page/user/" + uid);
        v.addProperty("follow_status", followStatus(viewer, uid));
        v.addProperty("is_black", blacklist.containsKey(key(viewer, uid)) ? 1 : 0);
        v.addProperty("product_count", filter(products.values(), pr -> uid.equals(s(pr, "uid"))).size());
        v.addProperty("follow_count", count(follows, uid + "|", true));
        v.addProperty("followed_count", count(follows, "|" + uid, false));
        return v;
    }

    private int followStatus(String a, String b) {
        return !follows.containsKey(key(a, b)) ? 0 : follows.containsKey(key(b, a)) ? 2 : 1;
    }

    private JsonObject liteUser(String uid) {
        JsonObject u = users.get(uid);
        JsonObject v = new JsonObject();
        v.addProperty("id", num(uid));
        v.addProperty("name", s(u, "nick_name"));
        v.addProperty("icon", s(u, "avatar"));
        return v;
    }

    private JsonObject itemUser(String uid) {
        JsonObject v = copy(users.get(uid), "uid", "avatar", "nick_name");
        v.addProperty("id", num(uid));
        v.addProperty("jump", host + "/page/user/" + uid);
        return v;
    }

    private JsonObject productView(JsonObject pr, String viewer) {
        long id = l(pr, "id");
        JsonObject v = copy(pr, "id", "rid", "mid", "vid", "video_url", "title", "desc", "roles", "type", "cover", "dur", "views", "create_time");
        v.addProperty("update_time", l(pr, "create_time"));
        v.addProperty("likes", count(likes, "|" + id, false));
        v.addProperty("comments", filter(comments.values(), c -> l(c, "pid") == id).size());
        v.addProperty("is_like", likes.containsKey(key(viewer, id)) ? 1 : 0);
        Long fav = favProducts.get(key(viewer, id));
        v.addProperty("is_favorite", fav != null ? 1 : 0);
        if (fav != null) {
            v.addProperty("favorite_time", fav);
        }
        v.addProperty("link", host + "/page/product/" + id);
        JsonArray author = new JsonArray();
        String uid = s(pr, "uid");
        if (users.containsKey(uid)) {
            JsonObject a = liteUser(uid);
            a.addProperty("followStatus", followStatus(viewer, uid));
            a.addProperty("roleName", s(pr, "roles"));
            author.add(a);
        }
        v.add("author", author);
        if (series.containsKey(l(pr, "rid"))) {
            v.add("series", seriesView(series.get(l(pr, "rid")), viewer));
        }
        if (materials.containsKey(l(pr, "mid"))) {
            v.add("material", materialView(materials.get(l(pr, "mid")), viewer, false));
        }
        return v;
    }

    private List<JsonObject> productViews(List<JsonObject> list, Map<String, String> sortParams, String viewer) {
        if (sortParams == null) {
            list.sort(Comparator.comparingLong((JsonObject pr) -> l(pr, "create_time")).reversed());
        } else {
            sort(list, sortParams, pr -> l(pr, "views") + 10 * count(likes, "|" + l(pr, "id"), false)
                    + 5 * filter(comments.values(), c -> l(c, "pid") == l(pr, "id")).size());
        }
        return views(list, pr -> productView(pr, viewer));
    }

    private JsonObject itemVideo(JsonObject pr, String viewer) {
        JsonObject full = productView(pr, viewer);
        JsonObject v = copy(full, "id", "cover", "likes", "is_like", "comments", "views");
        v.addProperty("desc", s(pr, "title"));
        v.addProperty("jump", host + "/page/product/" + l(pr, "id"));
        if (users.containsKey(s(pr, "uid"))) {
            v.add("author", itemUser(s(pr, "uid")));
        }
        return v;
    }

    private JsonObject seriesView(JsonObject se, String viewer) {
        long id = l(se, "id");
        JsonObject v = copy(se, "id", "title", "type", "desc", "category", "actor", "author", "big_cover", "small_cover");
        v.addProperty("link", host + "/page/series/" + id);
        v.addProperty("material_count", filter(materials.values(), m -> l(m, "rid") == id).size());
        v.addProperty("product_count", filter(products.values(), pr -> l(pr, "rid") == id).size());
        v.addProperty("is_favorite", favSeries.containsKey(key(viewer, id)) ? 1 : 0);
        return v;
    }

    private JsonObject materialView(JsonObject m, String viewer, boolean detail) {
        long id = l(m, "id");
        JsonObject v = copy(m, "id", "title", "cover", "type", "category", "duration", "rid", "video_url", "repo_cover", "create_time", "update_time", "roles");
        v.addProperty("seriesTitle", s(series.get(l(m, "rid")), "title"));
        v.addProperty("download_url", host + "/files/material/" + id + ".zip");
        v.addProperty("integrity", integrity.get(id));
        v.addProperty("lines_count", filter(lines.values(), x -> l(x, "mid") == id).size());
        if (detail) {
            List<JsonObject> used = filter(products.values(), pr -> l(pr, "mid") == id);
            Map<String, String> hot = new HashMap<>();
            hot.put("sort", "1");
            v.add("reco_products", productSet(productViews(new ArrayList<>(used), null, viewer)));
            v.add("rank_products", productSet(productViews(new ArrayList<>(used), hot, viewer)));
            if (users.containsKey(s(m, "editor_uid"))) {
                v.add("materialEditor", itemUser(s(m, "editor_uid")));
            }
        }
        return v;
    }

    private static JsonObject productSet(List<JsonObject> list) {
        JsonObject r = new JsonObject();
        r.addProperty("total", list.size());
        r.add("msg_list", list(list.subList(0, Math.min(10, list.size())).toArray(new JsonObject[0])));
        return r;
    }

    private JsonObject commentView(JsonObject c, String viewer, boolean withReplies) {
        long id = l(c, "id");
        JsonObject v = copy(c, "id", "pid", "uid", "content", "create_time");
        v.addProperty("cid", l(c, "root"));
        v.addProperty("update_time", l(c, "create_time"));
        v.addProperty("username", s(users.get(s(c, "uid")), "nick_name"));
        v.addProperty("avatar", s(users.get(s(c, "uid")), "avatar"));
        if (c.has("reply_uid")) {
            v.addProperty("reply_name", s(users.get(s(c, "reply_uid")), "nick_name"));
        }
        long likeCount = count(commentLikes, "|" + id, false);
        v.addProperty("likes", likeCount);
        v.addProperty("is_like", commentLikes.containsKey(key(viewer, id)) ? 1 : 0);
        v.addProperty("is_hot", likeCount >= 3 ? 1 : 0);
        List<JsonObject> replies = filter(comments.values(), x -> l(x, "root") == id);
        v.addProperty("reply_total", replies.size());
        if (withReplies) {
            v.add("reply_content", list(views(replies.subList(0, Math.min(3, replies.size())), x -> commentView(x, viewer, false)).toArray(new JsonObject[0])));
        }
        return v;
    }

    private JsonObject lineView(JsonObject line) {
        JsonObject v = copy(line, "title", "original", "used_count");
        v.addProperty("id", String.valueOf(l(line, "id")));
        v.addProperty("pre_lines", s(line, "text"));
        v.addProperty("download", host + "/files/lines/" + l(line, "id") + ".srt");
        if (users.containsKey(s(line, "uid"))) {
            JsonObject a = new JsonObject();
            a.addProperty("id", s(line, "uid"));
            a.addProperty("nick_name", s(users.get(s(line, "uid")), "nick_name"));
            v.add("author", a);
        }
        return v;
    }

    private JsonObject taskView(JsonObject t, String uid) {
        JsonObject v = copy(t, "type", "title", "tip", "desc", "icon", "jump");
        int done = progress(uid, t);
        JsonObject progress = new JsonObject();
        progress.addProperty("progress", done);
        progress.addProperty("total", l(t, "total"));
        // The app puts "done/total" in front of the desc itself when total > 1; an empty desc reads as done.
        progress.addProperty("desc", done >= l(t, "total") ? "" : l(t, "total") > 1 ? "次" : "未完成");
        v.add("progress", progress);
        if (t.has("jump")) {
            JsonObject button = new JsonObject();
            button.addProperty("jump", s(t, "jump"));
            button.addProperty("enable_title", "去完成");
            button.addProperty("disable_title", "已完成");
            button.addProperty("is_enable", done < l(t, "total"));
            v.add("button", button);
        }
        return v;
    }

    /** The seed's CMS pages; a module tied to a task carries the caller's progress on it today. */
    private JsonObject cms(String me) {
        JsonArray pages = seed.getAsJsonArray("cms").deepCopy();
        for (JsonElement pg : pages) {
            for (JsonElement mod : pg.getAsJsonObject().getAsJsonArray("modules")) {
                JsonObject property = mod.getAsJsonObject().getAsJsonObject("property");
                JsonObject t = property == null ? null : task((int) l(property, "task_type"));
                if (t != null) {
                    JsonObject progress = new JsonObject();
                    progress.addProperty("progress", me == null ? 0 : progress(me, t));
                    progress.addProperty("total", l(t, "total"));
                    property.add("progress", progress);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("msg_list", pages);
        return r;
    }

    /** Operation blocks with their "records": users (avatar), videos (cover and author) or banners (cover). */
    private JsonObject operations(String me) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("operations")) {
            JsonObject op = e.getAsJsonObject();
            JsonObject v = copy(op, "id", "type", "name", "jump", "layout");
            JsonArray records = new JsonArray();
            if (op.has("uids")) {
                for (JsonElement uid : op.getAsJsonArray("uids")) {
                    if (users.containsKey(uid.getAsString())) {
                        records.add(itemUser(uid.getAsString()));
                    }
                }
            } else if (op.has("collection") && collections.containsKey(l(op, "collection"))) {
                for (JsonElement pid : collections.get(l(op, "collection")).getAsJsonArray("pids")) {
                    if (products.containsKey(pid.getAsLong())) {
                        records.add(itemVideo(products.get(pid.getAsLong()), me));
                    }
                }
            } else if (op.has("banners")) {
                records = op.getAsJsonArray("banners");
            }
            if (records.size() > 0) {
                v.add("records", records);
                list.add(v);
            }
        }
        JsonObject r = new JsonObject();
        r.add("msg_list", list);
        return r;
    }

    private JsonObject redPoints(String me) {
        int like = unread(me, "like");
        int comment = unread(me, "comment");
        int mention = unread(me, "mention");
        int follower = unread(me, "follow");
        int system = filter(messages.values(), m -> me.equals(s(m, "to")) && l(m, "status") == 0).size();
        long seen = feedsSeen.getOrDefault(me, 0L);
        JsonObject r = new JsonObject();
        r.add("like", point(like));
        r.add("comment", point(comment));
        r.add("mention", point(mention));
        r.add("follower", point(follower));
        r.add("msgpage", point(like + comment + mention + system));
        r.add("minepage", point(like + comment + mention + system + follower));
        r.add("feedspage", point(filter(feed(me), pr -> l(pr, "create_time") > seen).size()));
        return r;
    }

    private int unread(String me, String kind) {
        return filter(notices, n -> me.equals(s(n, "to")) && kind.equals(s(n, "kind")) && !n.get("read").getAsBoolean() && live(n)).size();
    }

    /** A notice counts while what it tells of still stands: the follow, the like, or the comment on a product. */
    private boolean live(JsonObject n) {
        switch (s(n, "kind")) {
            case "follow":
                return follows.containsKey(key(s(n, "from"), s(n, "to")));
            case "like":
                return products.containsKey(l(n, "pid")) && likes.containsKey(key(s(n, "from"), l(n, "pid")));
            default:
                return products.containsKey(l(n, "pid")) && comments.containsKey(l(n, "cid"));
        }
    }

    private static JsonObject point(int n) {
        JsonObject r = new JsonObject();
        r.addProperty("value", String.valueOf(n));
        return r;
    }

    /** Products of the users one follows and of the series one has favorited. */
    private List<JsonObject> feed(String me) {
        return filter(products.values(), pr -> !me.equals(s(pr, "uid"))
                && (follows.containsKey(key(me, s(pr, "uid"))) || favSeries.containsKey(key(me, l(pr, "rid")))));
    }

    private List<JsonObject> currentActivities() {
        long now = now();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            if ((l(a, "start_time") == 0 || l(a, "start_time") <= now) && (l(a, "end_time") == 0 || now <= l(a, "end_time"))) {
                list.add(a);
            }
        }
        return list;
    }

    /** Filters category, lang (on the item, or for products on their material) and type (a bit set). */
    private static boolean matches(JsonObject item, JsonObject classified, Map<String, String> p) {
        long category = num(p.get("category"));
        long lang = num(p.get("lang"));
        long type = num(p.get("type"));
        if (classified == null) {
            return category <= 0 && lang <= 0 && (type <= 0 || (l(item, "type") & type) != 0);
        }
        long itemCategory = classified.has("category_id") ? l(classified, "category_id") : l(classified, "category");
        return (category <= 0 || itemCategory == category) && (lang <= 0 || l(classified, "lang") == lang)
                && (type <= 0 || (l(item, "type") & type) != 0);
    }

    /** sort=2 newest first, otherwise hottest first. */
    private static void sort(List<JsonObject> list, Map<String, String> p, java.util.function.ToLongFunction<JsonObject> heat) {
        if (num(p.get("sort")) == 2) {
            list.sort(Comparator.comparingLong((JsonObject x) -> l(x, "create_time")).reversed());
        } else {
            list.sort(Comparator.comparingLong(heat).reversed());
        }
    }

    private static List<JsonObject> byRelation(Map<String, Long> rel, String me, Map<Long, JsonObject> items) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(rel.entrySet());
        entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : entries) {
            JsonObject item = e.getKey().startsWith(me + "|") ? items.get(num(e.getKey().substring(me.length() + 1))) : null;
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /** Page pn (from 1) of size ps (default 20), with the page_info the app's presenters carry over to the next request. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p) {
        int pn = (int) Math.max(1, num(p.get("pn")));
        int ps = num(p.get("ps")) > 0 ? (int) num(p.get("ps")) : 20;
        int from = Math.min(all.size(), (pn - 1) * ps);
        int to = Math.min(all.size(), from + ps);
        JsonObject info = new JsonObject();
        info.addProperty("page_no", pn);
        info.addProperty("page_size", ps);
        info.addProperty("total", all.size());
        if (to > from && all.get(to - 1).has("id")) {
            info.addProperty("last_id", all.get(to - 1).get("id").getAsString());
        }
        JsonObject r = new JsonObject();
        r.add("page_info", info);
        r.add("msg_list", list(all.subList(from, to).toArray(new JsonObject[0])));
        return r;
    }

    // ---- material package ----

    private static String srt(JsonArray text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.size(); i++) {
            sb.append(i + 1).append("\n").append(String.format("00:00:%02d,000 --> 00:00:%02d,500\n", 1 + 3 * i, 3 + 3 * i))
                    .append(text.get(i).getAsString()).append("\n\n");
        }
        return sb.toString();
    }

    /** The layout MaterialParseUtils/MaterialFaceParseUtils read: property.txt naming the video, lines, audio, roles (and the face mask for type 2). */
    private static byte[] materialZip(JsonObject m, String srt) throws IOException {
        JsonObject property = new JsonObject();
        property.addProperty("materialName", s(m, "title"));
        property.addProperty("videoPath", "video.mp4");
        property.addProperty("linesPath", "lines.srt");
        property.addProperty("allAudioPath", "all.mp3");
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("video.mp4", Mp4Header.of(l(m, "duration") * 1000, 640, 360));
        entries.put("lines.srt", srt.getBytes(StandardCharsets.UTF_8));
        entries.put("all.mp3", ("stand-in audio " + l(m, "id")).getBytes(StandardCharsets.UTF_8));
        JsonArray roles = new JsonArray();
        JsonArray seedRoles = m.getAsJsonArray("roles");
        for (int i = 0; i < seedRoles.size(); i++) {
            String name = s(seedRoles.get(i).getAsJsonObject(), "name");
            JsonObject role = new JsonObject();
            role.addProperty("roleName", name);
            role.addProperty("shortName", name.substring(0, 1));
            role.addProperty("audioPath", "role" + (i + 1) + ".mp3");
            role.addProperty("imagePath", "role" + (i + 1) + ".jpg");
            roles.add(role);
            entries.put("role" + (i + 1) + ".mp3", ("stand-in audio " + name).getBytes(StandardCharsets.UTF_8));
            entries.put("role" + (i + 1) + ".jpg", picture(name + ".jpg", 120, 120));
        }
        property.add("roleInfo", roles);
        if (l(m, "type") == 2) {
            JsonObject datou = new JsonObject();
            datou.add("maskPath", list(new com.google.gson.JsonPrimitive("mask.png")));
            datou.add("faceLocation", list(new com.google.gson.JsonPrimitive("face_matrix.txt")));
            property.add("datouShow", datou);
            entries.put("mask.png", picture("mask.png", 120, 120));
            entries.put("face_matrix.txt", "1 0 0\n0 1 0\n0 0 1\n".getBytes(StandardCharsets.UTF_8));
        }
        entries.put("property.txt", property.toString().getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(1500000000000L);
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A plain picture coloured by its name, as JPEG or (for .png names) PNG. */
    private static byte[] picture(String name, int w, int h) {
        try {
            boolean png = name.endsWith(".png");
            BufferedImage img = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.fillOval(w / 3, h / 3, w / 3, h / 3);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, png ? "png" : "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- small helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("errno", 0);
        r.addProperty("errmsg", "");
        r.add("data", data);
        return r;
    }

    private static JsonObject err(int errno, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errno", errno);
        r.addProperty("errmsg", msg);
        return r;
    }

    private static JsonObject needLogin() {
        return err(NEED_LOGIN, "请先登录");
    }

    private static JsonObject msgList(JsonElement item) {
        JsonObject r = new JsonObject();
        r.add("msg_list", list(item));
        return r;
    }

    private static JsonArray list(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    private static <T> List<JsonObject> views(List<T> items, java.util.function.Function<T, JsonObject> view) {
        List<JsonObject> list = new ArrayList<>();
        for (T item : items) {
            list.add(view.apply(item));
        }
        return list;
    }

    private static List<JsonObject> filter(Iterable<JsonObject> items, Predicate<JsonObject> keep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items) {
            if (keep.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String k : keys) {
            if (from != null && from.has(k) && !from.get(k).isJsonNull()) {
                to.add(k, from.get(k).deepCopy());
            }
        }
        return to;
    }

    private static boolean has(JsonObject o, String q, String... keys) {
        for (String k : keys) {
            if (s(o, k) != null && s(o, k).toLowerCase().contains(q)) {
                return true;
            }
        }
        return false;
    }

    private static long count(Map<String, Long> rel, String part, boolean prefix) {
        long n = 0;
        for (String k : rel.keySet()) {
            if (prefix ? k.startsWith(part) : k.endsWith(part)) {
                n++;
            }
        }
        return n;
    }

    private static String key(String a, Object b) {
        return a + "|" + b;
    }

    private static List<String> split(String csv) {
        List<String> list = new ArrayList<>();
        for (String s : csv == null ? new String[0] : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static long l(JsonObject o, String k) {
        return num(s(o, k));
    }

    private static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}

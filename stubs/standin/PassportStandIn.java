// Stand-in for the passport host (PassportConfig.getBaseUrl, set by -Dwanju.passport.url): accounts from the seed's users; keeps its state in memory.
package standin;

import com.google.gson.Gson;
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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Every call is a form POST to /passport/&lt;path&gt; answering {resultCode, resultMsg, content}: password and SMS-code
 * login, registration, SMS codes, captcha, device check, third-party login and mobile binding, QR authorization,
 * config, user info, token check, extension and exchange, and logout. Three wrong passwords in a row ask for a
 * captcha; an account with a mobile that logs in by password from a device it has not verified must verify it by
 * SMS; a third-party account not bound yet must bind a mobile. What a phone would receive is read at sms_outbox,
 * and qr_create / qr_status stand for the screen that shows a QR code.
 */
public class PassportStandIn implements HttpHandler {
    private static final int WRONG_PASSWORDS_BEFORE_CAPTCHA = 3;
    private static final long REFRESH_INTERVAL = 24L * 3600 * 1000;
    // segments a..g lit for each digit, and where each lies (x, y, width, height)
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGMENTS = {{2, 0, 12, 3}, {13, 2, 3, 14}, {13, 17, 3, 14}, {2, 29, 12, 3}, {0, 17, 3, 14}, {0, 2, 3, 14}, {2, 15, 12, 3}};

    private final Gson gson = new Gson();
    private final String host;
    private final Random random = new Random();
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    // "site:account" -> uid
    private final Map<String, String> binds = new HashMap<>();
    // "type|mobile" -> code; mobile -> last code sent
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    // "uid|umid" of verified devices
    private final Set<String> devices = new HashSet<>();
    // ytid -> {uid, umid}; tuserInfoKey -> {site:account, nickname, portrait}
    private final Map<String, String[]> pendingDevices = new HashMap<>();
    private final Map<String, String[]> pendingBinds = new HashMap<>();
    // stoken / ptoken -> {uid, stoken, ptoken, yktk}
    private final Map<String, String[]> byStoken = new HashMap<>();
    private final Map<String, String[]> byPtoken = new HashMap<>();
    // QR auth code -> "" while waiting, then the uid that confirmed it
    private final Map<String, String> qrCodes = new HashMap<>();
    private long nextUid = 90001;

    static void register(HttpServer server, String seedText) {
        server.createContext("/passport/", new PassportStandIn("http://127.0.0.1:" + server.getAddress().getPort(), seedText));
    }

    PassportStandIn(String host, String seedText) {
        this.host = host;
        for (JsonElement e : new JsonParser().parse(seedText.replace("{host}", host)).getAsJsonObject().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("passport")) {
                JsonObject a = new JsonObject();
                a.addProperty("uid", s(u, "uid"));
                a.addProperty("userName", s(u, "passport"));
                a.addProperty("password", s(u, "password"));
                a.addProperty("nickname", s(u, "nick_name"));
                a.addProperty("avatarUrl", s(u, "avatar"));
                a.addProperty("mobile", s(u, "mobile"));
                accounts.put(s(u, "uid"), a);
                if (u.has("sns")) {
                    for (Map.Entry<String, JsonElement> b : u.getAsJsonObject("sns").entrySet()) {
                        binds.put(b.getKey() + ":" + b.getValue().getAsString(), s(u, "uid"));
                    }
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/passport/".length());
        if (path.startsWith("page/")) {
            StandInServer.send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + path + "</title></head><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = new HashMap<>();
        StandInServer.parseForm(ex.getRequestURI().getRawQuery(), p);
        StandInServer.parseForm(new String(StandInServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        JsonObject r;
        synchronized (this) {
            r = answer(path, p);
        }
        // non-ASCII text goes escaped in the JSON: the passport's handlers read the body in the platform's charset
        StringBuilder json = new StringBuilder();
        for (char c : gson.toJson(r != null ? r : result(404, "unknown path " + path, null)).toCharArray()) {
            json.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        StandInServer.send(ex, r != null ? 200 : 404, "application/json", json.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private JsonObject answer(String path, Map<String, String> p) {
        String mobile = p.get("mobile");
        switch (path) {
            case "login":
                return "sms".equals(p.get("loginType")) ? smsLogin(p) : passwordLogin(p);
            case "sms": {
                if (isEmpty(mobile) || !mobile.matches("CN".equals(p.get("region")) || isEmpty(p.get("region")) ? "1\\d{10}" : "\\d+")) {
                    return result(530, "手机号格式不正确", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(p.get("requestType") + "|" + mobile, code);
                outbox.put(mobile, code);
                return result(0, "验证码已发送", null);
            }
            case "sms_outbox": {
                JsonObject c = new JsonObject();
                c.addProperty("mobile", mobile);
                c.addProperty("code", outbox.get(mobile));
                return result(outbox.containsKey(mobile) ? 0 : 404, null, c);
            }
            case "captcha":
                return result(0, null, captcha());
            case "passport_exist": {
                JsonObject c = new JsonObject();
                c.addProperty("isExist", find(p.get("passport")) != null);
                c.addProperty("verifyType", 0);
                return result(0, null, c);
            }
            case "register": {
                String passport = p.get("passport");
                if (find(passport) != null) {
                    return result(313, "该手机号已注册，请直接登录", null);
                }
                if (!useCode("register", passport, p.get("mobileCode"))) {
                    return result(541, "短信验证码错误", null);
                }
                if (isEmpty(p.get("password"))) {
                    return result(542, "请设置密码", null);
                }
                JsonObject a = newAccount(passport, md5(p.get("password")), null, null);
                devices.add(s(a, "uid") + "|" + p.get("umid"));
                return result(0, "注册成功", login(a));
            }
            case "verify_device": {
                String[] pending = pendingDevices.get(p.get("ytid"));
                if (pending == null) {
                    return result(743, "验证已失效，请重新登录", null);
                }
                if (!useCode("verify_device", s(accounts.get(pending[0]), "mobile"), p.get("mobileCode"))) {
                    return result(541, "短信验证码错误", null);
                }
                pendingDevices.remove(p.get("ytid"));
                devices.add(pending[0] + "|" + pending[1]);
                return result(0, "登录成功", login(accounts.get(pending[0])));
            }
            case "sns_login": {
                String account = !isEmpty(p.get("userId")) ? p.get("userId") : p.get("accessToken");
                if (isEmpty(p.get("tlsite")) || isEmpty(account)) {
                    return result(587, "授权失败", null);
                }
                String key = p.get("tlsite") + ":" + account;
                if (binds.containsKey(key)) {
                    return result(0, "登录成功", login(accounts.get(binds.get(key))));
                }
                String bindKey = token();
                pendingBinds.put(bindKey, new String[]{key, p.get("nickname"), p.get("portrait")});
                JsonObject c = new JsonObject();
                c.addProperty("tuserInfoKey", bindKey);
                return result(750, "请绑定手机号", c);
            }
            case "sns_login_bind": {
                String[] pending = pendingBinds.get(p.get("tuserInfoKey"));
                if (pending == null) {
                    return result(751, "授权已失效，请重新登录", null);
                }
                if (!useCode("add_mobile", mobile, p.get("mobileCode"))) {
                    return result(541, "短信验证码错误", null);
                }
                pendingBinds.remove(p.get("tuserInfoKey"));
                JsonObject a = find(mobile);
                if (a == null) {
                    a = newAccount(mobile, null, pending[1], pending[2]);
                }
                binds.put(pending[0], s(a, "uid"));
                return result(0, "登录成功", login(a));
            }
            case "qr_create": {
                String code = token();
                qrCodes.put(code, "");
                return qrState(code);
            }
            case "qr_status":
                return qrCodes.containsKey(p.get("authCode")) ? qrState(p.get("authCode")) : result(730, "二维码已失效", null);
            case "qr_auth": {
                String[] session = byStoken.get(p.get("stoken"));
                if (session == null) {
                    return result(712, "登录已过期，请重新登录", null);
                }
                if (!"".equals(qrCodes.get(p.get("authCode")))) {
                    return result(730, "二维码已失效", null);
                }
                qrCodes.put(p.get("authCode"), session[0]);
                return result(0, "授权成功", null);
            }
            case "config": {
                JsonObject c = new JsonObject();
                c.addProperty("ptoken.refresh.interval", REFRESH_INTERVAL);
                c.addProperty("login_urls", "[\"" + host + "/passport/page/login\"]");
                c.addProperty("register_urls", "[\"" + host + "/passport/page/register\"]");
                c.addProperty("riskuser.trustdomains", "127.0.0.1");
                c.addProperty("timestamp", System.currentTimeMillis());
                return result(0, null, c);
            }
            case "user_info": {
                String[] session = byStoken.get(p.get("stoken"));
                return session == null ? result(712, "登录已过期，请重新登录", null) : result(0, null, profile(accounts.get(session[0])));
            }
            case "verify_cookie": {
                if (!byStoken.containsKey(p.get("stoken"))) {
                    return result(712, "登录已过期，请重新登录", null);
                }
                JsonObject c = new JsonObject();
                c.addProperty("currentTime", System.currentTimeMillis());
                return result(0, null, c);
            }
            case "extend_cookie":
                return byPtoken.containsKey(p.get("ptoken")) ? result(0, "已续期", null) : result(715, "登录已过期，请重新登录", null);
            case "exchange_token": {
                String[] session = byPtoken.get(p.get("ptoken"));
                if (session == null) {
                    return result(715, "登录已过期，请重新登录", null);
                }
                byStoken.remove(session[1]);
                session[1] = token();
                session[3] = token();
                byStoken.put(session[1], session);
                JsonObject c = new JsonObject();
                c.addProperty("stoken", session[1]);
                c.addProperty("yktk", session[3]);
                return result(0, null, c);
            }
            case "logout": {
                String[] session = byStoken.remove(p.get("stoken"));
                if (session != null) {
                    byPtoken.remove(session[2]);
                }
                return result(0, null, null);
            }
            default:
                return null;
        }
    }

    private JsonObject passwordLogin(Map<String, String> p) {
        String passport = p.get("passport");
        if (isEmpty(passport) || isEmpty(p.get("password"))) {
            return result(500, "请输入账号和密码", null);
        }
        if (failures.getOrDefault(passport, 0) >= WRONG_PASSWORDS_BEFORE_CAPTCHA) {
            String code = p.get("captchaKey") == null ? null : captchas.remove(p.get("captchaKey"));
            if (code == null || !code.equalsIgnoreCase(p.get("captchaCode"))) {
                return result(p.get("captchaKey") == null ? 549 : 510, "请输入正确的验证码", captcha());
            }
        }
        JsonObject a = find(passport);
        if (a == null || !md5(p.get("password")).equalsIgnoreCase(s(a, "password"))) {
            failures.merge(passport, 1, Integer::sum);
            return result(501, "用户名或密码错误", null);
        }
        failures.remove(passport);
        String mobile = s(a, "mobile");
        if (!isEmpty(mobile) && !devices.contains(s(a, "uid") + "|" + p.get("umid"))) {
            String ytid = token();
            pendingDevices.put(ytid, new String[]{s(a, "uid"), p.get("umid")});
            JsonObject profile = new JsonObject();
            profile.addProperty("noRegionMobile", mobile);
            profile.addProperty("region", "CN");
            profile.addProperty("maskMobile", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
            JsonObject c = new JsonObject();
            c.addProperty("ytid", ytid);
            c.add("profile", profile);
            return result(740, "新设备登录，请验证手机", c);
        }
        return result(0, "登录成功", login(a));
    }

    private JsonObject smsLogin(Map<String, String> p) {
        JsonObject a = find(p.get("passport"));
        if (a == null) {
            return result(520, "该手机号未注册", null);
        }
        if (!useCode("login", p.get("passport"), p.get("mobileCode"))) {
            return result(541, "短信验证码错误", null);
        }
        devices.add(s(a, "uid") + "|" + p.get("umid"));
        return result(0, "登录成功", login(a));
    }

    /** The account whose passport or mobile this is, or null. */
    private JsonObject find(String passport) {
        for (JsonObject a : accounts.values()) {
            if (!isEmpty(passport) && (passport.equals(s(a, "userName")) || passport.equals(s(a, "mobile")))) {
                return a;
            }
        }
        return null;
    }

    private boolean useCode(String type, String mobile, String code) {
        return !isEmpty(code) && code.equals(smsCodes.get(type + "|" + mobile)) && smsCodes.remove(type + "|" + mobile) != null;
    }

    private JsonObject newAccount(String mobile, String password, String nickname, String avatar) {
        String uid = String.valueOf(nextUid++);
        JsonObject a = new JsonObject();
        a.addProperty("uid", uid);
        a.addProperty("userName", mobile);
        a.addProperty("password", password);
        a.addProperty("nickname", isEmpty(nickname) ? "用户" + mobile.substring(mobile.length() - 4) : nickname);
        a.addProperty("avatarUrl", isEmpty(avatar) ? host + "/files/img/avatar_" + uid + ".jpg" : avatar);
        a.addProperty("mobile", mobile);
        accounts.put(uid, a);
        return a;
    }

    /** A new session of the account: its tokens with its profile. */
    private JsonObject login(JsonObject a) {
        String[] session = {s(a, "uid"), token(), token(), token()};
        byStoken.put(session[1], session);
        byPtoken.put(session[2], session);
        JsonObject c = profile(a);
        c.addProperty("stoken", session[1]);
        c.addProperty("ptoken", session[2]);
        c.addProperty("yktk", session[3]);
        c.addProperty("uid", s(a, "uid"));
        c.addProperty("youkuUid", s(a, "uid"));
        c.addProperty("yid", s(a, "uid"));
        c.addProperty("userName", s(a, "userName"));
        return c;
    }

    private static JsonObject profile(JsonObject a) {
        JsonObject c = new JsonObject();
        c.addProperty("nickname", s(a, "nickname"));
        c.addProperty("avatarUrl", s(a, "avatarUrl"));
        c.addProperty("email", "");
        c.addProperty("region", "CN");
        c.addProperty("mobile", s(a, "mobile"));
        return c;
    }

    private JsonObject qrState(String code) {
        JsonObject c = new JsonObject();
        c.addProperty("authCode", code);
        c.addProperty("uid", qrCodes.get(code));
        return result(0, qrCodes.get(code).isEmpty() ? "等待确认" : "已确认", c);
    }

    /** A new captcha: its key, its picture (PNG, Base64) and how long it lasts in seconds. */
    private JsonObject captcha() {
        String code = Integer.toString(1000 + random.nextInt(9000));
        String key = token();
        captchas.put(key, code);
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE8F0FF));
        g.fillRect(0, 0, 120, 40);
        g.setColor(new Color(0x2060C0));
        for (int i = 0; i < code.length(); i++) {
            // seven-segment digits: no fonts needed on the host
            int lit = DIGITS[code.charAt(i) - '0'];
            for (int seg = 0; seg < 7; seg++) {
                if ((lit >> seg & 1) != 0) {
                    g.fillRect(14 + i * 24 + SEGMENTS[seg][0], 4 + SEGMENTS[seg][1], SEGMENTS[seg][2], SEGMENTS[seg][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject c = new JsonObject();
        c.addProperty("captchaKey", key);
        c.addProperty("captchaData", Base64.getEncoder().encodeToString(out.toByteArray()));
        c.addProperty("captchaExpireTime", 300);
        return c;
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    private static JsonObject result(int code, String msg, JsonObject content) {
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", code);
        r.addProperty("resultMsg", msg);
        r.add("content", content);
        return r;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

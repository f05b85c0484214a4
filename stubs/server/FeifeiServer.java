/*
 * Stand-in for FeifeiNote's server and for Aliyun OSS (not the real services), for tests and local runs.
 * JDK only (com.sun.net.httpserver), all state in memory, listening on 127.0.0.1 only.
 *
 * API:  POST http://127.0.0.1:PORT/api/<name>   (multipart/form-data or url-encoded, UTF-8)
 *       answers HTTP 200 with {"code":200,"desc":"...","data":{...}}; code 200 is success.
 *       Signed calls send sign = md5("/api/<name>&" + token + "&" + timestamp) + uid, timestamp and version.
 *       GET /api/notice/<id> is the HTML notice page for the app's WebView.
 * OSS:  http://127.0.0.1:PORT/<bucket>/<key>  (see Oss.java).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FeifeiServer {
    public static final int DEFAULT_PORT = 18080;
    /** Prefix of every API path; the app's Api.getUri(name) is API_PREFIX + name, and that is what is signed. */
    public static final String API_PREFIX = "/api/";
    public static final String BUCKET = "feifeinote";

    static final int OK = 200;
    private static final int PAGE = 10;
    private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;
    private static final long CODE_LIFE = 30L * 60 * 1000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Oss oss = new Oss();
    private final SecureRandom random = new SecureRandom();

    // ---- state (guarded by this) ----
    private static final class User {
        String uid, email, password, nickname, sign = "", sex, grade = "0", head, background = "default-1.jpg";
        String privacy = "", fontSize = "20", fontColor = "black", noteBackground = "a0.png", listMode = "list";
        int age;
        boolean cut, showLocation = true;
    }

    private static final class Token {
        String str, uid;
        long created, expires;
    }

    private static final class Note {
        String sid, uid, content, fontColor, background, location, weather, resource;
        int fontSize;
        boolean privacy;
        long remind, created, updated;
    }

    private static final class Flying {
        long id;
        String uid, content, fontColor, background, location, weather, resource;
        int fontSize, like, view;
        long created, updated;
    }

    private static final class Notice {
        int id;
        String title, content;
        long time;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final Map<Long, Flying> flyings = new LinkedHashMap<>();
    private final List<String> likes = new ArrayList<>();          // uid + "/" + flying id
    private final List<String[]> reports = new ArrayList<>();      // uid, flying id, type, reason, time
    private final List<String[]> banner = new ArrayList<>();       // title, img
    private final List<Notice> notices = new ArrayList<>();
    private final List<String[]> feedback = new ArrayList<>();     // uid, type, content, time
    private final Map<String, String[]> resetCodes = new LinkedHashMap<>(); // email -> code, expiry
    private String[] appVersion;                                    // code, name, description, url
    private long nextUid = 10000, nextSid = 1, nextFlying = 1;
    private int nextNotice = 1;

    private FeifeiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "feifei-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port). */
    public static FeifeiServer start(int port) throws IOException {
        FeifeiServer s = new FeifeiServer(port);
        s.http.start();
        return s;
    }

    /** Starts the stand-in on 127.0.0.1:18080, the address the app's settings point at. */
    public static FeifeiServer start() throws IOException {
        return start(DEFAULT_PORT);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base address, e.g. http://127.0.0.1:18080 */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    // ---- hooks for state the app itself cannot create ----

    /** The latest app version that "update" offers to clients with a lower version code. */
    public synchronized void setAppVersion(int versionCode, String versionName, String description, String url) {
        appVersion = new String[]{String.valueOf(versionCode), versionName, description, url};
    }

    /** Adds a banner item for "flying/top"; img is a full image URL (for example an object URL of this OSS). */
    public synchronized void addBannerItem(String title, String img) {
        banner.add(new String[]{title, img});
    }

    /** Adds a notice and returns its id (ids grow from 1). */
    public synchronized int addNotice(String title, String content) {
        Notice n = new Notice();
        n.id = nextNotice++;
        n.title = title;
        n.content = content;
        n.time = System.currentTimeMillis();
        notices.add(n);
        return n.id;
    }

    /** Stores an object in the stand-in OSS directly. */
    public void putObject(String bucket, String key, byte[] data, String contentType) {
        oss.put(bucket, key, data, contentType);
    }

    /** An object of the stand-in OSS, or null. */
    public byte[] getObject(String bucket, String key) {
        Oss.Obj o = oss.get(bucket, key);
        return o == null ? null : o.data;
    }

    /** The password reset code mailed to email (this stand-in sends no mail), or null. */
    public synchronized String getMailedCode(String email) {
        String[] issued = resetCodes.get(email.toLowerCase());
        return issued == null ? null : issued[0];
    }

    /** The feedback received, each as uid, type, content, time. */
    public synchronized List<String[]> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** Forgets everything: users, tokens, notes, flyings, likes, reports, banner, notices, feedback, codes, objects. */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        notes.clear();
        flyings.clear();
        likes.clear();
        reports.clear();
        banner.clear();
        notices.clear();
        nextNotice = 1;
        feedback.clear();
        resetCodes.clear();
        appVersion = null;
        oss.clear();
    }

    public static void main(String[] args) throws Exception {
        FeifeiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("FeifeiNote stand-in server on " + s.baseUrl() + API_PREFIX + " (OSS at " + s.baseUrl() + "/"
                + BUCKET + "/)");
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(API_PREFIX)) {
                if (path.equals("/") || path.isEmpty()) {
                    Http.send(ex, 200, "text/plain; charset=utf-8",
                            "FeifeiNote stand-in server (not the real service)\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    oss.handle(ex, path);
                }
                return;
            }
            String name = path.substring(API_PREFIX.length());
            if ("GET".equals(ex.getRequestMethod()) && name.startsWith("notice")) {
                Http.send(ex, 200, "text/html; charset=utf-8", noticePage(name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = Http.readAll(ex.getRequestBody());
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, envelope(405, "请求方式错误", null));
                return;
            }
            Map<String, String> p = Http.form(ex, body);
            Object data;
            try {
                synchronized (this) {
                    data = call(name, p);
                }
                reply(ex, envelope(OK, "成功", data));
            } catch (Fail f) {
                reply(ex, envelope(f.code, f.getMessage(), null));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, envelope(500, "服务器内部错误", null));
        }
    }

    private static String envelope(int code, String desc, Object data) {
        return Http.json(Http.obj("code", code, "desc", desc, "data", data == null ? Http.obj() : data));
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        Http.send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private Object call(String name, Map<String, String> p) throws Fail {
        switch (name) {
            case "login":
                return login(p);
            case "register":
                return register(p);
            case "verify":
                return verify(p);
            case "password/forget":
                return forget(p);
            case "password/reset":
                return resetPassword(p);
            case "update":
                return update(p);
            case "account/modify/head":
            case "account/modify/background":
                return modifyImage(name, p);
            default:
                break;
        }
        Token token = signed(name, p);
        User u = users.get(token.uid);
        switch (name) {
            case "flying/update":
                return flyingPage(p.get("preflag"), true);
            case "flying/load":
                return flyingPage(p.get("preflag"), false);
            case "flying/top":
                return flyingTop();
            case "flying/create":
                return flyingCreate(u, p);
            case "flying/delete":
                return flyingDelete(u, p);
            case "flying/show":
                return flyingShow(u, p);
            case "flying/like":
                return flyingLike(u, p);
            case "flying/report":
                return flyingReport(u, p);
            case "account/logout":
                tokens.remove(token.str);
                return null;
            case "account/modify/profile":
                return modifyProfile(u, p);
            case "account/modify/setup":
                return modifySetup(u, p);
            case "account/show/flying_like":
                return Http.obj("flying_like_num", String.valueOf(likesOf(u.uid)));
            case "feedback":
                return feedback(u, p);
            case "account/modify/password":
                return modifyPassword(u, p);
            case "account/modify/privacy":
                return modifyPrivacy(u, p);
            case "account/verify/password":
                if (!u.password.equals(p.get("password"))) {
                    throw new Fail(304, "密码错误");
                }
                return Http.obj("result", "true");
            case "note/download":
                return noteDownload(u);
            case "note/create":
                return noteCreate(u, p);
            case "note/edit":
                return noteEdit(u, p);
            case "note/delete":
                return noteDelete(u, p);
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    // ---- helpers ----

    private static String req(Map<String, String> p, String name, String desc) throws Fail {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail(400, desc);
        }
        return v.trim();
    }

    private static String opt(Map<String, String> p, String name, String def) {
        String v = p.get(name);
        return v == null ? def : v;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static boolean bool(String s) {
        return s != null && (s.trim().equals("1") || s.trim().equalsIgnoreCase("true"));
    }

    private static String sexLabel(String s) {
        if ("男生".equals(s) || "boy".equals(s)) {
            return "男生";
        }
        return "女生".equals(s) || "girl".equals(s) ? "女生" : "保密";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private Token issue(User u) {
        Token t = new Token();
        t.str = hex(16);
        t.uid = u.uid;
        t.created = System.currentTimeMillis();
        t.expires = t.created + TOKEN_LIFE;
        tokens.put(t.str, t);
        return t;
    }

    private Token live(String str) {
        Token t = str == null ? null : tokens.get(str);
        if (t != null && t.expires < System.currentTimeMillis()) {
            tokens.remove(str);
            return null;
        }
        return t;
    }

    /** Checks sign = md5(uri&token&timestamp) + uid against that user's live tokens; returns the token used. */
    private Token signed(String name, Map<String, String> p) throws Fail {
        String sign = p.get("sign");
        String timestamp = p.get("timestamp");
        if (sign == null || sign.length() <= 32 || timestamp == null) {
            throw new Fail(401, "签名错误，请重新登录");
        }
        String uid = sign.substring(32);
        String md5 = sign.substring(0, 32);
        for (Token t : new ArrayList<>(tokens.values())) {
            if (t.uid.equals(uid) && live(t.str) != null
                    && Http.md5Hex(API_PREFIX + name + "&" + t.str + "&" + timestamp).equalsIgnoreCase(md5)) {
                return t;
            }
        }
        throw new Fail(401, "身份验证失败，请重新登录");
    }

    private Map<String, Object> userData(User u, Token t) {
        return Http.obj("uid", u.uid, "nickname", u.nickname, "email", u.email, "sign", u.sign, "head_name", u.head,
                "background_name", u.background, "grade", u.grade, "sex", u.sex, "age", u.age,
                "privacy_password", u.privacy, "font_size", u.fontSize, "font_color", u.fontColor,
                "note_background", u.noteBackground, "is_cut", u.cut, "is_flying_show_location", u.showLocation,
                "list_mode", u.listMode, "like", likesOf(u.uid), "amount", amountOf(u.uid),
                "token_str", t.str, "created_at", Http.date(t.created), "expired_at", Http.date(t.expires));
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private int likesOf(String uid) {
        int n = 0;
        for (Flying f : flyings.values()) {
            if (f.uid.equals(uid)) {
                n += f.like;
            }
        }
        return n;
    }

    private int amountOf(String uid) {
        int n = 0;
        for (Flying f : flyings.values()) {
            if (f.uid.equals(uid)) {
                n++;
            }
        }
        return n;
    }

    // ---- unsigned calls ----

    private Object login(Map<String, String> p) throws Fail {
        String email = req(p, "email", "请输入邮箱");
        String password = req(p, "password", "请输入密码");
        User u = byEmail(email);
        if (u == null || !u.password.equals(password)) {
            throw new Fail(301, "邮箱或密码错误");
        }
        return userData(u, issue(u));
    }

    private Object register(Map<String, String> p) throws Fail {
        String email = req(p, "email", "请输入邮箱");
        String password = req(p, "password", "请输入密码");
        String nickname = req(p, "nickname", "请输入昵称");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "邮箱格式不正确");
        }
        if (byEmail(email) != null) {
            throw new Fail(300, "该邮箱已被注册");
        }
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.email = email;
        u.password = password;
        u.nickname = nickname;
        u.sex = sexLabel(p.get("sex"));
        u.head = "default_" + ("男生".equals(u.sex) ? "boy" : "女生".equals(u.sex) ? "girl" : "unknow") + ".jpg";
        users.put(u.uid, u);
        return userData(u, issue(u));
    }

    private Object verify(Map<String, String> p) throws Fail {
        Token t = live(p.get("token_str"));
        if (t == null || !users.containsKey(t.uid)) {
            throw new Fail(402, "登录已过期，请重新登录");
        }
        t.expires = System.currentTimeMillis() + TOKEN_LIFE;
        int seen = num(opt(p, "notice_id", "0"), 0);
        int unread = 0;
        for (Notice n : notices) {
            if (n.id > seen) {
                unread++;
            }
        }
        return Http.obj("token", Http.obj("token_str", t.str, "created_at", Http.date(t.created),
                "expired_at", Http.date(t.expires)), "notice_num", unread);
    }

    private Object forget(Map<String, String> p) throws Fail {
        String email = req(p, "email", "请输入邮箱");
        if (byEmail(email) == null) {
            throw new Fail(302, "该邮箱未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        resetCodes.put(email.toLowerCase(), new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE)});
        return null; // the code goes to the mailbox only (getMailedCode), never to the app
    }

    private Object resetPassword(Map<String, String> p) throws Fail {
        String email = req(p, "email", "请输入邮箱");
        String code = req(p, "code", "请输入验证码");
        String password = req(p, "password", "请输入新密码");
        User u = byEmail(email);
        String[] issued = resetCodes.get(email.toLowerCase());
        if (u == null || issued == null || !issued[0].equals(code)) {
            throw new Fail(303, "验证码错误");
        }
        if (Long.parseLong(issued[1]) < System.currentTimeMillis()) {
            resetCodes.remove(email.toLowerCase());
            throw new Fail(303, "验证码已过期，请重新获取");
        }
        resetCodes.remove(email.toLowerCase());
        u.password = password;
        return null;
    }

    private Object update(Map<String, String> p) {
        int old = num(opt(p, "old_code", "0"), 0);
        if (appVersion == null || Integer.parseInt(appVersion[0]) <= old) {
            return Http.obj("update", false);
        }
        return Http.obj("update", true, "version_code", Integer.parseInt(appVersion[0]), "version_name", appVersion[1],
                "description", appVersion[2], "url", appVersion[3]);
    }

    /** OSS upload callback for a new head or background; signed through the callback variables. */
    private Object modifyImage(String name, Map<String, String> p) throws Fail {
        Token t = signed(name, p);
        User u = users.get(t.uid);
        boolean head = name.endsWith("head");
        String key = head ? "head_name" : "background_name";
        String file = req(p, key, "文件名为空");
        if (file.contains("/") || file.contains("default")) {
            throw new Fail(400, "文件名不正确");
        }
        if (head) {
            u.head = file;
        } else {
            u.background = file;
        }
        return Http.obj(key, file);
    }

    // ---- flyings ----

    private static String preview(String content) {
        String s = content.length() > 50 ? content.substring(0, 50) : content;
        int open = s.lastIndexOf('[');
        if (content.length() > 50 && open > s.lastIndexOf(']')) {
            s = s.substring(0, open);
        }
        return s;
    }

    private Object flyingItem(Flying f) {
        User o = users.get(f.uid);
        return Http.obj("id", String.valueOf(f.id), "preview", preview(f.content), "like", f.like, "view", f.view,
                "created_at", Http.date(f.created), "user", Http.obj("id", o.uid, "nickname", o.nickname,
                        "sign", o.sign, "setup", Http.obj("head", o.head, "background", o.background)));
    }

    /** Newest first. update: newer than preflag ("0": the newest page); load: older than preflag. */
    private Object flyingPage(String flag, boolean newer) {
        long f;
        try {
            f = Long.parseLong(flag == null ? "0" : flag.trim());
        } catch (NumberFormatException e) {
            f = 0;
        }
        List<Flying> all = new ArrayList<>(flyings.values());
        all.sort((a, b) -> Long.compare(b.id, a.id));
        List<Object> items = new ArrayList<>();
        long first = 0, last = 0;
        for (Flying x : all) {
            boolean in = newer ? (f == 0 || x.id > f) : (f == 0 || x.id < f);
            if (in && items.size() < PAGE) {
                items.add(flyingItem(x));
                first = first == 0 ? x.id : first;
                last = x.id;
            }
        }
        if (items.isEmpty() && (!newer || f == 0)) {
            return Http.obj("type", "empty");
        }
        Map<String, Object> d = Http.obj("type", newer ? "update" : "load");
        if (newer) {
            d.put("preflag", String.valueOf(items.isEmpty() ? f : first)); // nothing newer: the flag it was given
        }
        d.put("lastflag", String.valueOf(last));
        d.put("flyings", items);
        return d;
    }

    private Object flyingTop() {
        List<Object> items = new ArrayList<>();
        for (String[] b : banner) {
            items.add(Http.obj("title", b[0], "img", b[1]));
        }
        return Http.obj("items", items);
    }

    private Object flyingCreate(User u, Map<String, String> p) throws Fail {
        Flying f = new Flying();
        f.id = nextFlying++;
        f.uid = u.uid;
        f.content = req(p, "content", "放飞内容不能为空");
        f.fontSize = num(opt(p, "fontSize", "20"), 20);
        f.fontColor = opt(p, "fontColorName", "black");
        f.background = opt(p, "backgroundName", "a0.png");
        f.location = opt(p, "location", "");
        f.weather = opt(p, "weather", "");
        f.resource = opt(p, "resource", "");
        f.like = Math.max(0, num(opt(p, "like", "0"), 0));
        f.view = Math.max(1, num(opt(p, "view", "1"), 1));
        f.created = f.updated = System.currentTimeMillis();
        flyings.put(f.id, f);
        return Http.obj("flying_id", String.valueOf(f.id));
    }

    private Flying flying(Map<String, String> p) throws Fail {
        Flying f = flyings.get((long) num(req(p, "flying_id", "飞记id为空"), -1));
        if (f == null) {
            throw new Fail(404, "该飞记不存在或已被删除");
        }
        return f;
    }

    private Object flyingDelete(User u, Map<String, String> p) throws Fail {
        Flying f = flying(p);
        if (!f.uid.equals(u.uid)) {
            throw new Fail(403, "没有权限删除该飞记");
        }
        flyings.remove(f.id);
        likes.removeIf(l -> l.endsWith("/" + f.id));
        reports.removeIf(r -> r[1].equals(String.valueOf(f.id)));
        oss.deletePrefix(BUCKET, "flying/" + f.id + "/");
        return null;
    }

    private boolean reported(String uid, long id) {
        for (String[] r : reports) {
            if (r[0].equals(uid) && r[1].equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    private Object flyingShow(User u, Map<String, String> p) throws Fail {
        Flying f = flying(p);
        f.view++;
        User o = users.get(f.uid);
        return Http.obj("id", String.valueOf(f.id), "content", f.content, "font_size", f.fontSize,
                "font_color_name", f.fontColor, "background_name", f.background, "location", f.location,
                "weather", f.weather, "resource", f.resource, "like", f.like, "view", f.view,
                "created_at", Http.date(f.created), "is_like", likes.contains(u.uid + "/" + f.id),
                "is_report", reported(u.uid, f.id),
                "user", Http.obj("id", o.uid, "nickname", o.nickname, "email", "", "sign", o.sign, "sex", o.sex,
                        "setup", Http.obj("head", o.head, "background", o.background,
                                "is_flying_show_location", o.showLocation),
                        "flying_info", Http.obj("like", likesOf(o.uid), "amount", amountOf(o.uid))));
    }

    private Object flyingLike(User u, Map<String, String> p) throws Fail {
        Flying f = flying(p);
        String like = u.uid + "/" + f.id;
        if (!likes.contains(like)) {
            likes.add(like);
            f.like++;
        }
        return Http.obj("like_num", String.valueOf(f.like), "view_num", String.valueOf(f.view));
    }

    private Object flyingReport(User u, Map<String, String> p) throws Fail {
        Flying f = flying(p);
        String type = opt(p, "type", "other");
        if (!type.matches("ad|eroticism|violence|law|other")) {
            throw new Fail(400, "举报类型不正确");
        }
        if (reported(u.uid, f.id)) {
            return Http.obj("msg", "你已经举报过该飞记了");
        }
        reports.add(new String[]{u.uid, String.valueOf(f.id), type, opt(p, "reason", ""),
                Http.date(System.currentTimeMillis())});
        return Http.obj("msg", "举报成功，感谢你的反馈");
    }

    // ---- account ----

    private Object modifyProfile(User u, Map<String, String> p) throws Fail {
        String nickname = req(p, "nickname", "昵称不能为空");
        int age = num(opt(p, "age", String.valueOf(u.age)), -1);
        if (age < 0 || age > 150) {
            throw new Fail(400, "年龄不正确");
        }
        u.nickname = nickname;
        u.age = age;
        u.sex = sexLabel(opt(p, "sex", u.sex));
        u.sign = opt(p, "signature", u.sign);
        return null;
    }

    private Object modifySetup(User u, Map<String, String> p) throws Fail {
        String size = opt(p, "font_size", u.fontSize).trim();
        if (num(size, -1) <= 0) {
            throw new Fail(400, "字体大小不正确");
        }
        u.cut = bool(opt(p, "is_cut", u.cut ? "1" : "0"));
        u.showLocation = bool(opt(p, "is_flying_show_location", u.showLocation ? "1" : "0"));
        u.fontSize = size;
        u.fontColor = opt(p, "font_color", u.fontColor);
        u.noteBackground = opt(p, "note_background", u.noteBackground);
        return null;
    }

    private Object feedback(User u, Map<String, String> p) throws Fail {
        String content = req(p, "content", "反馈内容不能为空");
        feedback.add(new String[]{u.uid, opt(p, "type", "advice"), content, Http.date(System.currentTimeMillis())});
        return null;
    }

    private Object modifyPassword(User u, Map<String, String> p) throws Fail {
        String old = opt(p, "old_password", "");
        String now = req(p, "new_password", "新密码不能为空");
        if (!u.password.equals(old)) {
            throw new Fail(304, "原密码错误");
        }
        u.password = now;
        return null;
    }

    /** Sets (or with "" clears) the privacy code; an account password, when sent, must be right. */
    private Object modifyPrivacy(User u, Map<String, String> p) throws Fail {
        String password = opt(p, "password", "");
        if (!password.isEmpty() && !u.password.equals(password)) {
            throw new Fail(304, "账号密码错误");
        }
        u.privacy = opt(p, "privacy_password", "");
        return null;
    }

    // ---- notes ----

    private Object noteDownload(User u) {
        List<Object> ns = new ArrayList<>();
        for (Note n : notes.values()) {
            if (n.uid.equals(u.uid)) {
                ns.add(Http.obj("id", n.sid, "content", n.content, "font_size", n.fontSize, "font_color_name", n.fontColor,
                        "background_name", n.background, "location", n.location, "weather", n.weather,
                        "resource", n.resource, "is_privacy", n.privacy,
                        "remind_time", n.remind == 0 ? "" : Http.date(n.remind),
                        "created_at", Http.date(n.created), "updated_at", Http.date(n.updated)));
            }
        }
        List<Object> fs = new ArrayList<>();
        for (Flying f : flyings.values()) {
            if (f.uid.equals(u.uid)) {
                fs.add(Http.obj("id", String.valueOf(f.id), "content", f.content, "font_size", f.fontSize,
                        "font_color_name", f.fontColor, "background_name", f.background, "location", f.location,
                        "weather", f.weather, "resource", f.resource, "created_at", Http.date(f.created),
                        "updated_at", Http.date(f.updated), "like", f.like, "view", f.view));
            }
        }
        return Http.obj("notes", ns, "flyings", fs);
    }

    private void fill(Note n, Map<String, String> p) {
        long now = System.currentTimeMillis();
        n.content = opt(p, "content", n.content == null ? "" : n.content);
        n.fontSize = num(opt(p, "font_size", String.valueOf(n.fontSize)), 20);
        n.fontColor = opt(p, "font_color_name", n.fontColor == null ? "black" : n.fontColor);
        n.background = opt(p, "background_name", n.background == null ? "a0.png" : n.background);
        n.location = opt(p, "location", n.location == null ? "" : n.location);
        n.weather = opt(p, "weather", n.weather == null ? "" : n.weather);
        n.resource = opt(p, "resource", n.resource == null ? "" : n.resource);
        n.privacy = bool(opt(p, "is_privacy", n.privacy ? "1" : "0"));
        n.remind = Http.time(opt(p, "remind_time", ""), n.remind);
        n.created = Http.time(opt(p, "created_at", ""), n.created == 0 ? now : n.created);
        n.updated = Http.time(opt(p, "updated_at", ""), now);
    }

    private Object noteCreate(User u, Map<String, String> p) throws Fail {
        String localId = req(p, "id", "记事本地id为空");
        Note n = new Note();
        n.sid = String.valueOf(nextSid++);
        n.uid = u.uid;
        n.fontSize = 20;
        fill(n, p);
        notes.put(n.sid, n);
        return Http.obj("id", localId, "sid", n.sid);
    }

    private Note note(User u, String sid) throws Fail {
        Note n = sid == null ? null : notes.get(sid.trim());
        if (n == null) {
            throw new Fail(404, "该记事不存在");
        }
        if (!n.uid.equals(u.uid)) {
            throw new Fail(403, "没有权限操作该记事");
        }
        return n;
    }

    /** Answers in data.resource the names (";"-terminated) of the note's files that OSS does not hold yet. */
    private Object noteEdit(User u, Map<String, String> p) throws Fail {
        Note n = note(u, p.get("sid"));
        fill(n, p);
        String prefix = "note/" + n.sid + "/";
        StringBuilder missing = new StringBuilder();
        List<String> keep = new ArrayList<>();
        for (String res : n.resource.split(";")) {
            if (!res.trim().isEmpty()) {
                keep.add(res.trim());
                if (oss.get(BUCKET, prefix + res.trim()) == null) {
                    missing.append(res.trim()).append(';');
                }
            }
        }
        for (String res : oss.names(BUCKET, prefix)) {
            if (!keep.contains(res)) {
                oss.delete(BUCKET, prefix + res);
            }
        }
        return Http.obj("sid", n.sid, "resource", missing.toString());
    }

    /** Unknown, empty or "null" sids succeed, so the client's queue never sticks. */
    private Object noteDelete(User u, Map<String, String> p) throws Fail {
        String sid = opt(p, "sid", "").trim();
        if (sid.isEmpty() || "null".equals(sid) || !notes.containsKey(sid)) {
            return null;
        }
        Note n = note(u, sid);
        notes.remove(n.sid);
        oss.deletePrefix(BUCKET, "note/" + n.sid + "/");
        return null;
    }

    // ---- notice page ----

    private synchronized String noticePage(String name) {
        int seen = name.startsWith("notice/") ? num(name.substring("notice/".length()), 0) : 0;
        int latest = seen;
        StringBuilder list = new StringBuilder();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            latest = Math.max(latest, n.id);
            if (n.id > seen) {
                list.append("<li class=\"notice\" data-id=\"").append(n.id).append("\"><h3>").append(html(n.title))
                        .append("</h3><p>").append(html(n.content)).append("</p><small>").append(Http.date(n.time))
                        .append("</small></li>\n");
            }
        }
        if (list.length() == 0) {
            list.append("<li class=\"empty\">暂无新消息</li>\n");
        }
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>消息通知</title></head>\n"
                + "<body>\n<ul id=\"notices\">\n" + list + "</ul>\n"
                + "<script>if (window.Notice) { Notice.updateNoticeId(\"" + latest + "\"); }</script>\n"
                + "</body></html>\n";
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}

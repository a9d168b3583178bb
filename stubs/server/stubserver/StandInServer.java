// Stand-in for the app's backend server (the real one can't be had): a small working HTTP server on 127.0.0.1.
// It speaks the app's wire format (AES-wrapped form posts), keeps its state in memory, seeded from
// stubs/server/seed.json, and computes every answer from the request and that state.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import la.yuyu.common.AESCoder;

public class StandInServer {
    public static final String BASE = "/paintapp/appapi/1/";
    private static StandInServer instance;

    public interface Api { Object call(Req q) throws Exception; }

    /** Thrown by a handler to answer at once, e.g. stat 14 for an unknown token. */
    public static class Answer extends RuntimeException {
        final JSONObject body;
        public Answer(int stat, String msg) { super(msg); body = reply(stat, msg, null); }
    }

    public class Req {
        public final JSONObject data;
        public final String auth;
        public final byte[] upload;
        Req(JSONObject data, String auth, byte[] upload) { this.data = data; this.auth = auth; this.upload = upload; }
        public String s(String key) { String v = data.getString(key); return v == null ? "" : v; }
        public int i(String key, int def) { try { return Integer.parseInt(s(key)); } catch (NumberFormatException e) { return def; } }
        /** The user of the Authorization token, or null when logged out. */
        public JSONObject meOrNull() { String uid = tokens.get(auth); return uid == null ? null : user(uid); }
        /** The user of the Authorization token; stat 14 when the token is unknown. */
        public JSONObject me() { JSONObject u = meOrNull(); if (u == null) throw new Answer(14, "请重新登录"); return u; }
    }

    private final Map<String, Api> apis = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Calls that answer HTTP 500 instead, as a network failure reaches the app. */
    public final Set<String> failing = new HashSet<>();
    public JSONObject db;
    final Content content = new Content(this);
    public String url;
    private final Random random = new Random();
    private HttpServer http;

    /** Starts the one server of this process (once) and points the app at it through "paintapp.server". */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            StandInServer s = new StandInServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("paintapp.port", 0)), 0);
            s.http.createContext("/", s::serve);
            s.http.start();
            s.url = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
            System.setProperty("paintapp.server", s.url);
            AccountApi.register(s);
            ProfileApi.register(s);
            TabsApi.register(s);
            ViewerApi.register(s);
            SearchApi.register(s);
            MessageApi.register(s);
            ShareApi.register(s);
            instance = s;
        }
        instance.reset();
        return instance;
    }

    /** Back to the seeded state. */
    public synchronized void reset() throws Exception {
        db = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
        File[] more = new File("stubs/server").listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        for (File f : more == null ? new File[0] : more)
            db.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        tokens.clear();
        smsCodes.clear();
        files.clear();
        failing.clear();
    }

    public void on(String path, Api api) { apis.put(path, api); }

    // ---------------------------------------------------------------- state helpers
    public JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) { t = new JSONArray(); db.put(name, t); }
        return t;
    }

    public JSONObject find(String table, String key, Object value) {
        for (Object o : table(table)) if (String.valueOf(value).equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        return null;
    }

    public List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : table(table)) if (String.valueOf(value).equals(((JSONObject) o).getString(key))) l.add((JSONObject) o);
        return l;
    }

    public String nextId(String table, String key) {
        int max = 0;
        for (Object o : table(table)) max = Math.max(max, ((JSONObject) o).getIntValue(key));
        return String.valueOf(max + 1);
    }

    public JSONObject user(String uid) { return find("users", "uid", uid); }

    /** Logs a user in: a new token that the Authorization header then carries. */
    public synchronized String login(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    public synchronized String newSmsCode(String countryCode, String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(countryCode + "-" + phone, code);
        System.out.println("[stand-in SMS gateway] +" + countryCode + " " + phone + ": code " + code);
        return code;
    }

    public synchronized String smsCode(String countryCode, String phone) { return smsCodes.get(countryCode + "-" + phone); }

    /** An absolute URL for a path that this server serves, such as img/p1.png. */
    public String abs(String path) { return path == null || path.isEmpty() || path.startsWith("http") ? path : url + path; }

    /** Items from the offset in startPage (empty: 0), num of them; endPage is the next offset. */
    public JSONObject page(List<?> items, Req q, String listKey) {
        int from = Math.max(0, q.i("startPage", 0)), num = q.i("num", 15);
        int to = Math.min(items.size(), from + num);
        JSONObject r = new JSONObject();
        r.put(listKey, from < to ? new JSONArray(new ArrayList<Object>(items.subList(from, to))) : new JSONArray());
        r.put("end", to >= items.size());
        r.put("endPage", Math.max(from, to));
        return r;
    }

    public static JSONObject reply(int stat, String msg, Object result) {
        JSONObject o = new JSONObject();
        o.put("stat", stat);
        o.put("msg", msg);
        if (result != null) o.put("result", result);
        return o;
    }

    public static JSONObject ok(Object result) { return reply(1, "success", result); }

    // ---------------------------------------------------------------- HTTP
    private synchronized void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(BASE)) {
                Api api = apis.get(path.substring(BASE.length()));
                if (api == null) { send(ex, 404, "text/plain", "no such call".getBytes()); return; }
                if (failing.contains(path.substring(BASE.length()))) { send(ex, 500, "text/plain", "failing".getBytes()); return; }
                Req q = parse(ex);
                Object body;
                try {
                    body = api.call(q);
                } catch (Answer a) {
                    body = a.body;
                }
                String text = JSON.toJSONString(body);
                System.out.println("[stand-in server] " + path.substring(BASE.length()) + " " + q.data.toJSONString() + " -> " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
                String out = AESCoder.encryptData(text);
                // The app drops a body that holds "meta"; Base64 skips line breaks, so one splits it.
                send(ex, 200, "text/plain; charset=utf-8", out.replace("meta", "me\nta").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7).replaceAll("-mwc?\\d+$", ""))) {
                send(ex, 200, "application/octet-stream", files.get(path.substring(7).replaceAll("-mwc?\\d+$", "")));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes()); } catch (Exception ignored) { }
        }
    }

    private Req parse(HttpExchange ex) throws Exception {
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = new HashMap<>();
        byte[] upload = null;
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split < 0 || name < 0) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(split + 4, part.length() - 2);
                if (part.substring(0, split).contains("filename=")) upload = value.getBytes(StandardCharsets.ISO_8859_1);
                else form.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String data = form.get("data");
        JSONObject json;
        if ("plain".equals(form.get("mode"))) json = JSON.parseObject(data);
        else json = JSON.parseObject(AESCoder.decryptHttpRes(URLDecoder.decode(data, "UTF-8")));
        return new Req(json == null ? new JSONObject() : json, String.valueOf(ex.getRequestHeaders().getFirst("Authorization")), upload);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** A placeholder picture: one solid colour taken from its name. */
    private static byte[] image(String path) throws Exception {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

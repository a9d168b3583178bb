// Stand-in backend, account calls: SMS codes, registration, login, password reset, agreement, hobbies, version.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.reply;

class AccountApi {
    static void register(StandInServer s) {
        s.on("user/phoneauth", q -> {
            if (q.s("phone").isEmpty()) return reply(0, "手机号不能为空", null);
            s.newSmsCode(q.s("countryCode"), q.s("phone"));
            return ok(null);
        });
        s.on("user/checkcode", q -> codeMatches(s, q) ? ok(null) : reply(0, "验证码错误", null));
        s.on("user/register", q -> {
            if (!codeMatches(s, q)) return reply(0, "验证码错误", null);
            if (byPhone(s, q) != null) return reply(0, "该手机号已注册", null);
            JSONObject u = new JSONObject();
            String uid = s.nextId("users", "uid");
            u.put("uid", uid);
            u.put("countryCode", q.s("countryCode"));
            u.put("phone", q.s("phone"));
            u.put("password", q.s("password"));
            u.put("nick", q.s("nick"));
            u.put("jujuNumber", String.valueOf(100000 + Integer.parseInt(uid)));
            u.put("sign", "");
            u.put("hobby", "");
            u.put("image", "img/head" + uid + ".png");
            u.put("isSubtitles", 1);
            u.put("isPainter", 0);
            s.table("users").add(u);
            return authOf(s, u);
        });
        s.on("user/login", q -> {
            JSONObject u = "2".equals(q.s("type")) ? s.find("users", "jujuNumber", q.s("loginNumber"))
                    : byPhone(s, q.s("countryCode"), q.s("loginNumber"));
            if (u == null || !u.getString("password").equals(q.s("password"))) return reply(0, "账号或密码错误", null);
            return authOf(s, u);
        });
        s.on("user/forgetpassword", q -> {
            JSONObject u = byPhone(s, q);
            if (u == null) return reply(0, "该手机号未注册", null);
            if (!codeMatches(s, q)) return reply(0, "验证码错误", null);
            u.put("password", q.s("password"));
            endLogins(s, u);
            return authOf(s, u);
        });
        s.on("user/countrycode", q -> ok(s.table("countries")));
        s.on("user/logout", q -> {
            q.me();
            s.tokens.remove(q.auth);
            return reply(1, "退出成功", null);
        });
        s.on("main/userprotocol", q -> ok(s.db.getJSONObject("protocol")));
        s.on("main/hobbyimage", q -> {
            JSONArray list = new JSONArray();
            for (Object o : s.table("hobbies")) {
                JSONObject h = (JSONObject) ((JSONObject) o).clone();
                h.put("url", s.abs(h.getString("url")));
                list.add(h);
            }
            return ok(list);
        });
        s.on("main/uploadhobby", q -> {
            JSONObject me = q.me();
            if (q.s("id").isEmpty()) return reply(0, "请选择喜好", null);
            me.put("hobby", q.s("id"));
            return ok(null);
        });
        s.on("main/versionupdate", q -> {
            JSONObject v = (JSONObject) s.db.getJSONObject("version").clone();
            JSONObject p = q.data.getJSONObject("p");
            String mine = p == null || p.getString("version") == null ? "" : p.getString("version");
            if (compare(v.getString("version"), mine) <= 0) return reply(1, "已是最新版本", null);
            String url = v.getString("downloadUrl");
            s.files.put(url.substring(url.lastIndexOf('/') + 1), ("update " + v.getString("version")).getBytes(StandardCharsets.UTF_8));
            v.put("downloadUrl", s.abs(url));
            return reply(3, "有新版本", v);
        });
    }

    static JSONObject byPhone(StandInServer s, String countryCode, String phone) {
        for (JSONObject u : s.where("users", "phone", phone)) if (countryCode.equals(u.getString("countryCode"))) return u;
        return null;
    }

    private static JSONObject byPhone(StandInServer s, StandInServer.Req q) { return byPhone(s, q.s("countryCode"), q.s("phone")); }

    private static boolean codeMatches(StandInServer s, StandInServer.Req q) {
        return !q.s("code").isEmpty() && q.s("code").equals(s.smsCode(q.s("countryCode"), q.s("phone")));
    }

    private static JSONObject authOf(StandInServer s, JSONObject u) {
        JSONObject r = new JSONObject();
        r.put("auth", s.login(u.getString("uid")));
        r.put("uid", u.getString("uid"));
        return ok(r);
    }

    /** Ends every login of a user, as a password change does. */
    static void endLogins(StandInServer s, JSONObject u) { s.tokens.values().removeIf(u.getString("uid")::equals); }

    /** Compares dotted version numbers, such as 1.2.0 and 1.10. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(x, i) - num(y, i);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try { return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0; } catch (NumberFormatException e) { return 0; }
    }
}

// Stand-in backend, profile, settings and feedback calls: profile fields, password, head image upload, feedback.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.reply;

class ProfileApi {
    /** The preferred styles by their type code 1-3, as the profile shows them. */
    static final String[] STYLES = {"宅向", "腐向", "大众"};

    static void register(StandInServer s) {
        s.on("personal/modifydata", q -> {
            JSONObject me = q.me();
            for (String k : Arrays.asList("nick", "sign", "hobby", "isSubtitles", "image")) {
                if (!q.data.containsKey(k)) continue;
                String v = q.s(k);
                if (k.equals("nick") && v.trim().isEmpty()) return reply(0, "昵称不能为空", null);
                if (k.equals("hobby") && style(v) == null || k.equals("isSubtitles") && !v.matches("[01]"))
                    return reply(0, "无效的设置", null);
                if (k.equals("hobby")) me.put("hobbyType", v);
                else me.put(k, k.equals("isSubtitles") ? (Object) Integer.valueOf(v) : v);
                return ok(null);
            }
            return reply(0, "没有要修改的资料", null);
        });
        s.on("personal/modifypassword", q -> {
            JSONObject me = q.me();
            if (!me.getString("password").equals(q.s("oldPassword"))) return reply(0, "原密码错误", null);
            if (q.s("newPassword").isEmpty()) return reply(0, "新密码不能为空", null);
            me.put("password", q.s("newPassword"));
            AccountApi.endLogins(s, me);
            JSONObject r = new JSONObject();
            r.put("token", s.login(me.getString("uid")));
            return reply(1, "密码修改成功", r);
        });
        s.on("personal/uploadheadimage", q -> {
            JSONObject me = q.me();
            if (q.upload == null || q.upload.length == 0) return reply(0, "没有收到图片", null);
            String name = "head" + me.getString("uid") + "-" + (s.files.size() + 1) + ".png";
            s.files.put(name, q.upload);
            JSONObject r = new JSONObject();
            r.put("imageUrl", s.abs("files/" + name));
            return ok(r);
        });
        s.on("main/suggestion", q -> {
            if (q.s("content").isEmpty()) return reply(0, "内容不能为空", null);
            JSONObject row = new JSONObject();
            row.put("uid", Content.uidOf(q.meOrNull()));
            row.put("content", q.s("content"));
            s.table("suggestions").add(row);
            return ok(null);
        });
    }

    static String style(String type) {
        int i = "123".indexOf(type == null || type.length() != 1 ? "x" : type);
        return i < 0 ? null : STYLES[i];
    }

    /** A user's preferred style as the profile reads it ({type, name}), or null when none is chosen yet. */
    static JSONObject hobby(JSONObject u) {
        String name = style(u.getString("hobbyType"));
        if (name == null) return null;
        JSONObject h = new JSONObject();
        h.put("type", u.getString("hobbyType"));
        h.put("name", name);
        return h;
    }
}

// Stand-in backend, the main window's pages: discovery, albums, follow feeds, personal pages, follows, recommends, reports.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.reply;

class TabsApi {
    static void register(StandInServer s) {
        Content c = s.content;
        s.on("main/discovery", q -> list(s, q, "paintings", c.paintings(Content.newest(c.all("paintings"), "pid"), q.meOrNull()), null));
        s.on("main/paintingcollection", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject r : Content.newest(c.rows("collections", "permit", "1"), "cid")) a.add(c.collection(r, q.meOrNull()));
            return list(s, q, "collection", a, null);
        });
        s.on("main/followpainting", q -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : c.rows("follows", "uid", q.me().getString("uid"))) l.addAll(c.rows("paintings", "uid", f.getString("fuid")));
            return list(s, q, "paintings", c.paintings(Content.newest(l, "pid"), q.me()), "你关注的人还没有画作");
        });
        s.on("main/followhatch", q -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : c.rows("follows", "uid", q.me().getString("uid"))) l.addAll(c.rows("hatches", "uid", f.getString("fuid")));
            return list(s, q, "hatchs", hatches(c, Content.newest(l, "hid"), q.me()), "你关注的人还没有孵化");
        });
        s.on("main/paintingbypid", q -> {
            JSONObject p = s.find("paintings", "pid", q.s("pid"));
            return p == null ? reply(0, "画作不存在", null) : ok(c.painting(p, q.meOrNull()));
        });
        s.on("main/hatchbyhid", q -> {
            JSONObject h = s.find("hatches", "hid", q.s("hid"));
            if (h == null) return reply(0, "孵化不存在", null);
            JSONObject r = c.hatch(h, q.meOrNull());
            for (Object o : r.getJSONArray("hatchPaintings"))
                if (q.s("hpid").equals(((JSONObject) o).getString("hpid"))) r.put("showHatchPainting", show((JSONObject) o));
            return ok(r);
        });
        s.on("personal/mydata", q -> ok(c.person(user(s, q), q.meOrNull())));
        s.on("personal/mypainting", q -> list(s, q, "paintings", c.paintings(Content.newest(c.rows("paintings", "uid", user(s, q).getString("uid")), "pid"), q.meOrNull()), "您还没有画作"));
        s.on("personal/myhatch", q -> list(s, q, "hatchs", hatches(c, Content.newest(c.rows("hatches", "uid", user(s, q).getString("uid")), "hid"), q.meOrNull()), "您还没有孵化"));
        s.on("personal/mypaintingcollection", q -> {
            JSONObject u = user(s, q), me = q.meOrNull();
            JSONArray a = new JSONArray();
            for (JSONObject r : Content.newest(c.rows("collections", "uid", u.getString("uid")), "cid"))
                if (u.getString("uid").equals(Content.uidOf(me)) || "1".equals(r.getString("permit"))) a.add(c.collection(r, me));
            return list(s, q, "collection", a, "您还没有创建画单");
        });
        s.on("personal/favoritePaintingcollection", q -> {
            JSONArray a = new JSONArray();
            for (JSONObject l : c.rows("collectionLoves", "uid", user(s, q).getString("uid"))) a.add(c.collection(s.find("collections", "cid", l.getString("cid")), q.meOrNull()));
            return list(s, q, "collection", a, "您还没有喜欢的画单");
        });
        s.on("follow/followuser", q -> relate(s, q, true, "follows", "uid", "fuid", user(s, q).getString("uid")));
        s.on("follow/cancelfollowuser", q -> relate(s, q, false, "follows", "uid", "fuid", user(s, q).getString("uid")));
        s.on("recommend/recommendpainting", q -> relate(s, q, true, "recommends", "uid", "pid", q.s("pid")));
        s.on("recommend/recommendhatch", q -> relate(s, q, true, "hatchRecommends", "uid", "hid", q.s("hid")));
        s.on("favorite/collectinghatch", q -> relate(s, q, true, "hatchLoves", "uid", "hid", q.s("hid")));
        s.on("favorite/cancelcollectinghatch", q -> relate(s, q, false, "hatchLoves", "uid", "hid", q.s("hid")));
        s.on("search/prompt", q -> {
            Set<String> found = new LinkedHashSet<>();
            for (Object p : s.table("prompts")) found.add(p.toString());
            for (JSONObject p : c.all("paintings")) found.add(p.getString("title"));
            for (JSONObject u : c.all("users")) found.add(u.getString("nick"));
            JSONArray a = new JSONArray();
            for (String t : found) if (t.contains(q.s("content")) && a.size() < 10) a.add(new JSONObject().fluentPut("content", t));
            return ok(a);
        });
        s.on("main/report", q -> {
            s.table("reports").add(new JSONObject().fluentPut("type", q.s("type")).fluentPut("rid", q.s("rid")).fluentPut("uid", q.me().getString("uid")));
            return ok(null);
        });
    }

    /** The user named by uid, or the caller when uid is empty. */
    static JSONObject user(StandInServer s, StandInServer.Req q) {
        JSONObject u = q.s("uid").isEmpty() ? q.me() : s.user(q.s("uid"));
        if (u == null) throw new StandInServer.Answer(0, "用户不存在");
        return u;
    }

    /** A page of the items; none (when given) is the message for an empty list. */
    static JSONObject list(StandInServer s, StandInServer.Req q, String key, List<?> items, String none) {
        return items.isEmpty() && none != null ? reply(1, none, null) : ok(s.page(items, q, key));
    }

    static JSONArray hatches(Content c, List<JSONObject> rows, JSONObject me) {
        JSONArray a = new JSONArray();
        for (JSONObject h : rows) if (c.has("hatchPaintings", "hid", h.getString("hid"))) a.add(c.hatch(h, me));
        return a;
    }

    static JSONObject show(JSONObject hp) {
        JSONObject r = new JSONObject();
        for (String k : new String[]{"hpid", "imageUrl", "imageViewType", "commentNum"}) r.put(k, hp.get(k));
        return r;
    }

    /** Adds or removes the caller's relation row; adding one that is there already answers stat 2. */
    static JSONObject relate(StandInServer s, StandInServer.Req q, boolean on, String table, String meKey, String key, String id) {
        String me = q.me().getString("uid");
        boolean had = s.content.has(table, meKey, me, key, id);
        s.content.relate(on, table, meKey, me, key, id);
        return on && had ? reply(2, "已经操作过了", null) : ok(null);
    }
}

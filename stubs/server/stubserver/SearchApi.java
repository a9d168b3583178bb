// Stand-in backend, search and follow lists.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class SearchApi {
    static void register(StandInServer s) {
        Content c = s.content;
        s.on("search/result", q -> {
            JSONObject me = q.meOrNull(), r = new JSONObject();
            JSONArray users = new JSONArray();
            for (JSONObject u : match(c, "users", "nick", q.s("content"))) users.add(c.owner(u.getString("uid")));
            r.put("user", users);
            r.put("searchHatch", hatches(c, q.s("content"), me));
            r.put("searchPainting", c.paintings(match(c, "paintings", "title", q.s("content")), me));
            return StandInServer.ok(r);
        });
        s.on("search/searchuserlist", q -> {
            JSONObject me = q.meOrNull();
            List<JSONObject> painters = new ArrayList<>();
            for (JSONObject u : match(c, "users", "nick", q.s("content"))) {
                List<JSONObject> ps = c.rows("paintings", "uid", u.getString("uid"));
                JSONObject p = new JSONObject();
                p.put("basicData", c.person(u, me));
                p.put("paintingNum", ps.size());
                p.put("paintings", c.paintings(ps, me));
                painters.add(p);
            }
            return StandInServer.ok(s.page(painters, q, "painters"));
        });
        s.on("search/searchatchlist", q -> StandInServer.ok(s.page(hatches(c, q.s("content"), q.meOrNull()), q, "hatchs")));
        s.on("follow/followuserlist", q -> people(s, q, "uid", "fuid", "我还没有关注任何人"));
        s.on("follow/fansuserlist", q -> people(s, q, "fuid", "uid", "我还没有粉丝"));
    }

    static List<JSONObject> match(Content c, String table, String key, String text) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : c.all(table)) if (r.getString(key).contains(text)) l.add(r);
        return l;
    }

    /** Hatches whose title holds the text, each with its cover image and painting count. */
    static JSONArray hatches(Content c, String text, JSONObject me) {
        JSONArray a = new JSONArray();
        for (JSONObject h : match(c, "hatches", "title", text)) {
            JSONObject o = c.hatch(h, me);
            JSONArray ps = o.getJSONArray("hatchPaintings");
            if (ps.isEmpty()) continue;
            o.put("imageUrl", ps.getJSONObject(0).getString("imageUrl"));
            o.put("hatchPaintingNum", ps.size());
            a.add(o);
        }
        return a;
    }

    /** My follows or my fans, paged by offset; an empty page answers stat 1 with a message. */
    static JSONObject people(StandInServer s, StandInServer.Req q, String mine, String other, String none) {
        JSONObject me = q.me();
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject f : s.where("follows", mine, me.getString("uid"))) l.add(s.content.person(s.user(f.getString(other)), me));
        JSONObject page = s.page(l, q, "userInfo");
        return page.getJSONArray("userInfo").isEmpty() ? StandInServer.reply(1, none, null) : StandInServer.ok(page);
    }
}

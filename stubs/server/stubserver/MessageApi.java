// Stand-in backend, message feeds: notices (seeded in seed-messages.json), the helper's feed (others' comments,
// follows and recommends of my things) and the favourites feed (others' favourites of my paintings, hatches, albums),
// all computed from the state, newest first; unread counts from what the user last opened.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.reply;

class MessageApi {
    static final String[] FEEDS = {"official", "recommend", "favorite"}, PATHS = {"notice", "paintapphelper", "favorite"},
            TITLES = {"公告", "小助手", "收藏"};

    static void register(StandInServer s) {
        s.on("message/simplemessage", q -> {
            String uid = q.me().getString("uid");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < FEEDS.length; i++) {
                List<JSONObject> feed = feed(s, FEEDS[i], uid);
                JSONObject r = new JSONObject();
                r.put("icon", s.abs("img/msg-" + FEEDS[i] + ".png"));
                r.put("title", TITLES[i]);
                r.put("news", feed.isEmpty() ? "暂无消息" : feed.get(0).getString("news"));
                r.put("unreadMessagesNum", Math.max(0, feed.size() - read(s, uid, FEEDS[i]).getIntValue("num")));
                rows.add(r);
            }
            return ok(rows);
        });
        for (int i = 0; i < FEEDS.length; i++) {
            String key = FEEDS[i];
            s.on("message/" + PATHS[i], q -> {
                String uid = q.me().getString("uid");
                List<JSONObject> feed = feed(s, key, uid);
                if (q.i("startPage", 0) == 0) read(s, uid, key).put("num", feed.size());
                JSONObject page = s.page(feed, q, key);
                return page.getJSONArray(key).isEmpty() ? reply(3, "暂无消息", null) : ok(page);
            });
        }
    }

    /** How many items of a feed the user had when last opening it. */
    static JSONObject read(StandInServer s, String uid, String key) {
        for (JSONObject r : s.content.rows("messageReads", "uid", uid, "feed", key)) return r;
        JSONObject r = new JSONObject();
        r.put("uid", uid);
        r.put("feed", key);
        s.table("messageReads").add(r);
        return r;
    }

    /** One feed of a user, newest first, as Official rows (icon, news). */
    static List<JSONObject> feed(StandInServer s, String key, String uid) {
        List<JSONObject> l = new ArrayList<>();
        Content c = s.content;
        if (key.equals("official")) {
            for (JSONObject n : Content.newest(c.all("notices"), "nid")) l.add(item(s, n.getString("icon"), n.getString("news")));
        } else if (key.equals("recommend")) {
            for (JSONObject m : reversed(c.all("comments"))) {
                JSONObject p = m.getString("type").equals("hatch") ? s.find("hatchPaintings", "hpid", m.getString("hpid"))
                        : s.find("paintings", "pid", m.getString("pid"));
                if (p != null && mine(p, uid, m)) l.add(by(s, m, "评论了你的画作《" + p.getString("title") + "》：" + m.getString("content")));
            }
            for (JSONObject f : reversed(c.rows("follows", "fuid", uid))) if (!f.getString("uid").equals(uid)) l.add(by(s, f, "关注了你"));
            for (JSONObject r : reversed(c.all("recommends"))) {
                JSONObject p = s.find("paintings", "pid", r.getString("pid"));
                if (p != null && mine(p, uid, r)) l.add(by(s, r, "推荐了你的画作《" + p.getString("title") + "》"));
            }
            for (JSONObject r : reversed(c.all("hatchRecommends"))) {
                JSONObject h = s.find("hatches", "hid", r.getString("hid"));
                if (h != null && mine(h, uid, r)) l.add(by(s, r, "推荐了你的孵化《" + h.getString("title") + "》"));
            }
        } else {
            for (JSONObject cp : reversed(c.all("collectionPaintings"))) {
                JSONObject p = s.find("paintings", "pid", cp.getString("pid")), a = s.find("collections", "cid", cp.getString("cid"));
                if (p != null && a != null && mine(p, uid, a))
                    l.add(by(s, a, "把你的画作《" + p.getString("title") + "》收进了画集《" + a.getString("name") + "》"));
            }
            for (JSONObject r : reversed(c.all("hatchLoves"))) {
                JSONObject h = s.find("hatches", "hid", r.getString("hid"));
                if (h != null && mine(h, uid, r)) l.add(by(s, r, "收藏了你的孵化《" + h.getString("title") + "》"));
            }
            for (JSONObject r : reversed(c.all("collectionLoves"))) {
                JSONObject a = s.find("collections", "cid", r.getString("cid"));
                if (a != null && mine(a, uid, r)) l.add(by(s, r, "收藏了你的画集《" + a.getString("name") + "》"));
            }
        }
        return l;
    }

    /** The thing is mine and the row (comment, favourite, ...) was made by someone else. */
    static boolean mine(JSONObject thing, String uid, JSONObject row) {
        return thing.getString("uid").equals(uid) && !row.getString("uid").equals(uid);
    }

    static JSONObject by(StandInServer s, JSONObject row, String text) {
        JSONObject u = s.user(row.getString("uid"));
        return item(s, u == null ? "" : u.getString("image"), (u == null ? "" : u.getString("nick")) + " " + text);
    }

    static JSONObject item(StandInServer s, String icon, String news) {
        JSONObject o = new JSONObject();
        o.put("icon", s.abs(icon));
        o.put("news", news);
        return o;
    }

    static List<JSONObject> reversed(List<JSONObject> l) {
        List<JSONObject> r = new ArrayList<>(l);
        java.util.Collections.reverse(r);
        return r;
    }
}

// Stand-in backend: renders its stored users, paintings, hatches and albums as the app's models read them,
// computing the counts and the viewer's own flags (recommended, favourite, following) from the state.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Content {
    final StandInServer s;

    Content(StandInServer s) { this.s = s; }

    static String uidOf(JSONObject me) { return me == null ? "" : me.getString("uid"); }

    /** Rows of a table whose keys hold these values, as in has("follows", "uid", "1", "fuid", "2"). */
    List<JSONObject> rows(String table, String... keyValues) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : s.table(table)) {
            JSONObject r = (JSONObject) o;
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) match &= keyValues[i + 1].equals(r.getString(keyValues[i]));
            if (match) l.add(r);
        }
        return l;
    }

    boolean has(String table, String... keyValues) { return !rows(table, keyValues).isEmpty(); }

    /** Adds or removes a row of a relation table, as a follow or a like. */
    void relate(boolean on, String table, String... keyValues) {
        if (on && !has(table, keyValues)) {
            JSONObject r = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) r.put(keyValues[i], keyValues[i + 1]);
            s.table(table).add(r);
        } else if (!on) {
            s.table(table).removeAll(rows(table, keyValues));
        }
    }

    JSONObject owner(String uid) {
        JSONObject u = s.user(uid), o = new JSONObject();
        o.put("uid", Integer.parseInt(uid));
        o.put("nick", u == null ? "" : u.getString("nick"));
        o.put("headImage", u == null ? "" : s.abs(u.getString("image")));
        return o;
    }

    JSONObject person(JSONObject u, JSONObject me) {
        String uid = u.getString("uid");
        JSONObject p = new JSONObject();
        p.put("uid", Integer.parseInt(uid));
        p.put("nick", u.getString("nick"));
        p.put("image", s.abs(u.getString("image")));
        p.put("sign", u.getString("sign"));
        p.put("jujuId", u.getString("jujuNumber"));
        p.put("isSubtitles", u.getString("isSubtitles"));
        p.put("isPainter", u.getIntValue("isPainter"));
        p.put("hobby", ProfileApi.hobby(u));
        boolean following = has("follows", "uid", uidOf(me), "fuid", uid);
        p.put("isFollow", following ? 1 : 0);
        JSONObject follow = new JSONObject();
        follow.put("isFollow", following ? 1 : 0);
        follow.put("canFollow", me == null || uid.equals(uidOf(me)) ? 0 : 1);
        follow.put("num", rows("follows", "fuid", uid).size());
        p.put("follow", follow);
        return p;
    }

    private JSONObject counter(String table, String key, String id, JSONObject me) {
        JSONObject r = new JSONObject();
        boolean mine = has(table, key, id, "uid", uidOf(me));
        r.put("num", rows(table, key, id).size());
        r.put("isRecommend", mine ? 1 : 0);
        return r;
    }

    JSONObject painting(JSONObject p, JSONObject me) {
        String pid = p.getString("pid");
        JSONObject r = new JSONObject();
        r.put("pid", Integer.parseInt(pid));
        r.put("hpid", 0);
        r.put("title", p.getString("title"));
        r.put("imageUrl", s.abs(p.getString("image")));
        r.put("imageViewType", p.getIntValue("imageViewType"));
        r.put("isDownload", 1);
        r.put("commentNum", rows("comments", "type", "painting", "pid", pid).size());
        r.put("owner", owner(p.getString("uid")));
        JSONObject recommend = counter("recommends", "pid", pid, me);
        r.put("recommend", recommend);
        r.put("isRecommend", recommend.getIntValue("isRecommend"));
        JSONObject favorite = new JSONObject();
        int num = 0;
        boolean mine = false;
        for (JSONObject cp : rows("collectionPaintings", "pid", pid)) {
            JSONObject c = s.find("collections", "cid", cp.getString("cid"));
            num++;
            mine |= c != null && c.getString("uid").equals(uidOf(me));
        }
        favorite.put("num", num);
        favorite.put("isFavorite", mine ? 1 : 0);
        favorite.put("canFavorite", me == null ? 0 : 1);
        r.put("favorite", favorite);
        return r;
    }

    /** A painting of a hatch, in the form Paintings takes: hpid set, pid 0. */
    JSONObject hatchPainting(JSONObject hp, JSONObject me) {
        JSONObject r = painting(new JSONObject(hp).fluentPut("pid", "0"), me);
        r.put("pid", 0);
        r.put("hpid", hp.getIntValue("hpid"));
        r.put("commentNum", rows("comments", "type", "hatch", "hpid", hp.getString("hpid")).size());
        return r;
    }

    JSONObject hatch(JSONObject h, JSONObject me) {
        String hid = h.getString("hid");
        JSONObject r = new JSONObject();
        r.put("hid", Integer.parseInt(hid));
        r.put("title", h.getString("title"));
        r.put("owner", owner(h.getString("uid")));
        JSONObject recommend = counter("hatchRecommends", "hid", hid, me);
        r.put("recommend", recommend);
        r.put("isRecommend", recommend.getIntValue("isRecommend"));
        JSONObject favorite = new JSONObject();
        favorite.put("num", rows("hatchLoves", "hid", hid).size());
        favorite.put("isFavorite", has("hatchLoves", "hid", hid, "uid", uidOf(me)) ? 1 : 0);
        favorite.put("canFavorite", me == null ? 0 : 1);
        r.put("favorite", favorite);
        JSONArray paintings = new JSONArray();
        for (JSONObject hp : rows("hatchPaintings", "hid", hid)) paintings.add(hatchPainting(hp, me));
        r.put("hatchPaintings", paintings);
        if (!paintings.isEmpty()) {
            JSONObject first = paintings.getJSONObject(0), show = new JSONObject();
            for (String k : new String[]{"hpid", "imageUrl", "imageViewType", "commentNum"}) show.put(k, first.get(k));
            r.put("showHatchPainting", show);
        }
        return r;
    }

    /** An album: its first painting stands for it; favorite there counts the users who favourited the album. */
    JSONObject collection(JSONObject c, JSONObject me) {
        String cid = c.getString("cid");
        JSONObject r = new JSONObject();
        r.put("cid", cid);
        r.put("title", c.getString("name"));
        r.put("name", c.getString("name"));
        List<JSONObject> items = rows("collectionPaintings", "cid", cid);
        r.put("paintingNum", items.size());
        JSONObject first = items.isEmpty() ? null : s.find("paintings", "pid", items.get(0).getString("pid"));
        JSONObject painting = first == null ? new JSONObject() : painting(first, me);
        JSONObject favorite = new JSONObject();
        favorite.put("num", rows("collectionLoves", "cid", cid).size());
        favorite.put("isFavorite", has("collectionLoves", "cid", cid, "uid", uidOf(me)) ? 1 : 0);
        favorite.put("canFavorite", me == null || c.getString("uid").equals(uidOf(me)) ? 0 : 1);
        painting.put("favorite", favorite);
        if (!painting.containsKey("imageUrl")) painting.put("imageUrl", "");
        r.put("painting", painting);
        r.put("imageViewType", painting.getIntValue("imageViewType"));
        r.put("creator", owner(c.getString("uid")));
        return r;
    }

    JSONArray paintings(List<JSONObject> list, JSONObject me) {
        JSONArray a = new JSONArray();
        for (JSONObject p : list) a.add(painting(p, me));
        return a;
    }

    /** Newest first: rows of a table by their id, highest first. */
    static List<JSONObject> newest(List<JSONObject> rows, String idKey) {
        List<JSONObject> l = new ArrayList<>(rows);
        l.sort((a, b) -> b.getIntValue(idKey) - a.getIntValue(idKey));
        return l;
    }

    List<JSONObject> all(String table) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : s.table(table)) l.add((JSONObject) o);
        return l;
    }
}

// Stand-in backend, the painting viewer, album detail, favourites into albums, and comments.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StandInServer.ok;

class ViewerApi {
    static void register(StandInServer s) {
        Content c = s.content;
        s.on("comment/paintingcomment", q -> ok(s.page(comments(s, "painting", "pid", q.s("pid"), q.meOrNull()), q, "comments")));
        s.on("comment/hatchcomment", q -> ok(s.page(comments(s, "hatch", "hpid", q.s("hpid"), q.meOrNull()), q, "comments")));
        s.on("comment/replypainting", q -> addComment(s, q, "painting", "pid"));
        s.on("comment/replyhatch", q -> addComment(s, q, "hatch", "hpid"));
        s.on("comment/deletepaintingcomment", q -> deleteComment(s, q));
        s.on("comment/deletehatchcomment", q -> deleteComment(s, q));
        s.on("comment/commentlike", q -> like(s, q, true));
        s.on("comment/cancelcommentlike", q -> like(s, q, false));
        s.on("comment/commentdetail", q -> {
            JSONObject row = s.find("comments", "cid", q.s("cid"));
            if (row == null) throw new StandInServer.Answer(2, "评论不存在");
            JSONObject r = new JSONObject();
            r.put("comment", comment(s, row, q.meOrNull()).get("comment"));
            return ok(r);
        });
        s.on("message/comment", q -> {
            String me = q.me().getString("uid");
            JSONArray list = new JSONArray();
            for (JSONObject row : Content.newest(c.all("comments"), "cid")) {
                if (me.equals(row.getString("uid"))) continue;
                JSONObject to = s.find("comments", "cid", row.getString("fid"));
                boolean hatch = "hatch".equals(row.getString("type"));
                JSONObject work = hatch ? s.find("hatchPaintings", "hpid", row.getString("hpid")) : s.find("paintings", "pid", row.getString("pid"));
                boolean replyToMe = to != null && me.equals(to.getString("uid"));
                if (!replyToMe && (work == null || !me.equals(work.getString("uid")))) continue;
                JSONObject m = new JSONObject();
                m.put("type", hatch ? 2 : 1);
                m.put("commentType", replyToMe ? 2 : 1);
                m.put(replyToMe ? "replyToMe" : "comment", comment(s, row, q.me()));
                if (work != null) m.put(hatch ? "hatchPainting" : "painting", hatch ? c.hatchPainting(work, q.me()) : c.painting(work, q.me()));
                list.add(m);
            }
            return ok(s.page(list, q, "comments"));
        });
        s.on("main/paintingcollectiondetail", q -> {
            JSONObject album = s.find("collections", "cid", q.s("cid"));
            if (album == null) throw new StandInServer.Answer(2, "画单不存在");
            JSONObject col = c.collection(album, q.meOrNull()), cover = col.getJSONObject("painting");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject cp : c.rows("collectionPaintings", "cid", q.s("cid"))) items.add(s.find("paintings", "pid", cp.getString("pid")));
            JSONObject r = s.page(c.paintings(items, q.meOrNull()), q, "paintings");
            r.put("creator", col.get("creator"));
            r.put("cover", cover);
            r.put("favorite", cover.get("favorite"));
            return ok(r);
        });
        s.on("main/paintingmatch", q -> {
            JSONObject p = s.find("paintings", "pid", q.s("pid"));
            List<String> albums = new ArrayList<>();
            for (JSONObject cp : c.rows("collectionPaintings", "pid", q.s("pid"))) albums.add(cp.getString("cid"));
            List<JSONObject> match = new ArrayList<>();
            for (JSONObject o : c.all("paintings")) {
                boolean shared = false;
                for (JSONObject cp : c.rows("collectionPaintings", "pid", o.getString("pid"))) shared |= albums.contains(cp.getString("cid"));
                if (p != null && o != p && (shared || o.getString("uid").equals(p.getString("uid")))) match.add(o);
            }
            return ok(s.page(c.paintings(match, q.meOrNull()), q, "paintings"));
        });
        s.on("favorite/paintingcollection", q -> {
            JSONObject me = q.me();
            JSONArray list = new JSONArray();
            for (JSONObject album : Content.newest(s.where("collections", "uid", me.getString("uid")), "cid")) list.add(c.collection(album, me));
            return ok(list);
        });
        s.on("favorite/createcollection", q -> {
            JSONObject album = new JSONObject();
            album.put("cid", s.nextId("collections", "cid"));
            album.put("uid", q.me().getString("uid"));
            album.put("name", q.s("name"));
            album.put("permit", q.s("permit"));
            s.table("collections").add(album);
            JSONObject r = new JSONObject();
            r.put("cid", album.getString("cid"));
            return ok(r);
        });
        s.on("favorite/collectingpainting", q -> {
            JSONObject album = s.find("collections", "cid", q.s("cid"));
            if (album == null || !album.getString("uid").equals(q.me().getString("uid"))) throw new StandInServer.Answer(2, "不能收录到该画单");
            if (s.find("paintings", "pid", q.s("pid")) == null) throw new StandInServer.Answer(2, "画作不存在");
            c.relate(true, "collectionPaintings", "cid", q.s("cid"), "pid", q.s("pid"));
            return ok(null);
        });
        s.on("favorite/collectingpaintingcollection", q -> loveAlbum(s, q, true));
        s.on("favorite/cancelcollectingpaintingcollection", q -> loveAlbum(s, q, false));
    }

    /** One comment as the app reads it: {comment, commentUser}. */
    static JSONObject comment(StandInServer s, JSONObject row, JSONObject me) {
        String cid = row.getString("cid");
        JSONObject like = new JSONObject(), cm = new JSONObject(), r = new JSONObject();
        like.put("num", s.content.rows("commentLikes", "cid", cid).size());
        like.put("isCommentLike", s.content.has("commentLikes", "cid", cid, "uid", Content.uidOf(me)) ? 1 : 0);
        JSONObject to = s.find("comments", "cid", row.getString("fid"));
        cm.put("cid", Integer.parseInt(cid));
        cm.put("content", row.getString("content"));
        cm.put("x", row.getString("x"));
        cm.put("y", row.getString("y"));
        cm.put("isdetele", row.getString("uid").equals(Content.uidOf(me)) ? 1 : 0);
        cm.put("commentLike", like);
        cm.put("beReplyUser", to == null ? null : s.content.owner(to.getString("uid")));
        r.put("comment", cm);
        r.put("commentUser", s.content.owner(row.getString("uid")));
        return r;
    }

    static List<JSONObject> comments(StandInServer s, String type, String key, String id, JSONObject me) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject row : Content.newest(s.content.rows("comments", "type", type, key, id), "cid")) l.add(comment(s, row, me));
        return l;
    }

    /** A new comment; fid names the comment it replies to ("" or absent: a top-level one). */
    static Object addComment(StandInServer s, StandInServer.Req q, String type, String key) {
        JSONObject me = q.me();
        if (q.s("content").trim().isEmpty()) throw new StandInServer.Answer(2, "评论不能为空");
        if (s.find(type.equals("hatch") ? "hatchPaintings" : "paintings", key, q.s(key)) == null) throw new StandInServer.Answer(2, "作品不存在");
        JSONObject row = new JSONObject();
        row.put("cid", s.nextId("comments", "cid"));
        row.put("type", type);
        row.put(key, q.s(key));
        row.put("uid", me.getString("uid"));
        row.put("content", q.s("content"));
        row.put("x", q.s("x"));
        row.put("y", q.s("y"));
        row.put("fid", s.find("comments", "cid", q.s("fid")) == null ? "0" : q.s("fid"));
        s.table("comments").add(row);
        return ok(null);
    }

    static Object deleteComment(StandInServer s, StandInServer.Req q) {
        JSONObject row = s.find("comments", "cid", q.s("cid"));
        if (row == null || !row.getString("uid").equals(q.me().getString("uid"))) throw new StandInServer.Answer(2, "只能删除自己的评论");
        s.table("comments").remove(row);
        s.content.relate(false, "commentLikes", "cid", q.s("cid"));
        return ok(null);
    }

    static Object like(StandInServer s, StandInServer.Req q, boolean on) {
        String uid = q.me().getString("uid");
        if (s.find("comments", "cid", q.s("cid")) == null) throw new StandInServer.Answer(2, "评论不存在");
        s.content.relate(on, "commentLikes", "cid", q.s("cid"), "uid", uid);
        return ok(null);
    }

    static Object loveAlbum(StandInServer s, StandInServer.Req q, boolean on) {
        String uid = q.me().getString("uid");
        JSONObject album = s.find("collections", "cid", q.s("cid"));
        if (album == null || album.getString("uid").equals(uid)) throw new StandInServer.Answer(2, "不能收藏该画单");
        s.content.relate(on, "collectionLoves", "cid", q.s("cid"), "uid", uid);
        return ok(null);
    }
}

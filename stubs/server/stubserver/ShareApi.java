// Stand-in backend, share content: a title, a link and a text for QQ, Weibo and WeChat, computed from the painting
// (type painting, id = pid), the hatch (type hatch, id = hid), the hatch painting (type hatchpainting, id = hpid) or
// the album (type paintingcollection, id = cid) shared.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import static stubserver.StandInServer.ok;
import static stubserver.StandInServer.reply;

class ShareApi {
    static void register(StandInServer s) {
        s.on("main/share", q -> {
            if (q.meOrNull() == null && !q.auth.isEmpty() && !q.auth.equals("null")) q.me();
            String type = q.s("type"), id = q.s("id"), what = null;
            JSONObject row = null;
            if (type.equals("painting")) {
                row = s.find("paintings", "pid", id);
                what = "的画作《%s》";
            } else if (type.equals("hatch")) {
                row = s.find("hatches", "hid", id);
                what = "的孵化《%s》，已有" + s.where("hatchPaintings", "hid", id).size() + "幅";
            } else if (type.equals("hatchpainting")) {
                row = s.find("hatchPaintings", "hpid", id);
                if (row != null) what = "的孵化《" + s.find("hatches", "hid", row.getString("hid")).getString("title") + "》里的《%s》";
            } else if (type.equals("paintingcollection")) {
                row = s.find("collections", "cid", id);
                what = "的画集《%s》，收了" + s.where("collectionPaintings", "cid", id).size() + "幅画";
            }
            if (row == null) return reply(2, "分享的内容不存在", null);
            String title = row.containsKey("name") ? row.getString("name") : row.getString("title");
            String text = s.user(row.getString("uid")).getString("nick") + String.format(what, title) + "，快来看看吧";
            String url = s.abs("share/" + type + "/" + id);
            JSONObject r = new JSONObject();
            r.put("shareQQ", share(title, url, text));
            r.put("shareWeibo", share(title, url, text + " " + url));
            r.put("shareWeixin", share(title, url, text));
            return ok(r);
        });
    }

    static JSONObject share(String title, String url, String content) {
        JSONObject o = new JSONObject();
        o.put("title", title);
        o.put("url", url);
        o.put("content", content);
        return o;
    }
}

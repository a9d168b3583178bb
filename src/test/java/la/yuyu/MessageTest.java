/*
 * Robolectric tests of the message screens against the server that AppTest provides: the three-row
 * overview in MessageActivity, the paged feeds that GoverActivity shows for a "position" extra,
 * and how MessageAdapter binds a row. Tests that need a user log in through loginAs, drive views
 * by clicks or by synthetic touch, and poll with waitFor until the server's answer has reached the
 * views. Server tables are edited mid-test so that new data, failures or a revoked login show up
 * on the next request.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import la.yuyu.model.Recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {

    @Test
    public void overviewShowsThreeFeedsAndOpensThem() throws Exception {
        loginAs("1");
        YYMainActivity main = Robolectric.buildActivity(YYMainActivity.class).setup().get();
        main.findViewById(R.id.person_msg).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        ListView list = a.findViewById(R.id.msg_act_listview);
        waitFor(() -> list.getChildCount() == 3);
        // texts() gives a row count and then each row's visible strings joined with " | ", so this
        // pins the order and content of all three rows: title, latest line and trailing number.
        assertEquals("(3 rows) 公告 | 本周主题：城市里的猫。 | 3 | 小助手 | 阿木 评论了你的画作《晨雾》：雾气画得真好 | 3 | "
                + "收藏 | 阿木 把你的画作《荷塘》收进了画集《温柔的颜色》 | 2 | ", texts(list));

        // Clicking a row starts a feed with the row index as the "position" extra; the same index
        // picks the feed in gover() below.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("position", -1));
        // comment_layout leads to the reply screen instead of to a feed.
        a.findViewById(R.id.comment_layout).performClick();
        assertEquals(ReplyCommentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * This test rebinds a recycled row. Row 0 first shows an item with an icon, then, once the
     * list is reversed, an item without one, and its avatar must be cleared rather than keep the
     * earlier picture.
     */
    @Test
    public void overviewRowBoundToAnItemWithoutIconDropsTheAvatarItShowed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        List<Recommend> items = JSON.parseArray("[{title:'公告',icon:'" + server.url + "img/msg-notice.png'},{title:'收藏'}]", Recommend.class);
        MessageAdapter adapter = new MessageAdapter(host, items);
        list.setAdapter(adapter);
        // Waits until the real icon has replaced the listview_headimage placeholder, so the later
        // null check proves that the rebind cleared a loaded picture.
        waitFor(() -> list.getChildCount() == 2 && avatar(list).getDrawable() != null
                && shadowOf(avatar(list).getDrawable()).getCreatedFromResId() != R.drawable.listview_headimage);
        // Reverses the list the adapter was built from and rebinds, so row 0 now gets the item
        // without icon.
        Collections.reverse(items);
        adapter.notifyDataSetChanged();
        idleFor(100);
        // An item with no count field shows 0.
        assertEquals("收藏 | 0 | ", texts(list.getChildAt(0)));
        assertNull(avatar(list).getDrawable());
    }

    /**
     * Avatar of the top row, the row that both binds in the adapter test land in.
     */
    private static ImageView avatar(ListView list) {
        return list.getChildAt(0).findViewById(R.id.usr_msg_img);
    }

    /**
     * Notices with nid 4 to 23 join the three already on the server, 23 in all. The first load
     * shows 20, newest first. A pull up adds the last 3, a second pull up finds nothing and adds
     * the end footer, and a pull down after a new notice reloads page one and drops the footer.
     */
    @Test
    public void feedPagesByTwentyAndReloads() throws Exception {
        loginAs("1");
        for (int i = 4; i <= 23; i++) server.table("notices").add(JSONObject.parseObject("{\"nid\":\"" + i + "\",\"news\":\"通知" + i + "\"}"));
        GoverActivity g = gover(0);
        PullToRefreshListView pull = g.findViewById(R.id.gover_listview);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getCount() == 20);
        assertTrue(texts(list).startsWith("(20 rows) 通知23 | 通知22 | "));
        // The messageReads entry holds num 23 after the first load, matching the 23 notices.
        assertEquals(23, server.db.getJSONArray("messageReads").getJSONObject(0).getIntValue("num"));

        pull(pull, list, false);
        waitFor(() -> list.getCount() == 23);
        pull(pull, list, false);
        waitFor(() -> list.getFooterViewsCount() == 1);

        server.table("notices").add(JSONObject.parseObject("{\"nid\":\"24\",\"news\":\"新通知\"}"));
        pull(pull, list, true);
        // The count is 20 again, not 21, because the reload replaces the list with the first page
        // (nid 24 down to 5) instead of appending to it.
        waitFor(() -> list.getCount() == 20 && list.getFooterViewsCount() == 0);
        assertTrue(texts(list).startsWith("(20 rows) 新通知 | 通知23 | "));
    }

    /**
     * A reload that the server fails must still end the pull-to-refresh state and show the network
     * error toast.
     */
    @Test
    public void failedReloadEndsThePull() throws Exception {
        loginAs("1");
        GoverActivity g = gover(0);
        PullToRefreshListView pull = g.findViewById(R.id.gover_listview);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getCount() == 3);
        server.failing.add("message/notice");
        pull(pull, list, true);
        waitFor(() -> !pull.isRefreshing());
        assertEquals("出错了，请联网后再试", toast());
    }

    /**
     * User 3 starts with an empty helper feed at position 1, shown by the no_collect view. Rows
     * are then added in which others act on user 3: a painting filed into another user's album, a
     * follow by user 1 and a comment by user 2. Feeds opened afresh at positions 2 and 1 each show
     * two rows.
     */
    @Test
    public void feedsFollowWhatOthersDo() throws Exception {
        loginAs("3");
        GoverActivity empty = gover(1);
        waitFor(() -> empty.findViewById(R.id.no_collect).getVisibility() == View.VISIBLE);
        assertEquals("暂无消息 | ", texts(empty.findViewById(R.id.no_collect)));

        server.table("collectionPaintings").add(JSONObject.parseObject("{\"cid\":\"2\",\"pid\":\"15\"}"));
        server.table("follows").add(JSONObject.parseObject("{\"uid\":\"1\",\"fuid\":\"3\"}"));
        server.table("comments").add(JSONObject.parseObject("{\"cid\":\"6\",\"type\":\"painting\",\"pid\":\"15\",\"uid\":\"2\",\"content\":\"好喜欢\",\"fid\":\"0\"}"));
        ListView favs = ((PullToRefreshListView) gover(2).findViewById(R.id.gover_listview)).getRefreshableView();
        ListView helper = ((PullToRefreshListView) gover(1).findViewById(R.id.gover_listview)).getRefreshableView();
        waitFor(() -> favs.getCount() == 2 && helper.getCount() == 2);
        assertEquals("(2 rows) 阿木 把你的画作《旧书店》收进了画集《城市角落》 | 小雨 把你的画作《山居》收进了画集《我喜欢的风景》 | ", texts(favs));
        assertEquals("(2 rows) 阿木 评论了你的画作《旧书店》：好喜欢 | 小雨 关注了你 | ", texts(helper));
    }

    /**
     * With every server token gone, the feed screen finishes itself, opens LoginActivity_ and
     * leaves the stored login empty.
     */
    @Test
    public void feedThatFindsTheLoginRevokedLogsOutForGood() throws Exception {
        loginAs("1");
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = m.findViewById(R.id.msg_act_listview);
        waitFor(() -> list.getChildCount() == 3);
        server.tokens.clear();
        list.performItemClick(list.getChildAt(1), 1, 1);
        GoverActivity g = Robolectric.buildActivity(GoverActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        waitFor(g::isFinishing);
        assertEquals(LoginActivity_.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AccountTest.stored());
    }

    /**
     * Opens the feed that the "position" extra picks, as the overview's row click does.
     */
    private GoverActivity gover(int position) {
        return Robolectric.buildActivity(GoverActivity.class, new Intent().putExtra("position", position)).setup().get();
    }

    /** Pulls the list down from its top or up from its bottom, with a slow touch. */
    private void pull(PullToRefreshListView pull, ListView list, boolean down) {
        // Scrolls to the end being pulled so the pull starts at that edge; idleFor lets the list
        // lay out first.
        list.setSelection(down ? 0 : list.getCount() - 1);
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // There are five moves, 20 ms apart, each 30 px further on. A pull down goes from y 200 to
        // 230, 260 … 350 and is released at 350; a pull up is released at 50.
        for (int i = 1; i <= 5; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 200 + (down ? 30 : -30) * i, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 200 + (down ? 150 : -150), 0));
    }
}

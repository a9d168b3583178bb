/*
 * Robolectric tests for three comment screens, driven against the test server: the comment list of
 * a painting or hatch, the screen that places a comment on a painting, and the list of comments
 * addressed to the user. Helpers start a screen with its extras, wait until a given number of rows
 * is bound, rebuild any row through the adapter, and type and send text. Each test acts through
 * clicks, pulls or swipe gestures, then checks the bound rows, the toasts, and the rows stored on
 * the server, including retries after a request is made to fail.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Besides AppTest's waitFor and idleFor, it uses helpers from ViewerBase such as start, field,
 * pull, touch, login, comment and has.
 */
public class CommentTest extends ViewerBase {

    /**
     * The tag and hpid extras pick what is commented on. The wait times out if the loaded row
     * count never equals rows.
     */
    private CommentActivity comments(String tag, String id, int rows) throws Exception {
        CommentActivity a = start(CommentActivity.class, new Intent().putExtra("tag", tag).putExtra("hpid", id));
        waitFor(() -> rows(a) == rows);
        return a;
    }

    /**
     * The load-more footer is excluded from the count, and a list without an adapter counts as 0
     * rows.
     */
    private static int rows(Activity a) throws Exception {
        ListView l = field(a, "mListView");
        return l.getAdapter() == null ? 0 : l.getCount() - l.getFooterViewsCount();
    }

    /** Row i as the list's adapter binds it. */
    private static View row(Activity a, int i) throws Exception {
        // Passing a null convertView makes the adapter inflate a fresh row, so the result reflects
        // the adapter's data rather than an on-screen child.
        BaseAdapter adapter = field(a, "mAdapter");
        return adapter.getView(i, null, (ViewGroup) field(a, "mListView"));
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.comment_content)).setText(text);
        a.findViewById(R.id.comment_btn).performClick();
    }

    @Test
    public void listPagesPullsExpandsAndOpensTheCommenter() throws Exception {
        login("1");
        // Adds 24 comments, 10 through 33. The last two are 700-character texts, long enough to
        // need the expand toggle.
        for (int c = 10; c < 34; c++) comment("" + c, "1", "3", c >= 32 ? new String(new char[700]).replace('\0', '长') : "第" + c + "条");
        CommentActivity a = comments("Paint", "1", 20);
        View pull = a.findViewById(R.id.content_comment_pul);
        // The first page holds 20 rows. A pull up loads the next page, reaching 25, and a further
        // pull up finds no more and shows the footer.
        pull(pull, -300);
        waitFor(() -> rows(a) == 25);
        pull(pull, -300);
        ListView list = field(a, "mListView");
        waitFor(() -> list.getFooterViewsCount() == 1);
        // A pull down reloads the first page only, so the count returns to 20 and the footer goes.
        pull(pull, 300);
        waitFor(() -> rows(a) == 20 && list.getFooterViewsCount() == 0);

        // Rows run newest first, so rows 0 and 1 are the long comments 33 and 32 and row 2 is
        // short. That is why only row 2 hides the toggle.
        View first = row(a, 0);
        TextView text = first.findViewById(R.id.attent_usr_comment), show = first.findViewById(R.id.comment_show);
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        assertEquals("收起", show.getText().toString());
        assertTrue(text.getMaxLines() > 2);
        show.performClick();
        assertEquals("展开", show.getText().toString());
        assertEquals(2, text.getMaxLines());
        // Expands row 0, then rebinds its view for row 1. The rebound view must come back
        // collapsed, so expand state does not leak into recycled views.
        show.performClick();
        ((BaseAdapter) field(a, "mAdapter")).getView(1, first, list);
        assertEquals("展开", show.getText().toString());
        assertEquals(2, text.getMaxLines());
        assertEquals(View.GONE, row(a, 2).findViewById(R.id.comment_show).getVisibility());
        // The avatar opens the commenter's profile with uid "3".
        first.findViewById(R.id.attent_usr_img).performClick();
        assertStarted(next(a), OtherUsrActivity.class, "uid", "3");
    }

    @Test
    public void writesATopLevelCommentAndRefusesAnEmptyOne() throws Exception {
        login("2");
        CommentActivity a = comments("Hatch", "1", 1);
        assertTrue(texts(row(a, 0)).startsWith("小雨 | 期待下一幅"));
        a.findViewById(R.id.common_act_change).performClick();
        int before = server.table("comments").size();
        // Whitespace-only text is refused locally. After 300 ms nothing has been added to the
        // server's comments table.
        send(a, "  ");
        assertEquals("请输入评论内容", toast());
        idleFor(300);
        assertEquals(before, server.table("comments").size());
        send(a, "画得真好");
        waitFor(() -> rows(a) == 2 && texts(row(a, 0)).startsWith("阿木 | 画得真好"));
        // A top-level hatch comment is stored with fid "0".
        assertTrue(has("comments", "content", "画得真好", "type", "hatch", "hpid", "1", "uid", "2", "fid", "0"));
        assertEquals(View.GONE, a.findViewById(R.id.comment_reply_layout).getVisibility());
    }

    @Test
    public void replyToATappedRowIsStoredAsAReply() throws Exception {
        login("1");
        CommentActivity a = comments("Paint", "2", 3);
        // Tapping a row makes it the reply target, and the input hint names the author being
        // answered.
        row(a, 1).performClick();
        idleFor(50);
        EditText input = a.findViewById(R.id.comment_content);
        assertEquals("回复Lena", input.getHint().toString());
        send(a, "谢谢你");
        waitFor(() -> rows(a) == 4);
        assertTrue(texts(row(a, 0)).startsWith("小雨 回复 Lena | 谢谢你"));
        // The reply is stored against painting 2 with fid "2", not "0" as for top-level comments.
        assertTrue(has("comments", "content", "谢谢你", "pid", "2", "uid", "1", "fid", "2"));
    }

    @Test
    public void aCommentOrReplyIsPlacedOnThePainting() throws Exception {
        login("1");
        // With the "Painting" tag, sending does not post at once. It opens the placing screen for
        // a result, carrying hpid and the target's cid, and the list stays open.
        CommentActivity a = comments("Painting", "2", 3);
        row(a, 1).performClick();
        idleFor(50);
        send(a, "这幅画的光影层次非常丰富让人印象深刻");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertStarted(r.intent, LocationCommentActivity.class, "hpid", "2");
        assertEquals("2", r.intent.getStringExtra("cid"));
        assertFalse(a.isFinishing());

        LocationCommentActivity place = start(LocationCommentActivity.class, r.intent);
        View label = place.findViewById(R.id.comment_layout);
        // The label shows the first 14 characters followed by "...".
        assertEquals("这幅画的光影层次非常丰富让人...", texts(label).replace(" | ", ""));
        touch(label, MotionEvent.ACTION_DOWN, 160, 235);
        touch(label, MotionEvent.ACTION_MOVE, 100, 300);
        touch(label, MotionEvent.ACTION_UP, 100, 300);
        // The expected x as the app is assumed to store it: the label's centre minus 50, scaled by
        // 100/220 with integer division, then divided by 100. For example, left 80 and width 120
        // give (80-50+60)*100/220 = 40, so x is 0.4.
        float x = ((label.getLeft() - 50 + label.getWidth() / 2) * 100 / 220) / 100f;
        // The first confirm fails with an error toast and the screen stays. After the failure is
        // cleared, the second confirm finishes the screen with result code 2.
        server.failing.add("comment/replypainting");
        place.findViewById(R.id.comment_confirm).performClick();
        waitFor(() -> "出错了，请联网后再试".equals(toast()));
        assertFalse(place.isFinishing());
        server.failing.clear();
        place.findViewById(R.id.comment_confirm).performClick();
        waitFor(place::isFinishing);
        assertEquals(2, shadowOf(place).getResultCode());
        assertTrue(has("comments", "content", "这幅画的光影层次非常丰富让人印象深刻", "pid", "2", "fid", "2", "x", "" + x));
        assertTrue(x > 0.1 && x < 0.5);
        // Delivering result 2 back to the list makes the list finish too.
        shadowOf(a).receiveResult(r.intent, 2, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void likesAndUnlikesAComment() throws Exception {
        login("1");
        CommentActivity a = comments("Paint", "2", 3);
        // Row 2 is comment 1, with one like before the tap. Each tap toggles the current user's
        // like on the server and the count shown.
        assertTrue(texts(row(a, 2)).startsWith("小雨 | 颜色好舒服 | 1"));
        row(a, 2).findViewById(R.id.attent_usr_hatch_layout).performClick();
        waitFor(() -> texts(row(a, 2)).endsWith("| 2 | "));
        assertTrue(has("commentLikes", "cid", "1", "uid", "1"));
        row(a, 2).findViewById(R.id.attent_usr_hatch_layout).performClick();
        waitFor(() -> texts(row(a, 2)).endsWith("| 1 | "));
        assertFalse(has("commentLikes", "cid", "1", "uid", "1"));
    }

    @Test
    public void likesOnTwoRowsAndADoubleTapBeforeTheAnswersCountOnceEach() throws Exception {
        login("1");
        CommentActivity a = comments("Paint", "2", 3);
        // Row 0 is tapped twice before either answer arrives. It must settle at one like and stay
        // there after another 500 ms.
        row(a, 2).findViewById(R.id.attent_usr_hatch_layout).performClick();
        row(a, 0).findViewById(R.id.attent_usr_hatch_layout).performClick();
        row(a, 0).findViewById(R.id.attent_usr_hatch_layout).performClick();
        waitFor(() -> texts(row(a, 2)).endsWith("| 2 | ") && texts(row(a, 0)).endsWith("| 1 | "));
        idleFor(500);
        assertTrue(texts(row(a, 0)).endsWith("| 1 | "));
        assertTrue(has("commentLikes", "cid", "3", "uid", "1"));
    }

    @Test
    public void deletesOnlyMyOwnCommentFromTheSwipeMenu() throws Exception {
        login("1");
        CommentActivity a = comments("Paint", "2", 3);
        ListView list = field(a, "mListView");
        server.failing.add("comment/deletepaintingcomment");
        // Swipes row 2 while deletion fails, then row 0, then row 2 again. Before row 0, the loop
        // waits for the failure toast with all 3 rows still present and then lets requests
        // succeed.
        for (int i : new int[]{2, 0, 2}) {
            if (i == 0) {
                waitFor(() -> "出错了，请联网后再试".equals(toast()) && rows(a) == 3);
                server.failing.clear();
            }
            ViewGroup r = (ViewGroup) list.getChildAt(i);
            // Swipes right to left across the row's vertical centre. A positive scrollX shows the
            // menu has been revealed.
            float y = r.getTop() + r.getHeight() / 2f;
            touch(list, MotionEvent.ACTION_DOWN, 260, y);
            touch(list, MotionEvent.ACTION_MOVE, 150, y);
            touch(list, MotionEvent.ACTION_MOVE, 30, y);
            touch(list, MotionEvent.ACTION_UP, 30, y);
            assertTrue(r.getScrollX() > 0);
            // The row's second child is the swipe menu, and its first child is the delete button.
            View delete = ((ViewGroup) r.getChildAt(1)).getChildAt(0);
            assertEquals("删除", ((TextView) delete).getText().toString());
            delete.performClick();
        }
        // Only comment 1 is removed. Comment 3 survives because deletion applies only to the
        // user's own comments.
        waitFor(() -> !has("comments", "cid", "1"));
        assertEquals(2, rows(a));
        assertTrue(has("comments", "cid", "3"));
        assertTrue(texts(row(a, 0)).startsWith("阿木 回复 小雨"));
    }

    @Test
    public void commentsToMePageAndTakeAReply() throws Exception {
        login("1");
        // Adds 19 comments, 10 through 28, which with the seeded ones fill a first page of 20 and
        // leave 1 for the next page.
        for (int c = 10; c < 29; c++) comment("" + c, "3", "3", "第" + c + "条");
        ReplyCommentActivity a = start(ReplyCommentActivity.class, new Intent());
        waitFor(() -> rows(a) == 20);
        pull(a.findViewById(R.id.content_comment_pul), -300);
        waitFor(() -> rows(a) == 21);
        // Newest first: row 0 is comment 28, and row 20, the oldest, is a reply to the user's own
        // comment.
        assertEquals("Lena | 评论你的画作 | 第28条 | 回复 | ", texts(row(a, 0)));
        assertEquals("阿木 | 评论你的画作 | 雾气画得真好 | 回复 | ", texts(row(a, 19)));
        assertEquals("阿木 | 回复你的评论 | 谢谢喜欢 | 回复 | ", texts(row(a, 20)));

        row(a, 20).findViewById(R.id.attent_usr_hatch_comment).performClick();
        idleFor(50);
        View bar = a.findViewById(R.id.comment_reply_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        EditText input = a.findViewById(R.id.comment_content);
        assertEquals("回复阿木", input.getHint().toString());
        // A failed reply must keep the bar open and the typed text in place, so it can be sent
        // again.
        server.failing.add("comment/replypainting");
        send(a, "不客气");
        waitFor(() -> "出错了，请联网后再试".equals(toast()));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("不客气", input.getText().toString());
        server.failing.clear();
        send(a, "不客气");
        waitFor(() -> has("comments", "content", "不客气", "pid", "2", "uid", "1", "fid", "3"));
        // A successful reply closes the bar and reloads the list's first page of 20 rows.
        assertEquals(View.GONE, bar.getVisibility());
        waitFor(() -> rows(a) == 20);
    }

    @Test
    public void commentsToMeThatFailToLoadComeWithAPullDown() throws Exception {
        login("1");
        // With the list request failing, the screen shows the error toast, and a pull down
        // refreshes and then stops. Once requests succeed, a second pull loads the 2 rows.
        server.failing.add("message/comment");
        ReplyCommentActivity a = start(ReplyCommentActivity.class, new Intent());
        waitFor(() -> "出错了，请联网后再试".equals(toast()));
        PullToRefreshBase<?> pull = a.findViewById(R.id.content_comment_pul);
        pull(pull, 300);
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        server.failing.clear();
        pull(pull, 300);
        waitFor(() -> rows(a) == 2 && !pull.isRefreshing());
    }
}

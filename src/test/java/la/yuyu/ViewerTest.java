/*
 * Robolectric tests drive the album screen, the painting viewer, the matched-paintings grid and
 * the comment barrage against a fake server whose tables the tests seed and then inspect.
 * ViewerBase adds helpers on top of AppTest: logging in, starting fully set-up activities, reading
 * private fields, seeding and matching rows, waiting on callback answers, and sending touches and
 * pull gestures. Most viewer tests open an album, click a grid cell, take the intent the album
 * started for a result, and start the viewer from it, so the viewer works on the album's static
 * painting list. Endpoints named in server.failing fail until the set is cleared.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import la.yuyu.barrageview.BarrageLayout;
import la.yuyu.barrageview.BarrageViewTask;
import la.yuyu.Widget.TextViewTask;
import la.yuyu.Widget.ViewPagerFragment;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.view.SharePopWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the viewer and comment tests. */
abstract class ViewerBase extends AppTest {

    /**
     * Runs after every test and raises the shared stop flag of BarrageViewTask, so barrage tasks a
     * test started are told to stop before the next test.
     */
    @After
    public void stopBarrage() {
        BarrageViewTask.setStopAll(true);
    }

    /**
     * Sets both the inherited login and the static MainApplication.uid, which is an int, so a
     * non-numeric uid throws NumberFormatException here.
     */
    void login(String uid) {
        loginAs(uid);
        MainApplication.uid = Integer.parseInt(uid);
    }

    <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views already exist when it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Reads a field by name from the object's own runtime class. getDeclaredField does not search
     * superclasses, so a field declared in a parent throws NoSuchFieldException. A wrong T only
     * fails where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * kv holds keys and values in turn, so add("t", "cid", "2", "pid", "5") adds the row
     * {"cid":"2","pid":"5"}. An odd count throws on the last key. Every value is stored as a
     * string.
     */
    void add(String table, String... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        server.table(table).add(o);
    }

    void comment(String cid, String pid, String uid, String content) {
        // Seeds a painting comment row with the given ids, empty x and y, and fid "0".
        add("comments", "cid", cid, "type", "painting", "pid", pid, "uid", uid, "content", content, "x", "", "y", "", "fid", "0");
    }

    /**
     * True when some row matches every given key and value pair. getString turns a stored number
     * into its string form before comparing, and a missing key gives null, which never matches.
     * With no pairs, any row counts, so the result is just whether the table has rows.
     */
    boolean has(String table, String... kv) {
        for (Object o : server.table(table)) {
            boolean m = true;
            for (int i = 0; i < kv.length; i += 2) m &= kv[i + 1].equals(((JSONObject) o).getString(kv[i]));
            if (m) return true;
        }
        return false;
    }

    /** The answer of one of the app's own calls. */
    JSONObject answer(Consumer<CallBack> call) throws Exception {
        // A one-element array lets the anonymous callback hand the result out, because captured
        // locals must stay effectively final.
        JSONObject[] r = {null};
        call.accept(new CallBack() {
            @Override
            public void update(JSONObject result) {
                r[0] = result;
            }
        });
        // Waits until the callback has stored a result. A callback that passes null never ends
        // this wait.
        waitFor(() -> r[0] != null);
        return r[0];
    }

    /**
     * v is a pull-to-refresh container whose child at index 1 is the content. For an upward pull
     * (dy < 0) the content first moves to its end, either the last list item or a scroll of 100000
     * px, and for a downward pull it moves to the top. The drag then starts at mid-height. With a
     * height of 470 and dy of -300, the gesture goes down at 235, moves through 175, 115, 55, -5
     * and -65, and lifts at -65.
     */
    void pull(View v, int dy) {
        View in = ((ViewGroup) v).getChildAt(1);
        if (in instanceof AbsListView) ((AbsListView) in).setSelection(dy < 0 ? ((AbsListView) in).getCount() - 1 : 0);
        else in.scrollTo(0, dy < 0 ? 100000 : 0);
        // Lets the selection or scroll take effect before the gesture starts, so the drag begins
        // from the content's end.
        idleFor(100);
        float y = v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, 10, y);
        for (int i = 1; i <= 5; i++) touch(v, MotionEvent.ACTION_MOVE, 10, y + dy * i / 5f);
        touch(v, MotionEvent.ACTION_UP, 10, y + dy);
    }

    /**
     * Builds an event whose down time and event time are both now, with meta state 0, and
     * dispatches it to an activity or a view. Any other target fails the View cast.
     */
    static void touch(Object target, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        if (target instanceof Activity) ((Activity) target).dispatchTouchEvent(e);
        else ((View) target).dispatchTouchEvent(e);
    }
}

/**
 * Each test seeds rows, drives the screens through clicks, touches and results passed by hand, and
 * then checks the screen text, toasts, started intents or server rows.
 */
public class ViewerTest extends ViewerBase {

    /**
     * The grid adapter appears only once the first page has loaded, so waiting on it makes the
     * album ready to use.
     */
    private DetailActivity album(String cid) throws Exception {
        DetailActivity a = start(DetailActivity.class, new Intent().putExtra("cid", cid).putExtra("title", "城市角落").putExtra("canFavorite", 1));
        waitFor(() -> ((GridView) a.findViewById(R.id.collection_grid)).getAdapter() != null);
        return a;
    }

    /** The viewer opened from an album on one of its paintings, with its bars shown. */
    private FindAcitivity viewer(String cid, int position) throws Exception {
        DetailActivity d = album(cid);
        ((GridView) d.findViewById(R.id.collection_grid)).performItemClick(null, position, position);
        // The album starts the viewer for a result, and Robolectric only records that intent, so
        // the test starts the viewer itself.
        FindAcitivity f = start(FindAcitivity.class, shadowOf(d).getNextStartedActivityForResult().intent);
        // Treats the viewer as ready once its bottom bar popup is showing.
        waitFor(() -> popup() != null && popup().isShowing());
        return f;
    }

    /**
     * Down and up at one point with no pause make a single tap. Two calls in a row count as a
     * double tap, which closes the viewer.
     */
    private static void tap(Activity a) {
        touch(a, MotionEvent.ACTION_DOWN, 160, 300);
        touch(a, MotionEvent.ACTION_UP, 160, 300);
    }

    private static String title(View slot) {
        return ((TextView) slot.findViewById(R.id.title)).getText().toString();
    }

    /** Each barrage item as it leaves the screen: its text and its margins. */
    private static List<View> barrage(FindAcitivity f, List<String> shown) {
        // Records each BarrageLayout added to the content view, once, in the order it was added.
        // setOnHierarchyChangeListener replaces any listener set earlier on that view.
        List<View> slots = new ArrayList<>();
        ((ViewGroup) f.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof BarrageLayout && !slots.contains(child)) slots.add(child);
            }

            // Records "text@x,y", where x and y give the centre of the item from its margins and
            // size. A left margin of 50 and a width of 112 give x = 50 + 56 = 106.
            public void onChildViewRemoved(View parent, View child) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                shown.add(title(child) + "@" + (m.leftMargin + child.getWidth() / 2) + "," + (m.topMargin + child.getHeight() / 2));
            }
        });
        return slots;
    }

    /**
     * The first page shows 12 cells and the next page adds 2. A failed page load still ends the
     * refresh, and a pull down reloads only the first page. The viewer opens on the clicked cell.
     * Swiping left from the last loaded painting fails with a toast and the dialog closed, then
     * succeeds and loads the rest into the shared list. Once the album gets the viewer's result,
     * its grid keeps 14 cells and another pull up adds none.
     */
    @Test
    public void albumPagesAndOpensTheViewerWhichSwipesAndLoadsTheAlbumsNextPage() throws Exception {
        login("1");
        for (String pid : "1 3 5 6 7 9 10 11 12 13".split(" ")) add("collectionPaintings", "cid", "2", "pid", pid);
        DetailActivity d = album("2");
        GridView grid = d.findViewById(R.id.collection_grid);
        // screen(d) is passed as the failure message, so a failed assertion shows what was on
        // screen.
        assertTrue(screen(d), screen(d).contains("城市角落 | 阿木 | 取消收藏"));
        assertEquals(12, grid.getCount());
        PullToRefreshBase<?> scroll = d.findViewById(R.id.collection_scroll);
        server.failing.add("main/paintingcollectiondetail");
        pull(scroll, -300);
        waitFor(() -> !scroll.isRefreshing());
        server.failing.clear();
        pull(scroll, -300);
        waitFor(() -> grid.getCount() == 14);
        pull(scroll, 300);
        waitFor(() -> grid.getCount() == 12);

        grid.performItemClick(null, 11, 11);
        Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals("DetailActivity", i.getStringExtra("comefrom"));
        FindAcitivity f = start(FindAcitivity.class, i);
        ViewPager pager = f.findViewById(R.id.find_gallery);
        assertEquals(11, pager.getCurrentItem());
        assertEquals(11, FindAcitivity.curPid);
        pager.setCurrentItem(10);
        assertEquals(10, FindAcitivity.curPid);
        pager.setCurrentItem(11);
        server.failing.add("main/paintingcollectiondetail");
        // A drag from x 250 to x 100 is a left swipe past the last loaded page, which asks for the
        // album's next page.
        touch(f, MotionEvent.ACTION_DOWN, 250, 300);
        touch(f, MotionEvent.ACTION_MOVE, 100, 300);
        touch(f, MotionEvent.ACTION_UP, 100, 300);
        waitFor(() -> "出错了，请联网后再试".equals(toast()));
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        server.failing.clear();
        touch(f, MotionEvent.ACTION_DOWN, 250, 300);
        touch(f, MotionEvent.ACTION_MOVE, 100, 300);
        touch(f, MotionEvent.ACTION_UP, 100, 300);
        waitFor(() -> pager.getAdapter().getCount() == 14);
        assertEquals(12, pager.getCurrentItem());
        assertEquals(12, FindAcitivity.curPid);
        assertEquals(14, DetailActivity.mPaintList.size());
        // Hands the viewer's result back to the album for the request the album made.
        shadowOf(d).receiveResult(i, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        pull(scroll, -300);
        waitFor(() -> !scroll.isRefreshing());
        assertEquals(14, grid.getCount());
    }

    /**
     * The first album is stopped while a second album opens, then restarted. After a painting is
     * added to album 2, a pull down shows 5 cells, so the refresh loads by the first album's own
     * cid.
     */
    @Test
    public void albumOpenedOverAnotherLeavesTheFirstItsOwnList() throws Exception {
        login("1");
        org.robolectric.android.controller.ActivityController<DetailActivity> first =
                Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("cid", "2")).setup();
        GridView grid = first.get().findViewById(R.id.collection_grid);
        waitFor(() -> grid.getAdapter() != null);
        first.pause().stop();
        album("3");
        add("collectionPaintings", "cid", "2", "pid", "1");
        first.restart().resume();
        pull(first.get().findViewById(R.id.collection_scroll), 300);
        waitFor(() -> grid.getCount() == 5);
    }

    /**
     * The first tap only asks for confirmation, and OK removes the favourite row. The second tap
     * adds the row again without asking. Share, creator and back are then checked in turn.
     */
    @Test
    public void albumFavouriteWithConfirmShareAndCreator() throws Exception {
        login("1");
        DetailActivity d = album("2");
        TextView collect = d.findViewById(R.id.collect_btn);
        collect.performClick();
        assertTrue(texts(popup().getContentView()).startsWith("确定取消收藏这个画单吗？"));
        popup().getContentView().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> collect.getText().toString().equals("收藏画单"));
        assertEquals("已取消收藏", toast());
        assertFalse(has("collectionLoves", "cid", "2", "uid", "1"));
        collect.performClick();
        waitFor(() -> collect.getText().toString().equals("取消收藏"));
        assertTrue(has("collectionLoves", "cid", "2", "uid", "1"));

        d.findViewById(R.id.collection_item_send).performClick();
        assertTrue(popup() instanceof SharePopWindow && popup().isShowing());
        d.findViewById(R.id.collection_item_usr_img).performClick();
        assertStarted(next(d), OtherUsrActivity.class, "uid", "2");
        d.findViewById(R.id.collection_item_back).performClick();
        assertTrue(d.isFinishing());
    }

    /**
     * The first page fails to load, so share, creator and favourite taps open no popup and start
     * no activity.
     */
    @Test
    public void albumWithoutALoadedPageIgnoresShareCreatorAndFavouriteTaps() throws Exception {
        login("1");
        server.failing.add("main/paintingcollectiondetail");
        DetailActivity d = start(DetailActivity.class, new Intent().putExtra("cid", "2").putExtra("canFavorite", 1));
        d.findViewById(R.id.collection_item_send).performClick();
        d.findViewById(R.id.collection_item_usr_img).performClick();
        d.findViewById(R.id.collect_btn).performClick();
        assertTrue(popup() == null && next(d) == null);
    }

    /**
     * The viewer is opened from another user's painting grid. A left swipe on its last painting
     * loads the user's next page, even though no lift event is sent.
     */
    @Test
    public void viewerFromMinePagesTheUsersPaintings() throws Exception {
        login("1");
        for (int p = 23; p <= 25; p++) add("paintings", "pid", "" + p, "uid", "2", "title", "新作" + p, "image", "img/p" + p + ".png");
        OtherUsrActivity o = start(OtherUsrActivity.class, new Intent().putExtra("uid", "2"));
        GridView grid = o.findViewById(R.id.mine_album_mygrid);
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 12);
        grid.performItemClick(null, 11, 11);
        FindAcitivity f = start(FindAcitivity.class, next(o));
        ViewPager pager = f.findViewById(R.id.find_gallery);
        touch(f, MotionEvent.ACTION_DOWN, 250, 300);
        touch(f, MotionEvent.ACTION_MOVE, 100, 300);
        waitFor(() -> pager.getAdapter().getCount() == 14);
        assertEquals(4, FindAcitivity.curPid);
    }

    /**
     * Each single tap is followed by 400 ms of idle time, so the two taps toggle the bars instead
     * of counting as a double tap. The second showing uses a new bottom popup.
     */
    @Test
    public void tapTogglesTheBarsDoubleTapClosesLongPressSaves() throws Exception {
        login("1");
        FindAcitivity f = viewer("2", 0);
        PopupWindow bottom = popup();
        assertEquals("阿木 | 2 | 2 | 3 | ", texts(bottom.getContentView()));
        PopupWindow top = field(f, "mTopPopupWindow");
        assertEquals("街角咖啡 | 分享 | ", texts(top.getContentView()));
        tap(f);
        idleFor(400);
        assertFalse(bottom.isShowing() || top.isShowing());
        tap(f);
        idleFor(400);
        assertTrue(popup().isShowing() && popup() != bottom);

        // The old file is deleted first, so a non-zero length shows that the long press wrote the
        // file again.
        File saved = new File(CommonUtil.downLoadImage, "p2.png.jpg");
        saved.delete();
        touch(f, MotionEvent.ACTION_DOWN, 160, 300);
        // Holding the press for 700 ms before lifting makes it a long press, which saves the
        // image.
        idleFor(700);
        touch(f, MotionEvent.ACTION_UP, 160, 300);
        waitFor(() -> "下载完成".equals(toast()));
        assertTrue(saved.length() > 0);
        assertFalse(popup().isShowing());

        tap(f);
        tap(f);
        idleFor(400);
        assertTrue(f.isFinishing());
    }

    /**
     * A drag up from y 400 to y 250 opens the matched paintings for the current one. They page 15
     * and then 2 more, and a further pull up adds none while the container stays visible. The last
     * cell reopens the viewer at position 16 with that painting's json.
     */
    @Test
    public void swipeUpOpensTheMatchedPaintingsPagedByTheirCursor() throws Exception {
        login("1");
        for (int p = 23; p <= 27; p++) add("paintings", "pid", "" + p, "uid", "2", "title", "新作" + p, "image", "img/p" + p + ".png");
        FindAcitivity f = viewer("2", 0);
        touch(f, MotionEvent.ACTION_DOWN, 160, 400);
        touch(f, MotionEvent.ACTION_MOVE, 160, 250);
        touch(f, MotionEvent.ACTION_UP, 160, 250);
        Intent i = next(f);
        assertStarted(i, InterfixPaintActivity.class, null, null);
        InterfixPaintActivity m = start(InterfixPaintActivity.class, i);
        View pull = m.findViewById(R.id.paint_interfix_gv);
        // The GridView is the pull container's child at index 1, the same child that pull()
        // scrolls.
        GridView grid = (GridView) ((ViewGroup) pull).getChildAt(1);
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 15);
        pull(pull, -300);
        waitFor(() -> grid.getCount() == 17);
        pull(pull, -300);
        idleFor(500);
        assertEquals(17, grid.getCount());
        assertEquals(View.VISIBLE, pull.getVisibility());
        grid.performItemClick(null, 16, 16);
        Intent v = next(m);
        assertStarted(v, FindAcitivity.class, "position", 16);
        assertTrue(v.getStringExtra("json").contains("\"pid\":4,"));
    }

    /**
     * The first load fails and leaves the grid empty, and a pull up ends its refresh. After the
     * failure is cleared, a pull down loads the 3 matches.
     */
    @Test
    public void matchedPaintingsLoadAgainByAPullAfterFailedLoads() throws Exception {
        login("1");
        server.failing.add("main/paintingmatch");
        InterfixPaintActivity m = start(InterfixPaintActivity.class, new Intent().putExtra("json", "{\"pid\":5}"));
        PullToRefreshBase<?> pull = m.findViewById(R.id.paint_interfix_gv);
        GridView grid = (GridView) pull.getRefreshableView();
        waitFor(() -> grid.getAdapter() != null);
        pull(pull, -300);
        waitFor(() -> !pull.isRefreshing());
        server.failing.clear();
        pull(pull, 300);
        waitFor(() -> grid.getCount() == 3);
    }

    @Test
    public void barrageFliesEveryCommentAtItsStoredPlace() throws Exception {
        login("1");
        for (int c = 6; c <= 8; c++) comment("" + c, "2", "3", "第" + c + "条");
        comment("9", "2", "3", String.join("", java.util.Collections.nCopies(100, "长评论")));
        FindAcitivity f = viewer("2", 0);
        List<String> shown = new ArrayList<>();
        barrage(f, shown);
        waitFor(() -> shown.size() == 7);
        String all = String.join(" ", shown);
        for (String t : new String[]{"颜色好舒服", "Lovely light!", "谢谢喜欢", "第6条", "第7条", "第8条", "长评论长评论"}) assertTrue(all, all.contains(t + "@"));
        // x 0.3 and y 0.4 of the area between 25 dp sides, 89 dp top and 79 dp bottom (320 x 470 px at mdpi)
        assertTrue(all, all.contains("颜色好舒服@106,209"));
    }

    /**
     * Both tasks are made and told to stop before they run. Each must still take its slot off the
     * content view.
     */
    @Test
    public void barrageItemsStoppedBeforeTheyRunAreStillRemoved() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<BarrageLayout> slots = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            slots.add(new BarrageLayout(a));
            // -2 is WRAP_CONTENT for both width and height.
            a.addContentView(slots.get(i), new ViewGroup.LayoutParams(-2, -2));
        }
        BarrageViewTask b = new BarrageViewTask(a, slots, 2, 0);
        TextViewTask t = new TextViewTask(a, slots.get(1), 2, false);
        BarrageViewTask.setStopAll(true);
        TextViewTask.setStopAll(true);
        b.execute();
        t.execute();
        waitFor(() -> slots.get(0).getParent() == null && slots.get(1).getParent() == null);
    }

    /**
     * recreate() destroys and rebuilds the activity, and the fragment manager restores the page by
     * its tag. The restored page's url field must equal the url set before.
     */
    @Test
    public void pagerPageIsRecreatedWithItsUrl() throws Exception {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        ViewPagerFragment page = new ViewPagerFragment(null, 0);
        page.setUrl(server.url + "img/p1.png");
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "page").commitNow();
        c.recreate();
        assertEquals(server.url + "img/p1.png", field(c.get().getSupportFragmentManager().findFragmentByTag("page"), "url"));
    }

    /**
     * The heart toggles a like row for comment 1 and its selected state. Tapping the title opens
     * the comment list for painting 2 with tag "Paint".
     */
    @Test
    public void barrageLikesUnlikesAndOpensTheCommentList() throws Exception {
        login("1");
        FindAcitivity f = viewer("2", 0);
        List<String> shown = new ArrayList<>();
        List<View> slots = barrage(f, shown);
        waitFor(() -> shown.size() == 3);
        View slot = null;
        for (View s : slots) if (title(s).equals("颜色好舒服")) slot = s;
        View heart = slot.findViewById(R.id.button);
        heart.performClick();
        waitFor(() -> heart.isSelected());
        assertEquals("点赞成功", toast());
        assertTrue(has("commentLikes", "cid", "1", "uid", "1"));
        heart.performClick();
        waitFor(() -> !heart.isSelected());
        assertFalse(has("commentLikes", "cid", "1", "uid", "1"));
        slot.findViewById(R.id.title).performClick();
        Intent i = next(f);
        assertStarted(i, CommentActivity.class, "tag", "Paint");
        assertEquals("2", i.getStringExtra("hpid"));
    }

    /**
     * The hatch comes from the app's own fetch call, and its painting json opens the viewer with
     * hid 1. The bar's comment count and both ways into the comments use the hatch id with tag
     * "Hatch". After a hatch comment is added and RESULT_OK comes back, the count goes up to 2.
     */
    @Test
    public void hatchPaintingShowsItsOwnComments() throws Exception {
        login("1");
        JSONObject hatch = answer(cb -> ProtocolUtil.fetch_single_hatch("1", "1", cb)).getJSONObject("result");
        Intent i = new Intent().putExtra("hid", 1).putExtra("json", hatch.getString("hatchPaintings")).putExtra("end", true).putExtra("position", 0);
        FindAcitivity f = start(FindAcitivity.class, i);
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("1 | ", texts(popup().getContentView()));
        List<String> shown = new ArrayList<>();
        List<View> slots = barrage(f, shown);
        waitFor(() -> shown.size() == 1);
        assertTrue(shown.get(0).startsWith("期待下一幅@"));
        slots.get(0).findViewById(R.id.title).performClick();
        Intent c = next(f);
        assertStarted(c, CommentActivity.class, "tag", "Hatch");
        assertEquals("1", c.getStringExtra("hpid"));
        popup().getContentView().findViewById(R.id.menu_item_comment).performClick();
        c = shadowOf(f).getNextStartedActivityForResult().intent;
        assertStarted(c, CommentActivity.class, "tag", "Hatch");
        assertEquals("1", c.getStringExtra("hpid"));
        add("comments", "cid", "9", "type", "hatch", "hpid", "1", "uid", "1", "content", "好", "fid", "0");
        shadowOf(f).receiveResult(c, Activity.RESULT_OK, null);
        waitFor(() -> texts(popup().getContentView()).equals("2 | "));
    }

    /**
     * The second painting, pid 4, is shown. A first recommend raises the count and selects the
     * icon, and a second one only toasts. The comment list is started for a result with request
     * code 2, and the count refreshes when RESULT_OK comes back.
     */
    @Test
    public void bottomBarRecommendsOpensOwnerAndCommentsTopBarSharesAndGoesBack() throws Exception {
        login("1");
        FindAcitivity f = viewer("2", 1);
        View bar = popup().getContentView();
        assertEquals("阿木 | 1 | 1 | 0 | ", texts(bar));
        bar.findViewById(R.id.menu_item_download).performClick();
        waitFor(() -> texts(bar).equals("阿木 | 2 | 1 | 0 | "));
        assertEquals("画作推荐成功！！", toast());
        assertTrue(has("recommends", "pid", "4", "uid", "1") && bar.findViewById(R.id.recommed_image).isSelected());
        bar.findViewById(R.id.menu_item_download).performClick();
        assertEquals("该画作已经被推荐！", toast());

        bar.findViewById(R.id.menu_item_img).performClick();
        assertStarted(next(f), OtherUsrActivity.class, "uid", "2");
        bar.findViewById(R.id.menu_item_comment).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult c = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(2, c.requestCode);
        assertStarted(c.intent, CommentActivity.class, "tag", "Painting");
        assertEquals("4", c.intent.getStringExtra("hpid"));
        comment("9", "4", "1", "好");
        shadowOf(f).receiveResult(c.intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(bar).equals("阿木 | 2 | 1 | 1 | "));

        PopupWindow top = field(f, "mTopPopupWindow");
        top.getContentView().findViewById(R.id.menu_item_share).performClick();
        assertTrue(popup() instanceof SharePopWindow && popup().isShowing());
        top.getContentView().findViewById(R.id.menu_item_back).performClick();
        assertTrue(f.isFinishing());
    }

    /**
     * A comment result for the painting at position 3 arrives, and the pager moves to position 4
     * before the refreshed count returns. Once that count lands in the shared list, the bar must
     * still show position 4's owner.
     */
    @Test
    public void aLateAnswerForThePreviousPaintingLeavesTheBarOnTheShownOne() throws Exception {
        login("1");
        add("collectionPaintings", "cid", "2", "pid", "5");
        FindAcitivity f = viewer("2", 3);
        View bar = popup().getContentView();
        bar.findViewById(R.id.menu_item_comment).performClick();
        Intent c = shadowOf(f).getNextStartedActivityForResult().intent;
        comment("9", "14", "1", "好");
        shadowOf(f).receiveResult(c, Activity.RESULT_OK, null);
        ((ViewPager) f.findViewById(R.id.find_gallery)).setCurrentItem(4);
        waitFor(() -> DetailActivity.mPaintList.get(3).getCommentNum() == 1);
        assertTrue(texts(bar), texts(bar).startsWith("Lena | "));
    }

    /**
     * An expired auth on recommend finishes the viewer, starts the login screen and clears the
     * auth to "".
     */
    @Test
    public void recommendWhenLoggedOutLogsOut() throws Exception {
        login("1");
        FindAcitivity f = viewer("2", 1);
        MainApplication.auth = "expired";
        popup().getContentView().findViewById(R.id.menu_item_download).performClick();
        waitFor(f::isFinishing);
        assertStarted(next(f), LoginActivity_.class, null, null);
        assertEquals("", MainApplication.auth);
    }

    /**
     * Picking the first album stores pid 4 in album 1. On the next painting, the bars are shown
     * again with two separate taps. A new album created there gets cid 5 and holds pid 8.
     */
    @Test
    public void bottomBarFavouritesIntoAPickedOrANewAlbum() throws Exception {
        login("1");
        FindAcitivity f = viewer("2", 1);
        popup().getContentView().findViewById(R.id.menu_item_love).performClick();
        View store = popup().getContentView();
        android.support.v7.widget.RecyclerView albums = store.findViewById(R.id.store_album);
        waitFor(() -> albums.getAdapter() != null);
        // The popup's list is measured and laid out by hand at 320 by 235 px so that its rows
        // exist as children to read and click.
        albums.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(235, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 320, 235);
        assertEquals("我喜欢的风景 | 3p | ", texts(albums.getChildAt(0)));
        albums.getChildAt(0).performClick();
        waitFor(() -> DetailActivity.mPaintList.get(1).getFavorite().getIsFavorite() == 1);
        assertTrue(toast().startsWith("收藏成功") && has("collectionPaintings", "cid", "1", "pid", "4"));

        ((ViewPager) f.findViewById(R.id.find_gallery)).setCurrentItem(2);
        tap(f);
        idleFor(400);
        tap(f);
        idleFor(400);
        popup().getContentView().findViewById(R.id.menu_item_love).performClick();
        popup().getContentView().findViewById(R.id.create_new_collection).performClick();
        idleFor(100);
        View create = popup().getContentView();
        ((EditText) create.findViewById(R.id.new_name_et)).setText("新画单");
        create.findViewById(R.id.title_right_imagebutton).performClick();
        waitFor(() -> has("collectionPaintings", "cid", "5", "pid", "8"));
        assertTrue(has("collections", "cid", "5", "uid", "1", "name", "新画单"));
    }
}

/*
 * Robolectric tests of search results, album filing, hatch lists and the follows and fans tabs,
 * run against AppTest's server. Helpers keep the tests short: has() checks a server table for a
 * row, next() takes the next started intent and checks its target, start() builds an activity from
 * it, tap() and row() reach list rows, and pull() fakes a drag. Most tests follow one flow: open a
 * screen, wait for its adapter, act on a row, then check both the server's tables and the redrawn
 * views. server.failing and server.fixed force error replies for the failure paths.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import la.yuyu.model.Hatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    /**
     * Compares through getString, so a value stored as the number 3 still matches "3"; a row
     * missing either key never matches, and an empty table gives false.
     */
    private boolean has(String table, String k1, String v1, String k2, String v2) {
        for (Object o : server.table(table)) {
            JSONObject r = (JSONObject) o;
            if (v1.equals(r.getString(k1)) && v2.equals(r.getString(k2))) return true;
        }
        return false;
    }

    private JSONObject album(String name) {
        return server.find("collections", "name", name);
    }

    /**
     * Takes the next started intent off the queue and fails the test if it targets another class;
     * the intent is returned so it can start that class.
     */
    private Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private void tap(RecyclerView rv, int i) throws Exception {
        // Recycler rows exist only after layout, so the helper waits for the holder before
        // clicking it.
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    private View row(ListView l, int i) {
        // Asks the adapter for a fresh view at data index i, shifted past the header views, so the
        // row reflects current data whether or not it is on screen; with one header, i = 0 reads
        // adapter position 1.
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    /** Pulls the widget down (dy > 0) or up by dy with slow touch moves. */
    private void pull(View w, int dy) {
        // The touch starts at y 500 and reaches 500 + dy in five 20 ms steps. With dy = 300 it
        // passes 560, 620, 680, 740 and 800 and is released at 800; with dy = -300 it ends at 200.
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int i = 1; i <= 5; i++) w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, 500 + dy * i / 5, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    private static int bg(View v) {
        // Returns the resource id the background was loaded from, which tells the follow states
        // apart by their drawable.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The viewer opened on the first painting that a search for 海边 finds, as user 1. */
    private FindAcitivity viewerFromSearch() throws Exception {
        loginAs("1");
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("content", "海边"));
        GridView paints = s.findViewById(R.id.paint_recycle);
        waitFor(() -> paints.getAdapter() != null);
        // Clicks result 0 without needing its view to be laid out.
        paints.performItemClick(null, 0, 0);
        FindAcitivity find = start(FindAcitivity.class, next(s, FindAcitivity.class));
        idleFor(200);
        return find;
    }

    /**
     * Filing the viewed painting (pid 3) into album 1 closes the popup. A new album "海", created
     * from the menu with the permission switch toggled, then gets permit "2" and holds the
     * painting too.
     */
    @Test
    public void popupsAddToAlbumAndCreateOne() throws Exception {
        FindAcitivity find = viewerFromSearch();
        find.showStoreMenu();
        PopupWindow store = popup();
        RecyclerView albums = store.getContentView().findViewById(R.id.store_album);
        waitFor(() -> albums.getAdapter() != null);
        assertTrue(texts(albums).contains("我喜欢的风景 | 3p"));
        tap(albums, 0);
        waitFor(() -> has("collectionPaintings", "cid", "1", "pid", "3"));
        waitFor(() -> !store.isShowing());

        find.showStoreMenu();
        find.showStoreMenu();
        popup().getContentView().findViewById(R.id.create_new_collection).performClick();
        idleFor(100);
        View menu = popup().getContentView();
        ((EditText) menu.findViewById(R.id.new_name_et)).setText("海");
        menu.findViewById(R.id.switch_pro).performClick();
        // Saving both creates the album and files the painting in it, which the wait checks
        // through the new album's cid.
        menu.findViewById(R.id.title_right_imagebutton).performClick();
        waitFor(() -> album("海") != null && has("collectionPaintings", "cid", album("海").getString("cid"), "pid", "3"));
        assertEquals("2", album("海").getString("permit"));
    }

    /**
     * A token the server no longer knows sends the viewer to LoginActivity_ when filing. A create
     * answered with code 2 shows the creation-failed toast. With createcollection answered
     * normally again and collectingpainting forced to code 14, the viewer opens the login screen
     * too.
     */
    @Test
    public void popupsSendAnExpiredLoginToLogInAndTellAFailedCreate() throws Exception {
        FindAcitivity find = viewerFromSearch();
        find.showStoreMenu();
        View store = popup().getContentView();
        RecyclerView albums = store.findViewById(R.id.store_album);
        waitFor(() -> albums.getAdapter() != null);
        server.tokens.clear();
        tap(albums, 0);
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        next(find, LoginActivity_.class);

        // Logs in again so that the next steps reach the server with a valid token.
        loginAs("1");
        store.findViewById(R.id.create_new_collection).performClick();
        idleFor(100);
        View menu = popup().getContentView();
        ((EditText) menu.findViewById(R.id.new_name_et)).setText("海");
        // server.fixed replaces the reply to that call until the entry is removed.
        server.fixed.put("favorite/createcollection", StandInServer.reply(2, "画单已存在", null));
        menu.findViewById(R.id.title_right_imagebutton).performClick();
        waitFor(() -> "相册创建失败,请稍后再试".equals(toast()));
        server.fixed.remove("favorite/createcollection");
        server.fixed.put("favorite/collectingpainting", StandInServer.reply(14, "请重新登录", null));
        menu.findViewById(R.id.title_right_imagebutton).performClick();
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        next(find, LoginActivity_.class);
    }

    /**
     * In the full-screen picker, position 0 is the create entry (the next test shows it alone when
     * there are no albums), so position 1 is album 1. Choosing it files pid 3, finishes the picker
     * and sets result code 1.
     */
    @Test
    public void fullScreenAddToAlbum() throws Exception {
        loginAs("1");
        String json = "{\"pid\":3,\"imageUrl\":\"" + server.url + "img/p3.png\",\"imageViewType\":2}";
        CollectPaintActivity a = start(CollectPaintActivity.class, new Intent().putExtra("json", json));
        RecyclerView albums = a.findViewById(R.id.store_album);
        // Two items: the create entry and user 1's one album.
        waitFor(() -> albums.getAdapter().getItemCount() == 2);
        tap(albums, 1);
        waitFor(a::isFinishing);
        assertTrue(has("collectionPaintings", "cid", "1", "pid", "3"));
        assertEquals(1, shadowOf(a).getResultCode());
    }

    /**
     * With user 1's only album removed, the picker shows just the create entry, which opens
     * CreateStoreAlbum for a result. An empty name is refused. The private album "猫们" is created
     * with permit "2", and pid 4 is filed in it and the picker finished only once that result
     * reaches the picker.
     */
    @Test
    public void fullScreenCreateAlbumWithNoneYetFilesThePainting() throws Exception {
        loginAs("1");
        server.table("collections").remove(album("我喜欢的风景"));
        CollectPaintActivity a = start(CollectPaintActivity.class, new Intent().putExtra("json", "{\"pid\":4}"));
        RecyclerView albums = a.findViewById(R.id.store_album);
        tap(albums, 0);
        Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
        CreateStoreAlbum c = start(CreateStoreAlbum.class, create);
        c.findViewById(R.id.CreateAlbum_saveBtn).performClick();
        assertEquals("相册名称不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.album_name)).setText("猫们");
        c.findViewById(R.id.private_album_button).performClick();
        c.findViewById(R.id.CreateAlbum_saveBtn).performClick();
        waitFor(c::isFinishing);
        assertEquals("2", album("猫们").getString("permit"));
        // Creating the album does not refresh the picker's list, which still shows only the create
        // entry.
        assertEquals("新建 | ", texts(albums));
        Intent back = shadowOf(c).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, back);
        waitFor(a::isFinishing);
        assertTrue(has("collectionPaintings", "cid", album("猫们").getString("cid"), "pid", "4"));
    }

    /**
     * A hatch by user 1 with one painting is added so that 雨 matches a user, a hatch and a
     * painting. A user row opens OtherUsrActivity with the uid. A hatch opens
     * AttentPaintDetailActivity with the result list as JSON plus an index. A painting opens
     * FindAcitivity marked as coming from SearchActivity. The section links open the related
     * screens with the same search text.
     */
    @Test
    public void searchShowsUsersHatchesPaintingsAndOpensThem() throws Exception {
        server.table("hatches").add(JSON.parseObject("{hid:'4',uid:'1',title:'雨中速写'}"));
        server.table("hatchPaintings").add(JSON.parseObject("{hpid:'10',hid:'4',uid:'1',title:'1',image:'img/h10.png',imageViewType:0}"));
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("content", "雨"));
        RecyclerView users = s.findViewById(R.id.usr_recycle), hatches = s.findViewById(R.id.hatch_recycle);
        waitFor(() -> hatches.getAdapter() != null && users.getAdapter() != null);
        idleFor(100);
        // The message argument prints the whole screen if the check fails.
        assertTrue(screen(s), screen(s).contains("雨 | ") && texts(users).equals("小雨 | ") && texts(hatches).equals("1P | "));
        GridView paints = s.findViewById(R.id.paint_recycle);
        assertEquals(1, paints.getAdapter().getCount());

        tap(users, 0);
        assertEquals("1", next(s, OtherUsrActivity.class).getStringExtra("uid"));
        tap(hatches, 0);
        Intent hatch = next(s, AttentPaintDetailActivity.class);
        // The detail receives the whole hatch list and an index, and the entry at that index is
        // hatch 4.
        assertEquals(4, JSON.parseArray(hatch.getStringExtra("data")).getJSONObject(hatch.getIntExtra("position", -1)).getIntValue("hid"));
        paints.performItemClick(null, 0, 0);
        assertEquals("SearchActivity", next(s, FindAcitivity.class).getStringExtra("comefrom"));

        s.findViewById(R.id.search_act_paint_next).performClick();
        RelatePaintActivity more = start(RelatePaintActivity.class, next(s, RelatePaintActivity.class));
        assertTrue(screen(more).contains("“雨”相关画作"));
        GridView grid = more.findViewById(R.id.relate_paint_grid);
        grid.performItemClick(null, 0, 0);
        assertEquals(6, JSON.parseArray(next(more, FindAcitivity.class).getStringExtra("json")).getJSONObject(0).getIntValue("pid"));
        s.findViewById(R.id.search_act_usr_next).performClick();
        assertEquals("雨", next(s, RelateUsrActivity.class).getStringExtra("content"));
        s.findViewById(R.id.search_act_hatch).performClick();
        assertEquals("雨", next(s, RelateHatchActivity.class).getStringExtra("content"));
    }

    /**
     * A search with no match shows the nosearch_data picture and hides the user and painting
     * sections.
     */
    @Test
    public void searchWithNoResultShowsTheEmptyPicture() throws Exception {
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("content", "不存在"));
        waitFor(() -> s.findViewById(R.id.nosearch_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, s.findViewById(R.id.search_act_usr).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.search_act_paint).getVisibility());
    }

    /**
     * An empty search text lists all three users. MainApplication.uid is set to 1 during the test
     * and reset at its end. The first row hides its follow button. On Lena's row the button
     * toggles the follows entry from 1 to 3 and switches its background between cancel_attent and
     * add_attent, read from a freshly built row each time.
     */
    @Test
    public void searchUsersFollowAndUnfollowFromARow() throws Exception {
        loginAs("1");
        MainApplication.uid = 1;
        RelateUsrActivity a = start(RelateUsrActivity.class, new Intent().putExtra("content", ""));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.relate_act_pull)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // The adapter count includes headers and footers, so exactly 3 data rows must remain once
        // both are taken off.
        assertEquals(3 + list.getFooterViewsCount(), list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.relate_usr_attent).getVisibility());
        View lena = row(list, 2);
        assertTrue(texts(lena).startsWith("Lena | 2"));
        lena.findViewById(R.id.relate_usr_attent).performClick();
        waitFor(() -> has("follows", "uid", "1", "fuid", "3") && bg(row(list, 2).findViewById(R.id.relate_usr_attent)) == R.drawable.cancel_attent);
        row(list, 2).findViewById(R.id.relate_usr_attent).performClick();
        waitFor(() -> !has("follows", "uid", "1", "fuid", "3") && bg(row(list, 2).findViewById(R.id.relate_usr_attent)) == R.drawable.add_attent);
        row(list, 2).performClick();
        assertEquals("3", next(a, OtherUsrActivity.class).getStringExtra("uid"));
        MainApplication.uid = 0;
    }

    /** A pull-down whose call fails, with a scroll before the answer: the refresh ends, says so and the list is empty. */
    private void pullDownThatFails(PullToRefreshListView pull, String call) throws Exception {
        waitFor(() -> pull.getRefreshableView().getAdapter() != null);
        server.failing.add(call);
        // Scrolling while the failed request is still out checks that a scroll during the refresh
        // does not keep it from ending.
        pull(pull, 300);
        pull.getRefreshableView().scrollListBy(400);
        waitFor(() -> !pull.isRefreshing());
        assertEquals("出错了，请联网后再试", toast());
        // The failed reload leaves the list with no rows at all.
        assertEquals("(0 rows) ", texts(pull.getRefreshableView()));
    }

    @Test
    public void searchUsersPullDownThatFailsEmptiesTheListAndEndsTheRefresh() throws Exception {
        // Adds 13 users named 画友10 to 画友22 so that the search has a list to reload.
        for (int i = 10; i < 23; i++) server.table("users").add(JSON.parseObject("{uid:'" + i + "',nick:'画友" + i + "'}"));
        RelateUsrActivity a = start(RelateUsrActivity.class, new Intent().putExtra("content", "画友"));
        PullToRefreshListView pull = a.findViewById(R.id.relate_act_pull);
        pullDownThatFails(pull, "search/searchuserlist");
    }

    /**
     * Recommend and love on the third hatch row add hatchRecommends and hatchLoves rows for hid 3
     * and user 1, with a toast for the recommend, and the row's counters become 1 and 1. The multi
     * button swaps to a grid whose cells show the picture count and open the detail at their
     * index.
     */
    @Test
    public void searchHatchesListRecommendLoveThenGrid() throws Exception {
        loginAs("1");
        RelateHatchActivity a = start(RelateHatchActivity.class, new Intent().putExtra("content", ""));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.relate_hatch_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        assertTrue(screen(a).contains("“”相关孵化"));
        View third = row(list, 2);
        assertTrue(texts(third), texts(third).contains("阿木 | 水彩练习"));
        third.findViewById(R.id.attention_item_praise).performClick();
        waitFor(() -> has("hatchRecommends", "hid", "3", "uid", "1") && "推荐成功！".equals(ShadowToast.getTextOfLatestToast()));
        row(list, 2).findViewById(R.id.attention_item_love).performClick();
        waitFor(() -> has("hatchLoves", "hid", "3", "uid", "1"));
        waitFor(() -> texts(row(list, 2)).contains("1 | 1"));

        a.findViewById(R.id.relate_hatch_multi).performClick();
        GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.relate_hatch_grid)).getRefreshableView();
        assertEquals(View.VISIBLE, a.findViewById(R.id.relate_hatch_grid).getVisibility());
        assertEquals("3P | ", texts(grid.getAdapter().getView(0, null, grid)));
        grid.performItemClick(null, 1, 1);
        assertEquals(1, next(a, AttentPaintDetailActivity.class).getIntExtra("position", -1));
        // Switches back to the list; the test requires only that this does not throw.
        a.findViewById(R.id.relate_hatch_single).performClick();
    }

    /**
     * Switching between grid and list on a search that found nothing, before any page has loaded,
     * must not throw. After that, 13 hatches titled 速写30 to 速写42, each with one painting, feed a
     * pull-down that fails.
     */
    @Test
    public void searchHatchesGridBeforeAnyPageAndAFailedPullDown() throws Exception {
        RelateHatchActivity none = start(RelateHatchActivity.class, new Intent().putExtra("content", "不存在"));
        none.findViewById(R.id.relate_hatch_multi).performClick();
        none.findViewById(R.id.relate_hatch_single).performClick();

        for (int i = 30; i < 43; i++) {
            server.table("hatches").add(JSON.parseObject("{hid:'" + i + "',uid:'1',title:'速写" + i + "'}"));
            server.table("hatchPaintings").add(JSON.parseObject("{hpid:'" + i + "',hid:'" + i + "',uid:'1',title:'1',image:'img/h10.png'}"));
        }
        RelateHatchActivity a = start(RelateHatchActivity.class, new Intent().putExtra("content", "速写"));
        PullToRefreshListView pull = a.findViewById(R.id.relate_hatch_list);
        pullDownThatFails(pull, "search/searchatchlist");
    }

    /**
     * A hatch from the search opens its detail, which shows the owner and title, three paintings
     * in the grid and a loaded background image. The owner image opens user 1, and a grid item
     * opens the painting viewer for a result with hid 2 and the index.
     */
    @Test
    public void oneHatchShowsOwnerTitleBlurAndGrid() throws Exception {
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("content", "猫"));
        RecyclerView hatches = s.findViewById(R.id.hatch_recycle);
        tap(hatches, 0);
        AttentPaintDetailActivity h = start(AttentPaintDetailActivity.class, next(s, AttentPaintDetailActivity.class));
        assertTrue(screen(h), screen(h).contains("小雨 | 每日一猫"));
        GridView grid = h.findViewById(R.id.hatch_detail_grid);
        assertEquals(3, grid.getAdapter().getCount());
        ImageView bg = h.findViewById(R.id.detail_bg);
        waitFor(() -> bg.getDrawable() != null);
        h.findViewById(R.id.detail_usr_img).performClick();
        assertEquals("1", next(h, OtherUsrActivity.class).getStringExtra("uid"));
        grid.performItemClick(null, 2, 2);
        Intent open = shadowOf(h).getNextStartedActivityForResult().intent;
        assertEquals(2, open.getIntExtra("hid", 0));
        assertEquals(2, open.getIntExtra("position", 0));
    }

    /**
     * A hatch without owner must not keep the owner of a recycled row, so row 1 is bound into the
     * view built for row 0. In the detail, the ownerless hatch shows "no name".
     */
    @Test
    public void hatchWithoutOwnerShowsNoOwner() throws Exception {
        String data = "[{hid:3,title:'水彩练习',owner:{uid:2,nick:'阿木'},showHatchPainting:{hpid:7},recommend:{},favorite:{}},"
                + "{hid:4,title:'雨中速写',showHatchPainting:{hpid:10},hatchPaintings:[{hpid:10,imageUrl:'" + server.url + "img/h10.png'}],recommend:{},favorite:{}}]";
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        AttentHatchAdapter rows = new AttentHatchAdapter(RuntimeEnvironment.getApplication(), JSON.parseArray(data, Hatch.class));
        // getView(0) builds the row for the owned hatch, and getView(1) then reuses it as
        // convertView.
        assertTrue(texts(rows.getView(1, rows.getView(0, null, list), list)).startsWith("雨中速写"));

        AttentPaintDetailActivity h = start(AttentPaintDetailActivity.class, new Intent().putExtra("data", data).putExtra("position", 1));
        assertTrue(screen(h), screen(h).contains("no name | 雨中速写"));
        h.findViewById(R.id.detail_usr_img).performClick();
        assertEquals(null, next(h));
    }

    /**
     * On the follows tab 阿木 is listed, a pull up reaches the end footer, and unfollowing through
     * the popup deletes the follows row and drops the adapter count to 1. On the fans tab,
     * following Lena back adds a follows row from 1 to 3 and shows the fans_together background,
     * and clicking a row opens that fan's page.
     */
    @Test
    public void followsAndFansTabsUnfollowFollowAndPageEnd() throws Exception {
        loginAs("1");
        AttentActivity a = start(AttentActivity.class, new Intent());
        PullToRefreshListView pull = a.findViewById(R.id.content_attent_pull);
        ListView follows = pull.getRefreshableView();
        waitFor(() -> follows.getAdapter() != null);
        assertTrue(texts(follows), texts(follows).contains("阿木 | 水彩与街景"));
        pull(pull, -300);
        waitFor(() -> follows.getFooterViewsCount() == 1);
        row(follows, 0).findViewById(R.id.attent_usr_add_attent).performClick();
        idleFor(100);
        popup().getContentView().findViewById(R.id.cancel_attent).performClick();
        waitFor(() -> !has("follows", "uid", "1", "fuid", "2") && follows.getAdapter().getCount() == 1);

        a.findViewById(R.id.hatch_tab_btn).performClick();
        ListView fans = ((PullToRefreshListView) a.findViewById(R.id.content_fans_pull)).getRefreshableView();
        waitFor(() -> fans.getAdapter() != null);
        assertTrue(texts(fans), texts(fans).contains("Lena | ink and paper | 关注 | 阿木"));
        row(fans, 0).findViewById(R.id.attent_usr_add_attent).performClick();
        waitFor(() -> has("follows", "uid", "1", "fuid", "3"));
        waitFor(() -> bg(row(fans, 0).findViewById(R.id.attent_usr_add_attent)) == R.drawable.fans_together);
        row(fans, 1).performClick();
        idleFor(100);
        assertEquals("2", next(a, OtherUsrActivity.class).getStringExtra("uid"));
    }

    /**
     * User 1 gets 20 extra follows, so the follows list runs past one page. A failed page load
     * ends the refresh with the error toast. Once the failure is cleared, the same pull asks for
     * that page again and the list reaches 21 rows. A failing fans list still closes the loading
     * dialog.
     */
    @Test
    public void failedListsEndTheirLoadAndAskForTheSamePageAgain() throws Exception {
        loginAs("1");
        for (int i = 10; i < 30; i++) {
            server.table("users").add(JSON.parseObject("{uid:'" + i + "',nick:'画友" + i + "'}"));
            server.table("follows").add(JSON.parseObject("{uid:'1',fuid:'" + i + "'}"));
        }
        AttentActivity a = start(AttentActivity.class, new Intent());
        PullToRefreshListView pull = a.findViewById(R.id.content_attent_pull);
        ListView follows = pull.getRefreshableView();
        waitFor(() -> follows.getAdapter() != null);
        server.failing.add("follow/followuserlist");
        // Selecting row 19 puts the list at its bottom, so the up pull asks for the next page.
        follows.setSelection(19);
        idleFor(100);
        pull(pull, -300);
        waitFor(() -> !pull.isRefreshing());
        assertEquals("出错了，请联网后再试", ShadowToast.getTextOfLatestToast());
        server.failing.clear();
        pull(pull, -300);
        // 21 is the 20 added follows plus the one already on the server, so the retried page
        // neither skipped nor repeated rows.
        waitFor(() -> follows.getCount() - follows.getFooterViewsCount() == 21);

        server.failing.add("follow/fansuserlist");
        a.findViewById(R.id.hatch_tab_btn).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Following a fan back keeps that fan's row. After both lists have reached their end footers
     * and the follows tab is shown again, the fans list's last child still has the fans list as
     * its parent.
     */
    @Test
    public void fanFollowedBackKeepsItsRowAndEachListItsFooter() throws Exception {
        loginAs("1");
        AttentActivity a = start(AttentActivity.class, new Intent());
        PullToRefreshListView pull = a.findViewById(R.id.content_attent_pull);
        waitFor(() -> pull.getRefreshableView().getAdapter() != null);
        pull(pull, -300);
        waitFor(() -> pull.getRefreshableView().getFooterViewsCount() == 1);

        a.findViewById(R.id.hatch_tab_btn).performClick();
        PullToRefreshListView fansPull = a.findViewById(R.id.content_fans_pull);
        ListView fans = fansPull.getRefreshableView();
        waitFor(() -> fans.getAdapter() != null);
        row(fans, 0).findViewById(R.id.attent_usr_add_attent).performClick();
        row(fans, 1).performClick();
        waitFor(() -> bg(row(fans, 0).findViewById(R.id.attent_usr_add_attent)) == R.drawable.fans_together);
        pull(fansPull, -300);
        waitFor(() -> fans.getFooterViewsCount() == 1);
        idleFor(100);
        a.findViewById(R.id.paint_tab_btn).performClick();
        idleFor(100);
        assertEquals(fans, fans.getChildAt(fans.getChildCount() - 1).getParent());
    }

    /**
     * With no fans, the tab shows attent_no_attent holding the server's message text.
     */
    @Test
    public void noFansShowsTheServersMessage() throws Exception {
        loginAs("3");
        AttentActivity a = start(AttentActivity.class, new Intent());
        ListView follows = ((PullToRefreshListView) a.findViewById(R.id.content_attent_pull)).getRefreshableView();
        waitFor(() -> follows.getAdapter() != null);
        a.findViewById(R.id.hatch_tab_btn).performClick();
        waitFor(() -> a.findViewById(R.id.attent_no_attent).getVisibility() == View.VISIBLE);
        assertTrue(screen(a), screen(a).contains("您还没有粉丝 ^_^"));
    }
}

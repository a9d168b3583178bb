/*
 * Robolectric tests for the main window's pages (FindView, AlbumView, AttentionView, MineView) and
 * for other users' pages, checked against the test server's tables. Helpers start activities
 * through start() so destroy() can tear them down after each test, find a page inside the view
 * pager, and simulate pull-to-refresh gestures with pull(). Most tests seed or remove server rows,
 * trigger a load by starting an activity, pulling or clicking, wait for a row count or a visible
 * view, then assert what is shown or what the server recorded via has(). Calls added to
 * server.failing are used to make requests fail until the list is cleared.
 */
package la.yuyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import la.yuyu.model.Paintings;
import la.yuyu.view.AlbumView;
import la.yuyu.view.AttentChildView;
import la.yuyu.view.AttentionView;
import la.yuyu.view.CustomViewPager;
import la.yuyu.view.FindView;
import la.yuyu.view.MineView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTest {
    /**
     * Every activity built by start(), kept so destroy() can run its later lifecycle steps after
     * the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void clearUser() {
        // MainApplication.uid is static and outlives a test, so each test starts with no user
        // until loginAs sets one.
        MainApplication.uid = 0;
    }

    @After
    public void destroy() {
        // Runs pause, stop and destroy in that order on each started activity, so their receivers
        // and pending work end before the next test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /**
     * Builds the activity through its full setup and records the controller for teardown; the
     * intent may be null.
     */
    private <T extends Activity> T start(Class<T> c, Intent i) {
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        started.add(ac);
        return ac.get();
    }

    private YYMainActivity main(String uid) throws Exception {
        // A null uid starts the window logged out, which gives the discovery page only.
        if (uid != null) loginAs(uid);
        YYMainActivity a = start(YYMainActivity.class, null);
        // The discovery grid gets its adapter once the first page has loaded, so callers can
        // assert on rows right away.
        waitFor(() -> grid(page(a, FindView.class), R.id.album_grid).getAdapter() != null);
        return a;
    }

    /**
     * Returns the first pager child of the given class, or null when the pager holds none, as with
     * MineView in a logged-out window.
     */
    private static <V extends View> V page(Activity a, Class<V> c) {
        ViewGroup pager = a.findViewById(R.id.content_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) if (c.isInstance(pager.getChildAt(i))) return c.cast(pager.getChildAt(i));
        return null;
    }

    @SuppressWarnings("unchecked")
    private static AdapterView<android.widget.Adapter> grid(View parent, int id) {
        return (AdapterView<android.widget.Adapter>) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V inner(View parent, int id) {
        return ((PullToRefreshBase<V>) parent.findViewById(id)).getRefreshableView();
    }

    private static int rows(AdapterView<?> v) {
        // Counts data rows: adapter count minus ListView footers, so an adapter of 11 with one
        // footer gives 10; -1 means no adapter yet.
        return v.getAdapter() == null ? -1 : v.getAdapter().getCount() - (v instanceof ListView ? ((ListView) v).getFooterViewsCount() : 0);
    }

    /** Scrolls the inner view to its start (dy > 0) or end, then pulls the widget that way with slow touch moves. */
    /** A pull-up whose call fails; the page's timeout has passed when it returns. */
    private void pullUpThatFails(View v, String call) throws Exception {
        // Makes this call fail only for this pull-up; clearing at the end lets the next pull
        // succeed.
        server.failing.add(call);
        pull(v, -300);
        // Real sleep lets the failing request finish off the main looper before the scheduler is
        // advanced.
        Thread.sleep(500);
        idleFor(6000);
        server.failing.clear();
    }

    /**
     * Waits for any refresh in progress to end, since the widget does not start a new pull while
     * refreshing.
     */
    private void pull(View v, int dy) throws Exception {
        waitFor(() -> !((PullToRefreshBase<?>) v).isRefreshing());
        View in = ((PullToRefreshBase<?>) v).getRefreshableView();
        // Negative dy selects the last list item or scrolls far down, so the drag reaches the end;
        // positive dy goes to the top.
        if (in instanceof AbsListView) ((AbsListView) in).setSelection(dy < 0 ? ((AbsListView) in).getCount() - 1 : 0);
        else in.scrollTo(0, dy < 0 ? 100000 : 0);
        // Lets the new selection or scroll be laid out before touches arrive, or the widget may
        // not see itself at an edge.
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Five moves of dy/5 each; for dy = -300 the finger goes to y-60, y-120 and on to y-300.
        for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y + dy * i / 5f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /** Counts the change notices that the view's adapter sends from now on. */
    private static int[] notices(AdapterView<?> v) {
        // A one-element array so the observer can increment it; only onChanged is counted, not
        // onInvalidated.
        int[] n = {0};
        v.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { n[0]++; }
        });
        return n;
    }

    /**
     * Builds a row from alternating key and value strings; an odd count throws on the missing
     * value.
     */
    private JSONObject row(String... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    private boolean has(String table, String... kv) {
        // contains uses equals, so a stored row matches only when it has exactly these keys with
        // equal string values.
        return server.table(table).contains(row(kv));
    }

    // ---------------------------------------------------------------- the window

    @Test
    public void loggedInWindowSwitchesFourPagesByTabsAndSwipes() throws Exception {
        // Logged in as user 1 the pager holds four pages.
        YYMainActivity a = main("1");
        CustomViewPager pager = a.findViewById(R.id.content_viewpager);
        RadioGroup tabs = a.findViewById(R.id.tool_bottom);
        assertEquals(4, pager.getAdapter().getCount());
        a.findViewById(R.id.mine_tab).performClick();
        // The mine tab selects the last page, index 3; the album tab selects index 1.
        assertEquals(3, pager.getCurrentItem());
        a.findViewById(R.id.album_tab).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // Changing the page directly also checks the matching tab.
        assertEquals(R.id.attention_tab, tabs.getCheckedRadioButtonId());
        // Tab switching in a logged-in window starts no other activity.
        assertNull(next(a));
    }

    @Test
    public void loggedOutWindowHasDiscoveryOnlyAndTabsAskForLogin() throws Exception {
        YYMainActivity a = main(null);
        assertEquals(1, ((CustomViewPager) a.findViewById(R.id.content_viewpager)).getAdapter().getCount());
        a.findViewById(R.id.mine_tab).performClick();
        // Logged out, the mine tab and a discovery item both open login instead of their pages.
        assertStarted(next(a), LoginActivity_.class, null, null);
        AdapterView<?> grid = grid(page(a, FindView.class), R.id.album_grid);
        grid.performItemClick(null, 0, 0);
        assertStarted(next(a), LoginActivity_.class, null, null);
    }

    @Test
    public void versionCheckShowsUpdatePopupOnlyWhenServerHasNewer() throws Exception {
        main(null);
        // Ten rounds of idling and real sleeps give the version check time to answer; with the
        // stored version not newer no popup appears.
        for (int i = 0; i < 10; i++) { idleFor(50); Thread.sleep(30); }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Raising the server version makes a freshly started window offer the update.
        server.db.getJSONObject("version").put("version", "1.0.1");
        main(null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(pop.getContentView()), texts(pop.getContentView()).contains("有新版本 | 修复若干问题"));
        pop.getContentView().findViewById(R.id.dialog_no).performClick();
        assertFalse(pop.isShowing());
    }

    // ---------------------------------------------------------------- Discovery

    @Test
    public void discoveryPagesToTheEndAndPullDownReloads() throws Exception {
        YYMainActivity a = main(null);
        FindView find = page(a, FindView.class);
        AdapterView<?> grid = grid(find, R.id.album_grid);
        View pull = find.findViewById(R.id.content_find_pull), nomore = find.findViewById(R.id.find_nomore_layout);
        // The first discovery page shows 15 paintings.
        assertEquals(15, rows(grid));
        pull(pull, -300);
        waitFor(() -> nomore.getVisibility() == View.VISIBLE);
        // 22 = 15 + 7: the pull-up loads the remaining 7, then the no-more footer shows.
        assertEquals(22, rows(grid));
        server.table("paintings").add(row("pid", "23", "uid", "3", "title", "新作", "image", "img/p23.png"));
        pull(pull, 300);
        // Waits until the new pid 23 heads the list, which shows the refresh reloaded the
        // newest-first first page.
        waitFor(() -> FindView.mDataList.get(0).getPid() == 23);
        // The reload replaces the list with one page of 15 and hides the no-more footer.
        assertEquals(15, rows(grid));
        assertEquals(View.GONE, nomore.getVisibility());
    }

    @Test
    public void discoveryAppendsTheNextPageOnceForTwoLiftsAndAnEmptyPullDownEmptiesTheGrid() throws Exception {
        YYMainActivity a = main(null);
        FindView find = page(a, FindView.class);
        AdapterView<?> grid = grid(find, R.id.album_grid);
        View nomore = find.findViewById(R.id.find_nomore_layout), scroll = inner(find, R.id.content_find_pull);
        // Position 14 is the last row of the first page, so a lift here asks for the next page.
        grid.setSelection(14);
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        // Two lifts are sent at the same moment; the page must still be appended only once.
        for (int i = 0; i < 2; i++) scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> nomore.getVisibility() == View.VISIBLE);
        for (int i = 0; i < 10; i++) { idleFor(50); Thread.sleep(30); }
        // 22 rather than 29 confirms the second lift did not append the same page again.
        assertEquals(22, FindView.mDataList.size());
        int[] told = notices(grid);
        server.table("paintings").clear();
        pull(find.findViewById(R.id.content_find_pull), 300);
        waitFor(() -> nomore.getVisibility() == View.VISIBLE);
        // With the server emptied, the pull-down reload must notify the grid exactly once.
        assertEquals(1, told[0]);
    }

    @Test
    public void discoveryWithoutNetworkShowsNoNetworkViewAndLoadsWhenBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // No active network makes the discovery page skip its first load and not inflate its grid.
        shadowOf(cm).setActiveNetworkInfo(null);
        YYMainActivity a = start(YYMainActivity.class, null);
        FindView find = page(a, FindView.class);
        assertFalse(find.isInit());
        assertNull(find.findViewById(R.id.album_grid));
        shadowOf(cm).setActiveNetworkInfo(net);
        // Restoring the network and broadcasting the connectivity change triggers the deferred
        // load.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> find.findViewById(R.id.album_grid) != null && rows(grid(find, R.id.album_grid)) == 15);
    }

    @Test
    public void discoveryFirstLoadThatBringsNothingOrFailsDropsTheLoadingDialog() throws Exception {
        // An empty first answer must still dismiss the loading dialog.
        server.table("paintings").clear();
        FindView find = page(start(YYMainActivity.class, null), FindView.class);
        Dialog empty = ShadowDialog.getLatestDialog();
        waitFor(() -> !empty.isShowing());
        // Restores the seeded data so the page's pull-down refresh fills the grid.
        server.reset();
        pull(find.findViewById(R.id.content_find_pull), 300);
        waitFor(() -> rows(grid(find, R.id.album_grid)) == 15);
        server.failing.add("main/discovery");
        start(YYMainActivity.class, null);
        Dialog failed = ShadowDialog.getLatestDialog();
        // A new window shows its own dialog; comparing identity makes sure the wait below is on
        // that one.
        assertTrue(failed != empty);
        waitFor(() -> !failed.isShowing());
    }

    @Test
    public void usersPageWithoutNetworkTakesADrag() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        OtherUsrActivity o = start(OtherUsrActivity.class, new Intent().putExtra("uid", "2"));
        // The content's first child is the user page, a MineView.
        View mine = ((ViewGroup) o.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}})
            mine.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        // Without network a drag on the page must not initialize it.
        assertFalse(((MineView) mine).isInit());
    }

    @Test
    public void discoveryPaintingOpensViewerAndItsCountsRefreshOnReturn() throws Exception {
        YYMainActivity a = main("3");
        // Position 1 is pid 21, since discovery lists newest first among the 22 seeded paintings.
        grid(page(a, FindView.class), R.id.album_grid).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        // Discovery opens the viewer with request code 3.
        assertEquals(3, open.requestCode);
        assertStarted(open.intent, FindAcitivity.class, "comefrom", "FindView");
        assertEquals(1, open.intent.getIntExtra("position", -1));
        server.table("comments").add(row("cid", "9", "type", "painting", "pid", "21", "uid", "2", "content", "好", "fid", "0"));
        FindAcitivity viewer = start(FindAcitivity.class, open.intent);
        // A result from the comment screen makes the viewer refresh the painting, and the
        // discovery list gets the new comment count.
        viewer.onActivityResult(1, Activity.RESULT_OK, null);
        waitFor(() -> FindView.mDataList.get(1).getCommentNum() == 1);
        server.table("recommends").add(row("pid", "21", "uid", "2"));
        // Returning from the viewer refreshes the grid row, picking up the recommend added on the
        // server.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, null);
        waitFor(() -> FindView.mDataList.get(1).getRecommend().getNum() == 1);
    }

    /** Opens the viewer on a page's painting and swipes past its last one, which loads the next page. */
    private FindAcitivity viewerPagedOn(Intent open, int count) throws Exception {
        // The viewer shows its top popup once it is ready, so the swipe waits for it.
        FindAcitivity f = start(FindAcitivity.class, open);
        waitFor(() -> popup() != null && popup().isShowing());
        // A right-to-left drag moves past the last loaded painting, which asks for the next page.
        ViewerBase.touch(f, MotionEvent.ACTION_DOWN, 250, 300);
        ViewerBase.touch(f, MotionEvent.ACTION_MOVE, 100, 300);
        ViewerBase.touch(f, MotionEvent.ACTION_UP, 100, 300);
        ViewPager pager = f.findViewById(R.id.find_gallery);
        waitFor(() -> pager.getAdapter().getCount() == count);
        return f;
    }

    @Test
    public void discoveryGoesOnAfterThePageTheViewerLoaded() throws Exception {
        YYMainActivity a = main("3");
        FindView find = page(a, FindView.class);
        // Item 14 is the last of the first page, so the viewer must load the second page itself.
        grid(find, R.id.album_grid).performItemClick(null, 14, 14);
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        FindAcitivity viewer = viewerPagedOn(open.intent, 22);
        // Hands the viewer's result back to discovery, which takes over the page the viewer
        // loaded.
        shadowOf(a).receiveResult(open.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        pull(find.findViewById(R.id.content_find_pull), -300);
        waitFor(() -> find.findViewById(R.id.find_nomore_layout).getVisibility() == View.VISIBLE);
        // Pulling up afterwards must reach the end without adding rows again: still 22.
        assertEquals(22, rows(grid(find, R.id.album_grid)));
    }

    @Test
    public void staleLoginOnTheFollowingPageLogsOut() throws Exception {
        loginAs("1");
        // Clearing the tokens makes the following page's first request come back as not logged in.
        server.tokens.clear();
        YYMainActivity a = start(YYMainActivity.class, null);
        waitFor(a::isFinishing);
        assertEquals("", MainApplication.auth);
        assertStarted(next(a), LoginActivity_.class, null, null);
    }

    @Test
    public void followingNobodyShowsTheNoDataLayout() throws Exception {
        // Removing user 1's only follow leaves the following page nothing to show.
        server.table("follows").remove(row("uid", "1", "fuid", "2"));
        YYMainActivity a = main("1");
        View none = page(a, AttentionView.class).findViewById(R.id.layout_nodata);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(a, AttentionView.class).findViewById(R.id.paint_pull_listview).getVisibility());
    }

    @Test
    public void searchBoxListsPromptsAndOpensSearch() throws Exception {
        YYMainActivity a = main(null);
        AutoCompleteTextView edit = page(a, FindView.class).getmSearchText().getmEditText();
        edit.setText("猫");
        waitFor(() -> edit.getAdapter() != null);
        // Typing loads two prompts for the text; item 1 is the longer one.
        assertEquals(2, edit.getAdapter().getCount());
        assertEquals("猫的午后", edit.getAdapter().getItem(1));
        edit.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertStarted(next(a), SearchActivity.class, "content", "猫的午后");
        // Typing on narrows the shown prompts before the new ones come.
        ((ArrayAdapter<?>) edit.getAdapter()).getFilter().filter("猫的");
        waitFor(() -> edit.getAdapter().getCount() == 1);
        edit.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertStarted(next(a), SearchActivity.class, "content", "猫的午后");
        edit.setText("雪");
        // Sending from the keyboard searches the typed text, not a prompt.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertStarted(next(a), SearchActivity.class, "content", "雪");
    }

    // ---------------------------------------------------------------- Collections

    @Test
    public void collectionsPageAndOpenAlbumDetail() throws Exception {
        // Adds collections 5 to 9 for user 2 so the collections grid needs more than one page.
        for (int i = 5; i <= 9; i++) server.table("collections").add(row("cid", "" + i, "uid", "2", "name", "画单" + i, "permit", "1"));
        YYMainActivity a = main("1");
        AlbumView album = page(a, AlbumView.class);
        AdapterView<?> grid = grid(album, R.id.album_grid);
        // The first page of collections shows 6 rows.
        waitFor(() -> rows(grid) == 6);
        // A failed pull-up first, so the next pull-up checks the page can still advance after a
        // failure.
        pullUpThatFails(album.findViewById(R.id.content_album_pull), "main/paintingcollection");
        pull(album.findViewById(R.id.content_album_pull), -300);
        // The next pull-up brings the list to 8 rows.
        waitFor(() -> rows(grid) == 8);
        pull(album.findViewById(R.id.content_album_pull), -300);
        waitFor(() -> album.findViewById(R.id.album_nomore_layout).getVisibility() == View.VISIBLE);
        assertTrue(texts(album).contains("画单9 | 阿木 | 0P"));
        // Position 7 is the last row, collection 1, which may not be favorited.
        grid.performItemClick(null, 7, 7);
        Intent detail = next(a);
        assertStarted(detail, DetailActivity.class, "cid", "1");
        assertEquals("我喜欢的风景", detail.getStringExtra("title"));
        assertEquals(0, detail.getIntExtra("canFavorite", -1));
    }

    @Test
    public void collectionRowWithoutPaintingShowsItsOwnAlbumInARecycledView() {
        List<la.yuyu.model.Collection> list = JSON.parseArray("[{title:'城市角落',paintingNum:4,painting:{imageUrl:'" + server.url + "img/p2.png'},creator:{nick:'阿木'}},"
                + "{title:'空画单',paintingNum:0,creator:{nick:'小雨'}}]", la.yuyu.model.Collection.class);
        CollectionAdapter adapter = new CollectionAdapter(RuntimeEnvironment.getApplication(), list, "album");
        // Binds a row with a painting first, then rebinds that same view for the empty collection
        // to check the recycled row is fully reset.
        View row = adapter.getView(0, null, null);
        assertEquals("空画单 | 小雨 | 0P | ", texts(adapter.getView(1, row, null)));
    }

    @Test
    public void collectionsFailedFirstLoadSaysSoAndAnEmptyPullDownEmptiesTheGrid() throws Exception {
        server.failing.add("main/paintingcollection");
        main("1");
        // A failed first load of collections shows the network-unavailable toast.
        waitFor(() -> "网络不可用，请检查网络连接".equals(toast()));
        server.failing.clear();
        AlbumView album = page(main("1"), AlbumView.class);
        AdapterView<?> grid = grid(album, R.id.album_grid);
        waitFor(() -> rows(grid) > 0);
        int[] told = notices(grid);
        server.table("collections").clear();
        pull(album.findViewById(R.id.content_album_pull), 300);
        waitFor(() -> album.findViewById(R.id.album_nomore_layout).getVisibility() == View.VISIBLE);
        // The empty pull-down must notify the grid exactly once.
        assertEquals(1, told[0]);
    }

    // ---------------------------------------------------------------- Following

    private ListView followList(YYMainActivity a, int id) throws Exception {
        // Following has two lists, paintings and hatches; the hatch list is shown only after its
        // tab is tapped.
        a.findViewById(R.id.attention_tab).performClick();
        AttentionView v = page(a, AttentionView.class);
        if (id == R.id.hatch_pull_listview) v.findViewById(R.id.hatch_tab_btn).performClick();
        ListView list = inner(v, id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private View bind(ListView list, int position) {
        // Asks the wrapped adapter for a fresh view, so row positions skip header and footer
        // offsets and reflect current data.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    @Test
    public void followingPaintingsPageToTheEndAndPullDownShowsTheNewFirstPage() throws Exception {
        YYMainActivity a = main("1");
        ListView list = followList(a, R.id.paint_pull_listview);
        View pull = page(a, AttentionView.class).findViewById(R.id.paint_pull_listview);
        // The first page of followed paintings shows 10 rows.
        assertEquals(10, rows(list));
        pull(pull, -300);
        waitFor(() -> rows(list) == 11);
        pull(pull, -300);
        // After the second pull-up finds no more, the widget allows pulling only from the start.
        waitFor(() -> ((PullToRefreshBase<?>) pull).getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        // Adapter position 11 is past the 11 rows, the footer shown at the end.
        assertEquals(View.VISIBLE, list.getAdapter().getView(11, null, list).getVisibility());
        server.table("paintings").add(row("pid", "23", "uid", "2", "title", "新作", "image", "img/p23.png"));
        pull(pull, 300);
        waitFor(() -> texts(bind(list, 0)).contains("新作"));
        // A pull-down shows the new painting first and cuts back to one page of 10.
        assertEquals(10, rows(list));
    }

    @Test
    public void followingPaintingRowActions() throws Exception {
        YYMainActivity a = main("1");
        ListView list = followList(a, R.id.paint_pull_listview);
        // Expected row text starts with the painter, title, then three counts that start at 0.
        assertTrue(texts(bind(list, 0)), texts(bind(list, 0)).startsWith("阿木 | 晚霞 | 0 | 0 | 0"));
        bind(list, 0).findViewById(R.id.attention_item_praise).performClick();
        waitFor(() -> texts(bind(list, 0)).startsWith("阿木 | 晚霞 | 1 |"));
        assertEquals("推荐成功！", toast());
        // The recommend is stored for pid 22, the first followed painting, by user 1.
        assertTrue(has("recommends", "pid", "22", "uid", "1"));
        bind(list, 0).findViewById(R.id.attention_item_praise).performClick();
        // A second recommend is refused with the already-recommended toast.
        assertEquals("画作已经被推荐！", toast());

        bind(list, 0).findViewById(R.id.attention_item_comment).performClick();
        ShadowActivity.IntentForResult comment = shadowOf(a).getNextStartedActivityForResult();
        // Comments on a painting use request code 1 and the tag "Paint".
        assertEquals(1, comment.requestCode);
        assertStarted(comment.intent, CommentActivity.class, "hpid", "22");
        assertEquals("Paint", comment.intent.getStringExtra("tag"));
        server.table("comments").add(row("cid", "9", "type", "painting", "pid", "22", "uid", "1", "content", "好", "fid", "0"));
        shadowOf(a).receiveResult(comment.intent, Activity.RESULT_OK, null);
        // The comment count rises only after the comment screen's result comes back.
        waitFor(() -> texts(bind(list, 0)).startsWith("阿木 | 晚霞 | 1 | 0 | 1"));

        bind(list, 0).findViewById(R.id.attention_item_usr_img).performClick();
        assertStarted(next(a), OtherUsrActivity.class, "uid", "2");
        bind(list, 0).performClick();
        assertStarted(next(a), FindAcitivity.class, "comefrom", "AttentionView");
        bind(list, 0).findViewById(R.id.attention_item_love).performClick();
        PopupWindow store = popup();
        assertTrue(store.isShowing());
        RecyclerView albums = store.getContentView().findViewById(R.id.store_album);
        waitFor(() -> albums.getAdapter() != null);
        // The popup's list is measured and laid out by hand so it has child views to click.
        albums.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(235, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 320, 235);
        albums.getChildAt(0).performClick();
        // Choosing an album closes the popup and stores the painting in collection 1.
        waitFor(() -> !store.isShowing() && has("collectionPaintings", "cid", "1", "pid", "22"));
        bind(list, 1).findViewById(R.id.attention_item_love).performClick();
        // Another row's button opens a new popup, not the old one.
        assertTrue(popup() != store && popup().isShowing());
    }

    @Test
    public void followedPaintingsViewPagesOnAndEndsAFailedLoad() throws Exception {
        YYMainActivity a = main("1");
        AttentChildView v = new AttentChildView(a);
        a.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A standalone followed-paintings view, added to the window so it loads on its own.
        ListView list = inner(v, R.id.content_paint_pull);
        PullToRefreshBase<?> pull = v.findViewById(R.id.content_paint_pull);
        waitFor(() -> rows(list) == 5);
        pull(pull, -300);
        waitFor(() -> rows(list) == 10);
        List<Paintings> shown = ReflectionHelpers.getField(v, "mPaintList");
        // Ten distinct pids after two pages show the second page did not repeat the first.
        assertEquals(10, shown.stream().map(Paintings::getPid).distinct().count());
        server.failing.add("main/followpainting");
        pull(pull, -300);
        // A failed pull-up must still end the refresh.
        waitFor(() -> !pull.isRefreshing());
    }

    @Test
    public void followingHatchListAfterThePaintingsEndLaysOutItsOwnFooter() throws Exception {
        YYMainActivity a = main("1");
        ListView paints = followList(a, R.id.paint_pull_listview);
        // Scrolls the painting list to its end before the hatch list does the same.
        paints.setSelection(paints.getCount() - 1);
        idleFor(100);
        ListView hatches = followList(a, R.id.hatch_pull_listview);
        hatches.setSelection(hatches.getCount() - 1);
        idleFor(100);
        View paintsFooter = paints.getChildAt(paints.getChildCount() - 1), hatchesFooter = hatches.getChildAt(hatches.getChildCount() - 1);
        // Each list must lay out its own footer view as its last child.
        assertTrue(paintsFooter != hatchesFooter && paintsFooter.getParent() == paints && hatchesFooter.getParent() == hatches);
    }

    @Test
    public void followingHatchesPageAndRowActions() throws Exception {
        YYMainActivity a = main("1");
        ListView list = followList(a, R.id.hatch_pull_listview);
        // Two followed hatches are shown.
        assertEquals(2, rows(list));
        assertTrue(texts(bind(list, 0)), texts(bind(list, 0)).startsWith("阿木 | 水彩练习 | 0 | 0 | 0"));
        PullToRefreshBase<?> pull = page(a, AttentionView.class).findViewById(R.id.hatch_pull_listview);
        pull(pull, -300);
        waitFor(() -> pull.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);

        bind(list, 0).findViewById(R.id.attention_item_love).performClick();
        waitFor(() -> texts(bind(list, 0)).startsWith("阿木 | 水彩练习 | 0 | 1 | 0"));
        // Loving the hatch stores hid 3 for user 1 and raises the second count.
        assertTrue(has("hatchLoves", "hid", "3", "uid", "1"));
        bind(list, 0).findViewById(R.id.attention_item_praise).performClick();
        waitFor(() -> texts(bind(list, 0)).startsWith("阿木 | 水彩练习 | 1 | 1 | 0"));
        assertTrue(has("hatchRecommends", "hid", "3", "uid", "1"));
        bind(list, 0).findViewById(R.id.attention_item_praise).performClick();
        // A second recommend is refused with the hatch already-recommended toast.
        assertEquals("孵化已被推荐", toast());

        bind(list, 0).findViewById(R.id.attention_item_comment).performClick();
        ShadowActivity.IntentForResult comment = shadowOf(a).getNextStartedActivityForResult();
        // Comments on a hatch use request code 2, hpid 7 and the tag "Hatch".
        assertEquals(2, comment.requestCode);
        assertStarted(comment.intent, CommentActivity.class, "hpid", "7");
        assertEquals("Hatch", comment.intent.getStringExtra("tag"));
        bind(list, 0).findViewById(R.id.attention_item_usr_img).performClick();
        assertStarted(next(a), OtherUsrActivity.class, "uid", "2");
        bind(list, 1).performClick();
        assertStarted(next(a), AttentPaintDetailActivity.class, "position", 1);

        server.table("hatches").add(row("hid", "4", "uid", "2", "title", "新孵化"));
        server.table("hatchPaintings").add(row("hpid", "99", "hid", "4", "uid", "2", "title", "第1幅", "image", "img/h99.png"));
        pull(pull, 300);
        waitFor(() -> texts(bind(list, 0)).startsWith("阿木 | 新孵化"));
        // Pulling down after adding hatch 4 shows it first, making 3 rows.
        assertEquals(3, rows(list));
    }

    @Test
    public void hatchPaintingSharesAndReportsByItsHpid() throws Exception {
        WXAPIFactory.lastSent = null;
        YYMainActivity a = main("1");
        bind(followList(a, R.id.hatch_pull_listview), 0).performClick();
        AttentPaintDetailActivity hatch = start(AttentPaintDetailActivity.class, next(a));
        ((AdapterView<?>) hatch.findViewById(R.id.hatch_detail_grid)).performItemClick(null, 1, 1);
        FindAcitivity viewer = start(FindAcitivity.class, shadowOf(hatch).getNextStartedActivityForResult().intent);
        waitFor(() -> popup() != null && popup().isShowing());
        View share = ((PopupWindow) ViewerBase.field(viewer, "mTopPopupWindow")).getContentView().findViewById(R.id.menu_item_share);
        share.performClick();
        popup().getContentView().findViewById(R.id.wechat).performClick();
        waitFor(() -> WXAPIFactory.lastSent != null);
        assertEquals("阿木的孵化《水彩练习》里的《第2幅》，快来看看吧", WXAPIFactory.lastSent.message.description);
        share.performClick();
        popup().getContentView().findViewById(R.id.report).performClick();
        // Reporting from the viewer files type 2 with rid 8, the hpid of that painting.
        waitFor(() -> has("reports", "type", "2", "rid", "8", "uid", "1"));
    }

    // ---------------------------------------------------------------- Mine and other users' pages

    @Test
    public void recommendingAPaintingTheViewerPagedInFromMine() throws Exception {
        // Adds paintings 23 to 27 for user 1, giving 9 + 5 = 14 so the mine grid pages at 12.
        for (int p = 23; p <= 27; p++) server.table("paintings").add(row("pid", "" + p, "uid", "1", "title", "新作" + p, "image", "img/p" + p + ".png"));
        YYMainActivity a = main("1");
        AdapterView<?> paints = grid(page(a, MineView.class), R.id.mine_album_mygrid);
        waitFor(() -> rows(paints) == 12);
        // Item 11 is the last of the first 12, so the viewer pages in the remaining 2 for 14.
        paints.performItemClick(null, 11, 11);
        FindAcitivity viewer = viewerPagedOn(next(a), 14);
        View bar = popup().getContentView();
        bar.findViewById(R.id.menu_item_download).performClick();
        waitFor(() -> bar.findViewById(R.id.recommed_image).isSelected());
        // curPid is the painting shown in the viewer after the swipe, so the recommend must be
        // stored for that paged-in painting.
        assertTrue(has("recommends", "pid", "" + FindAcitivity.curPid, "uid", "1"));
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void minePageShowsHeaderPaintingsHatchesAndCollections() throws Exception {
        YYMainActivity a = main("1");
        MineView mine = page(a, MineView.class);
        AdapterView<?> paints = grid(mine, R.id.mine_album_mygrid);
        waitFor(() -> rows(paints) == 9);
        // The header shows the name, settings link, ID and signature in that order.
        assertTrue(texts(mine), texts(mine).startsWith("小雨的主页 | 设置 | ID：100001 | 画画是日常"));
        server.user("1").put("sign", "换了头像");
        PersonDataActivity.setHeadImgChange(true);
        // The first started activity is the main window; pause and resume with the head-image flag
        // set make the mine page reload its header.
        started.get(0).pause().resume();
        waitFor(() -> texts(mine).contains("换了头像"));
        Thread.sleep(300);
        idleFor(100);
        // The reload must not add rows to the grid: still 9.
        assertEquals(9, rows(paints));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_nomore_layout).getVisibility());
        paints.performItemClick(null, 2, 2);
        Intent viewer = next(a);
        assertStarted(viewer, FindAcitivity.class, "comefrom", "MineView");
        // The viewer gets the row count 9 as its end page.
        assertEquals("9", viewer.getStringExtra("endpage"));

        mine.findViewById(R.id.mine_hatch_tab_btn).performClick();
        ListView hatches = inner(mine, R.id.mine_hatch_listview);
        waitFor(() -> rows(hatches) == 1);
        assertTrue(texts(hatches.getAdapter().getView(0, null, hatches)).contains("每日一猫"));

        mine.findViewById(R.id.mine_album_tab_btn).performClick();
        AdapterView<?> own = grid(mine, R.id.mine_love_mygrid);
        waitFor(() -> rows(own) == 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_love_devider).getVisibility());
        // Pulling up on the collections section loads the liked collections list.
        pull(mine.findViewById(R.id.mine_coll_grid), -300);
        ListView liked = mine.findViewById(R.id.mine_coll_listview);
        waitFor(() -> rows(liked) == 1);
        assertTrue(texts(liked.getAdapter().getView(0, null, liked)).contains("城市角落"));

        mine.findViewById(R.id.mine_setting).performClick();
        assertStarted(next(a), SettingActivity.class, null, null);
    }

    @Test
    public void minePaintingsPullUpThatBringsNothingKeepsTheGrid() throws Exception {
        for (int p = 23; p <= 27; p++) server.table("paintings").add(row("pid", "" + p, "uid", "1", "title", "新作" + p, "image", "img/p" + p + ".png"));
        MineView mine = page(main("1"), MineView.class);
        waitFor(() -> rows(grid(mine, R.id.mine_album_mygrid)) == 12);
        // A failed pull-up first; the next one must still bring the last 2 paintings, for 14.
        pullUpThatFails(mine.findViewById(R.id.mine_album_grid), "personal/mypainting");
        pull(mine.findViewById(R.id.mine_album_grid), -300);
        waitFor(() -> rows(grid(mine, R.id.mine_album_mygrid)) == 14);
        server.table("paintings").remove(row("pid", "27", "uid", "1", "title", "新作27", "image", "img/p27.png"));
        server.table("paintings").remove(row("pid", "26", "uid", "1", "title", "新作26", "image", "img/p26.png"));
        // With 2 paintings removed on the server, the next pull-up brings nothing.
        pull(mine.findViewById(R.id.mine_album_grid), -300);
        waitFor(() -> mine.findViewById(R.id.mine_nomore_layout).getVisibility() == View.VISIBLE);
        // An empty pull-up shows the no-more footer and keeps the grid.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_album_grid).getVisibility());
    }

    @Test
    public void nonPainterMinePageShowsOwnAndLikedCollections() throws Exception {
        // User 3 is not a painter, so the mine page shows own and liked collections instead of
        // paintings.
        YYMainActivity a = main("3");
        MineView mine = page(a, MineView.class);
        AdapterView<?> own = inner(mine, R.id.mine_favorite_my_grid);
        waitFor(() -> rows(own) == 1);
        assertTrue(texts(mine).contains("私藏"));
        mine.findViewById(R.id.mine_painter_album_tab_btn).performClick();
        ListView liked = inner(mine, R.id.mine_favorite_collect_grid);
        waitFor(() -> rows(liked) == 1);
        View row = liked.getAdapter().getView(0, null, liked);
        assertTrue(texts(row).contains("温柔的颜色"));
        row.findViewById(R.id.usr_img).performClick();
        assertStarted(next(a), OtherUsrActivity.class, "uid", "2");
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void nonPainterPullUpPastTheEndKeepsOwnAndLikedCollections() throws Exception {
        YYMainActivity a = main("3");
        a.findViewById(R.id.mine_tab).performClick();
        MineView mine = page(a, MineView.class);
        // Runs the same pull-up check on the own collections, then on the liked ones after
        // switching tabs.
        for (int id : new int[]{R.id.mine_favorite_my_grid, R.id.mine_favorite_collect_grid}) {
            if (id == R.id.mine_favorite_collect_grid) mine.findViewById(R.id.mine_painter_album_tab_btn).performClick();
            PullToRefreshBase<?> pull = mine.findViewById(id);
            waitFor(() -> rows(inner(mine, id)) == 1);
            pull(pull, -300);
            waitFor(() -> !pull.isRefreshing());
            idleFor(100);
            assertEquals(View.VISIBLE, pull.getVisibility());
            assertEquals(View.GONE, mine.findViewById(R.id.no_painter_collect).getVisibility());
        }
    }

    @Test
    public void otherUsersMenuAndFollowWhenTheProfileFailed() throws Exception {
        loginAs("3");
        // The profile request fails, so follow and the menu are tried on a page whose profile
        // never loaded.
        server.failing.add("personal/mydata");
        OtherUsrActivity o = start(OtherUsrActivity.class, new Intent().putExtra("uid", "2"));
        for (int i = 0; i < 10; i++) { idleFor(50); Thread.sleep(30); }
        o.findViewById(R.id.person_attent).performClick();
        o.findViewById(R.id.show_pop).performClick();
        // The follow entry in the menu is hidden.
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.mine_pop_attent).getVisibility());
    }

    @Test
    public void otherUsersPageFollowsAndReports() throws Exception {
        loginAs("1");
        OtherUsrActivity o = start(OtherUsrActivity.class, new Intent().putExtra("uid", "3"));
        // User 3 has no collections, so the empty text shows and the painter tab is hidden.
        waitFor(() -> texts(o.findViewById(R.id.no_painter_collect)).contains("他还没有创建画单"));
        assertTrue(screen(o).contains("Lena的主页"));
        assertEquals(View.GONE, o.findViewById(R.id.mine_painter_album_tab_btn).getVisibility());
        o.findViewById(R.id.person_attent).performClick();
        // Follow stores the pair 1 → 3 and shows the follow-success toast.
        waitFor(() -> has("follows", "uid", "1", "fuid", "3") && toast() != null);
        assertEquals(o.getString(R.string.attention_success), toast());

        o.findViewById(R.id.show_pop).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Once followed, the menu hides its follow entry.
        assertEquals(View.GONE, pop.findViewById(R.id.mine_pop_attent).getVisibility());
        pop.findViewById(R.id.mine_pop_report).performClick();
        waitFor(() -> o.getString(R.string.report_success).equals(toast()));
        // A user report is type 4 with the user's uid as rid.
        assertTrue(has("reports", "type", "4", "rid", "3", "uid", "1"));
    }

    @Test
    public void otherPaintersPagePopupFollowsAndPaintingOpensViewer() throws Exception {
        loginAs("3");
        // Removes the follow 3 → 2, so the menu offers following user 2.
        server.table("follows").remove(row("uid", "3", "fuid", "2"));
        OtherUsrActivity o = start(OtherUsrActivity.class, new Intent().putExtra("uid", "2"));
        AdapterView<?> paints = grid(o.getWindow().getDecorView(), R.id.mine_album_mygrid);
        // User 2's page shows 11 paintings.
        waitFor(() -> rows(paints) == 11);
        o.findViewById(R.id.show_pop).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mine_pop_attent).performClick();
        waitFor(() -> has("follows", "uid", "3", "fuid", "2"));
        paints.performItemClick(null, 0, 0);
        Intent viewer = next(o);
        assertStarted(viewer, FindAcitivity.class, "uid", "2");
        // Paintings on another user's page open the viewer with that uid and the otheruser flag.
        assertTrue(viewer.getBooleanExtra("otheruser", false));
    }
}

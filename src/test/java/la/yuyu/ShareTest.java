/*
 * Robolectric tests that drive the app's share popups and share screen for albums, paintings and
 * hatches, then inspect the last message each messaging SDK class captured in a static field:
 * WXAPIFactory.lastSent, WeiboShareSDK.lastShared and Tencent.lastShared. Each test builds an
 * activity against the server object inherited from AppTest, taps a share control, picks a target
 * and waits for the matching capture to become non-null. clearSdks empties all three captures
 * first, so a wait can only pass on a message sent by the current test. Further tests cover
 * reporting from the popups and the logout that follows when the server no longer knows the login
 * token.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {
    /**
     * Shared text expected for collection 2 from the server data. The WeChat message uses it alone
     * as the description, while the Weibo description appends a space and the share URL.
     */
    private static final String ALBUM_TEXT = "阿木的画集《城市角落》，收了4幅画，快来看看吧";

    @Before
    public void clearSdks() {
        // These captures are static, so a message left by an earlier test would satisfy share()'s
        // non-null wait at once and return the wrong request.
        WXAPIFactory.lastSent = null;
        WeiboShareSDK.lastShared = null;
        Tencent.lastShared = null;
    }

    @Test
    public void albumSharesToWeChatAndWeibo() throws Exception {
        loginAs("1");
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("cid", "2").putExtra("title", "城市角落").putExtra("canFavorite", 1)).setup();
        DetailActivity a = c.get();
        // mPaintList is static and is set once the collection's paintings have loaded; sharing
        // before then has nothing to build the message from.
        waitFor(() -> DetailActivity.mPaintList != null);

        SendMessageToWX.Req wx = share(a, R.id.collection_item_send, R.id.wechat, () -> WXAPIFactory.lastSent);
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
        assertEquals("城市角落", wx.message.title);
        assertEquals(ALBUM_TEXT, wx.message.description);
        // The share link is server.url plus "share/paintingcollection/" plus the cid extra, here
        // 2; the same URL is expected as the Weibo actionUrl below.
        assertEquals(server.url + "share/paintingcollection/2", wx.message.mediaObject.webpageUrl);
        // Cleared so the next share waits for the timeline request instead of returning the
        // session request still held here.
        WXAPIFactory.lastSent = null;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(a, R.id.collection_item_send, R.id.friend_circle, () -> WXAPIFactory.lastSent).scene);

        WebpageObject wb = share(a, R.id.collection_item_send, R.id.weibo, () -> WeiboShareSDK.lastShared).message.mediaObject;
        // For cid 2 the expected Weibo description is ALBUM_TEXT, a single space, then server.url
        // + "share/paintingcollection/2".
        assertEquals(ALBUM_TEXT + " " + server.url + "share/paintingcollection/2", wb.description);
        assertEquals("城市角落", wb.title);
        assertEquals(server.url + "share/paintingcollection/2", wb.actionUrl);
        // Picking a target must also dismiss the share popup.
        assertFalse(popup().isShowing());
        // The activity started for the Weibo share is handed back to the detail screen as a new
        // intent, and the test expects the share-success toast from that.
        c.newIntent(shadowOf(a).getNextStartedActivity());
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerTopBarSharesPaintingToQq() throws Exception {
        // One painting with pid 1, so the QQ targetUrl must end in "share/painting/1" and the
        // summary is built from owner nick and title.
        String json = "[{\"pid\":1,\"title\":\"晨雾\",\"imageUrl\":\"" + server.url + "img/p1.png\",\"owner\":{\"uid\":1,\"nick\":\"小雨\"}}]";
        FindAcitivity a = Robolectric.buildActivity(FindAcitivity.class, new Intent().putExtra("json", json)
                .putExtra("position", 0).putExtra("end", true).putExtra("comefrom", "SearchActivity")).setup().get();
        // Lets posted work run before the private top popup window field is read; reading it
        // earlier could return a window not yet set up.
        idleFor(200);
        PopupWindow top = ReflectionHelpers.getField(a, "mTopPopupWindow");
        top.getContentView().findViewById(R.id.menu_item_share).performClick();
        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.tencent).performClick();
        // Without the QQ package installed, tapping the target only shows the not-installed toast
        // and Tencent.lastShared stays null.
        waitFor(() -> "QQ客户端未安装，请确认".equals(ShadowToast.getTextOfLatestToast()));

        installQq();
        // The popup is still showing after the failed attempt, so the same target view can be
        // tapped again once the package is present.
        popup.getContentView().findViewById(R.id.tencent).performClick();
        waitFor(() -> Tencent.lastShared != null);
        Bundle b = Tencent.lastShared;
        assertEquals("晨雾", b.getString("title"));
        assertEquals("小雨的画作《晨雾》，快来看看吧", b.getString("summary"));
        assertEquals(server.url + "share/painting/1", b.getString("targetUrl"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void hatchSharesWithItsId() throws Exception {
        loginAs("1");
        // The data lists one hatch painting, yet the expected description below says 3, which
        // equals hid 3; the test name ties the shared text to the hatch id.
        String data = "[{\"hid\":3,\"title\":\"水彩练习\",\"owner\":{\"uid\":2,\"nick\":\"阿木\"},\"hatchPaintings\":[{\"hpid\":7,\"imageUrl\":\"" + server.url + "img/h7.png\"}],"
                + "\"showHatchPainting\":{\"hpid\":7}}]";
        AttentPaintDetailActivity a = Robolectric.buildActivity(AttentPaintDetailActivity.class,
                new Intent().putExtra("data", data).putExtra("position", 0)).setup().get();
        SendMessageToWX.Req wx = share(a, R.id.title_next, R.id.friend_circle, () -> WXAPIFactory.lastSent);
        assertEquals("水彩练习", wx.message.title);
        assertEquals("阿木的孵化《水彩练习》，已有3幅，快来看看吧", wx.message.description);
    }

    @Test
    public void reportFromSharePopupAndUserPopup() throws Exception {
        loginAs("1");
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("cid", "3").putExtra("title", "温柔的颜色")).setup().get();
        waitFor(() -> DetailActivity.mPaintList != null);
        a.findViewById(R.id.collection_item_send).performClick();
        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.report).performClick();
        waitFor(() -> !popup.isShowing());
        // The report from the collection popup is expected to close the popup and show the
        // report-success toast.
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        OtherUsrActivity other = Robolectric.buildActivity(OtherUsrActivity.class, new Intent().putExtra("uid", "2")).setup().get();
        // Waits for the profile name to appear, so the user popup is opened only after the page
        // has loaded.
        waitFor(() -> texts(other.getWindow().getDecorView()).contains("阿木"));
        other.findViewById(R.id.show_pop).performClick();
        // The earlier report left the same toast text, so the toast record is cleared and the wait
        // below can only pass on the second report.
        ShadowToast.reset();
        popup().getContentView().findViewById(R.id.mine_pop_report).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        StringBuilder reports = new StringBuilder();
        // Each report row is written as its type followed by its rid and a space.
        for (Object r : server.table("reports")) reports.append(((JSONObject) r).getString("type")).append(((JSONObject) r).getString("rid")).append(" ");
        // "33 " comes from type 3, rid 3 (collection cid 3) and "42 " from type 4, rid 2 (user uid
        // 2), in the order the reports were made.
        assertEquals("33 42 ", reports.toString());
    }

    @Test
    public void sharePanelSharesAndTakesWeiboAnswer() throws Exception {
        loginAs("1");
        ActivityController<ShareDialog> c = Robolectric.buildActivity(ShareDialog.class,
                new Intent().putExtra("from", "paintingcollection").putExtra("cid", "2")).setup();
        ShareDialog d = c.get();
        // Gives the panel time to load the collection before its target buttons are checked for
        // visibility.
        idleFor(500);
        assertTrue(d.findViewById(R.id.weibo).isShown());
        d.findViewById(R.id.weibo).performClick();
        waitFor(() -> WeiboShareSDK.lastShared != null);
        assertEquals(ALBUM_TEXT + " " + server.url + "share/paintingcollection/2", WeiboShareSDK.lastShared.message.mediaObject.description);
        assertEquals("城市角落", WeiboShareSDK.lastShared.message.mediaObject.title);
        assertEquals(server.url + "share/paintingcollection/2", WeiboShareSDK.lastShared.message.mediaObject.actionUrl);
        // As in the album test, the activity started by the Weibo share comes back to the panel
        // through onNewIntent and yields the success toast.
        c.newIntent(shadowOf(d).getNextStartedActivity());
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());

        installQq();
        d.findViewById(R.id.tencent).performClick();
        waitFor(() -> Tencent.lastShared != null);
        assertEquals("城市角落", Tencent.lastShared.getString("title"));
        d.findViewById(R.id.wechat).performClick();
        waitFor(() -> WXAPIFactory.lastSent != null);
        assertEquals(ALBUM_TEXT, WXAPIFactory.lastSent.message.description);
        // After the WeChat share the panel activity finishes itself.
        assertTrue(d.isFinishing());
    }

    @Test
    public void revokedLoginWhileSharingLogsOut() throws Exception {
        loginAs("1");
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("cid", "2")).setup().get();
        waitFor(() -> DetailActivity.mPaintList != null);
        // Emptying the server's token store makes the session from loginAs invalid before the
        // share request is sent.
        server.tokens.clear();
        a.findViewById(R.id.collection_item_send).performClick();
        popup().getContentView().findViewById(R.id.wechat).performClick();
        waitFor(a::isFinishing);
        assertEquals("密码已被修改，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Logout is checked by the cleared auth value, the finished activity and LoginActivity_
        // being the next started activity.
        assertEquals("", MainApplication.auth);
    }

    /**
     * Reads the value captured by one SDK, so share() can wait on and return whichever capture a
     * target fills.
     */
    interface Sent<T> { T get(); }

    /** Opens the share popup from the host's share control, taps a target and waits until that SDK got the message. */
    private <T> T share(Activity host, int shareControl, int target, Sent<T> sent) throws Exception {
        host.findViewById(shareControl).performClick();
        popup().getContentView().findViewById(target).performClick();
        waitFor(() -> sent.get() != null);
        return sent.get();
    }

    /**
     * Registers a package named like the QQ client with the shadow package manager, so the app
     * sees it installed.
     */
    private static void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
    }
}

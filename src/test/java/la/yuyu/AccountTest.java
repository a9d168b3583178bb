/*
 * Robolectric tests that drive the account screens against the test server in `server`: phone and
 * account-number login, registration and hobby choice, password reset, country selection, the user
 * agreement, and a forced logout. Small static helpers build the login screen, type into fields,
 * click buttons and pump the main looper through AppTest.waitFor until a toast or a started intent
 * appears. Each test then checks the visible result together with server state, such as the
 * token-to-uid map or stored user rows.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import la.yuyu.model.Country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppTest supplies the fresh server per test, the reset login statics, waitFor, idleFor, toast and
 * loginAs.
 */
public class AccountTest extends AppTest {

    /**
     * The exact toast text expected when the server rejects a phone login. It is compared
     * verbatim.
     */
    static final String WRONG = "\u8f93\u2f0a\u7684\u8d26\u53f7\u5bc6\u7801\u6709\u8bef\u54df\u301c\uff5e\u8bf7\u6838\u5bf9\u540e\u518d\u8f93\u5165\u5427";

    /**
     * setup() runs the activity through create, start and resume, so its views exist before the
     * first click.
     */
    static LoginActivity_ loginScreen() {
        return Robolectric.buildActivity(LoginActivity_.class).setup().get();
    }

    /**
     * The id must refer to an EditText, or the cast throws.
     */
    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * The token the app keeps in the "system" preferences under "auth". It is null if never
     * written and "" after a forced logout, as stat14LogsOut checks.
     */
    static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("system", Context.MODE_PRIVATE).getString("auth", null);
    }

    /** Clicks and waits for the screen the app opens next. */
    static Intent clickAndWaitStart(AppTest t, Activity a, int id) throws Exception {
        // The click starts the next screen asynchronously after a network answer. peek waits
        // without consuming, and the final get consumes the intent so later peeks only see newer
        // starts.
        a.findViewById(id).performClick();
        t.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String started(Intent i) { return i.getComponent().getClassName(); }

    /** Logs in by phone on the login screen: the screen then opened, or null (an error toast instead). */
    static Intent phoneLogin(AppTest t, LoginActivity_ a, String phone, String pwd) throws Exception {
        // Snapshotting the toast count makes the wait end on a new toast, not an older one. For
        // example, with 2 toasts shown before, a rejection raising the count to 3 stops the wait.
        int toasts = ShadowToast.shownToastCount();
        // btnlogin reveals the phone login form. Tests call this helper on both fresh and
        // already-used login screens.
        a.findViewById(R.id.btnlogin).performClick();
        type(a, R.id.edtnumber, phone);
        type(a, R.id.edtpwd, pwd);
        a.findViewById(R.id.btnlogin_confirm).performClick();
        t.waitFor(() -> ShadowToast.shownToastCount() > toasts || shadowOf(a).peekNextStartedActivity() != null);
        // Returns null when the wait ended on a toast, because no activity was started. On a
        // timeout, waitFor throws AssertionError instead.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The app started again keeps the login: MainApplication reads the stored token. */
    void restartKeepsLogin(String uid) {
        // Clearing the static forces onCreate to reload the token from preferences. Otherwise the
        // assertion could pass on the value left from the login itself.
        MainApplication.auth = "";
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
        // server.tokens maps each issued token to a uid string, so "1" means the seeded first
        // user.
        assertEquals(uid, server.tokens.get(MainApplication.auth));
    }

    @Test
    public void loginByPhoneWithChecksAndWrongPassword() throws Exception {
        // The empty-field checks raise their toasts synchronously, without a network call, so they
        // are asserted directly without waiting.
        LoginActivity_ a = loginScreen();
        a.findViewById(R.id.btnlogin).performClick();
        a.findViewById(R.id.btnlogin_confirm).performClick();
        assertEquals("帐号不能为空哦！", toast());
        type(a, R.id.edtnumber, "13800000001");
        a.findViewById(R.id.btnlogin_confirm).performClick();
        assertEquals("密码不能为空哦！", toast());

        // A wrong password yields no started screen, the error toast, and a cleared password
        // field.
        assertNull(phoneLogin(this, a, "13800000001", "654321"));
        assertEquals(WRONG, toast());
        assertEquals("", text(a, R.id.edtpwd));
        // The seeded phone 13800000001 with password 123456 logs in as uid "1".
        assertEquals(YYMainActivity.class.getName(), started(phoneLogin(this, a, "13800000001", "123456")));
        assertEquals("1", server.tokens.get(MainApplication.auth));
        restartKeepsLogin("1");
    }

    @Test
    public void loginByAccountNumber() throws Exception {
        LoginActivity_ a = loginScreen();
        a.findViewById(R.id.btnlogin).performClick();
        a.findViewById(R.id.btnlogin_juju).performClick();
        type(a, R.id.edtjujunumber, "100002");
        type(a, R.id.edtjujupwd, "12345");
        a.findViewById(R.id.btnjujulogin).performClick();
        // The password field being emptied signals that the rejection has arrived.
        waitFor(() -> text(a, R.id.edtjujupwd).isEmpty());
        assertEquals("\u8f93\u5165\u7684\u8d26\u53f7\u5bc6\u7801\u6709\u8bef\u54df\u301c\uff5e\u8bf7\u6838\u5bf9\u540e\u518d\u8f93\u2f0a\u5427", toast());
        type(a, R.id.edtjujupwd, "123456");
        idleFor(2000);
        assertEquals(YYMainActivity.class.getName(), started(clickAndWaitStart(this, a, R.id.btnjujulogin)));
        // This path is checked through the token stored in preferences rather than the static
        // MainApplication.auth.
        assertEquals("2", server.tokens.get(stored()));
    }

    @Test
    public void registerThenChooseHobbies() throws Exception {
        LoginActivity_ a = loginScreen();
        a.findViewById(R.id.btnregister).performClick();
        type(a, R.id.edtregphone, "13900000009");
        a.findViewById(R.id.btnreg_getcode).performClick();
        waitFor(() -> "验证码已发出请注意查收".equals(toast()));
        type(a, R.id.edtregcode, "0000");
        a.findViewById(R.id.btnregpre).performClick();
        waitFor(() -> a.findViewById(R.id.layoutmsg).getVisibility() == View.VISIBLE);
        // A wrong code "0000" is reported in the inline message layout, not by a toast.
        assertEquals("验证码错误", text(a, R.id.tvmsg));
        a.findViewById(R.id.iarrow).performClick();
        // server.smsCode returns the code issued for country code "86" and this phone, so the
        // second attempt uses the real code.
        type(a, R.id.edtregcode, server.smsCode("86", "13900000009"));
        idleFor(2000);
        a.findViewById(R.id.btnregpre).performClick();
        waitFor(() -> a.findViewById(R.id.layoutreg2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_back).getVisibility());
        a.findViewById(R.id.btnreg).performClick();
        // The nickname is checked locally before the password or any request.
        assertEquals("昵称不能为空哦！", toast());
        type(a, R.id.edtregnicker, "新人");
        type(a, R.id.edtregpwd, "pw1234");
        Intent choice = clickAndWaitStart(this, a, R.id.btnreg);
        assertEquals(ChoiceActivity.class.getName(), started(choice));
        // server.find looks up the users row whose phone matches, and that row provides the uid
        // for the restart check.
        JSONObject u = server.find("users", "phone", "13900000009");
        assertEquals("新人", u.getString("nick"));
        restartKeepsLogin(u.getString("uid"));

        // Robolectric does not start activities by itself, so ChoiceActivity is built from the
        // intent captured above.
        ChoiceActivity c = Robolectric.buildActivity(ChoiceActivity.class, choice).setup().get();
        GridView grid = c.findViewById(R.id.choice_item_grid);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getCount());
        c.findViewById(R.id.choice_btn).performClick();
        waitFor(() -> "请选择喜好！".equals(toast()));
        // Positions 0 and 2 are expected to be saved as hobby ids "1,3", which the assertion at
        // the end checks.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 0);
        assertEquals(YYMainActivity.class.getName(), started(clickAndWaitStart(this, c, R.id.choice_btn)));
        // ChoiceActivity finishes itself after opening the main screen.
        assertTrue(c.isFinishing());
        assertEquals("1,3", u.getString("hobby"));
    }

    @Test
    public void forgottenPasswordThenNewOneLogsIn() throws Exception {
        LoginActivity_ a = loginScreen();
        a.findViewById(R.id.btnlogin).performClick();
        a.findViewById(R.id.btnlogin_forget).performClick();
        type(a, R.id.edtforgetphone, "13800000002");
        a.findViewById(R.id.btnforget_getcode).performClick();
        // Waits on the server having issued a code instead of on a toast.
        waitFor(() -> server.smsCode("86", "13800000002") != null);
        type(a, R.id.edtforgetcode, server.smsCode("86", "13800000002"));
        a.findViewById(R.id.btnforgetpre).performClick();
        waitFor(() -> a.findViewById(R.id.layoutsetpwd).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_back).getVisibility());
        type(a, R.id.edtnewpwd, "abc999");
        // "abc99" differs from "abc999", so the mismatch toast comes locally.
        type(a, R.id.edtrenewpwd, "abc99");
        a.findViewById(R.id.btnresetpwd_letcheck).performClick();
        assertEquals("两次输入密码不一致！", toast());
        type(a, R.id.edtrenewpwd, "abc999");
        assertEquals(YYMainActivity.class.getName(), started(clickAndWaitStart(this, a, R.id.btnresetpwd_letcheck)));
        assertEquals("密码修改成功", toast());
        // A successful reset leaves the user logged in as uid "2", which survives a restart.
        restartKeepsLogin("2");

        // Each login uses a fresh screen so intents from earlier screens don't mix. The old
        // password 123456 is now refused.
        assertNull(phoneLogin(this, loginScreen(), "13800000002", "123456"));
        assertEquals(YYMainActivity.class.getName(), started(phoneLogin(this, loginScreen(), "13800000002", "abc999")));
    }

    @Test
    public void countryCodePickedIsSent() throws Exception {
        LoginActivity_ a = loginScreen();
        a.findViewById(R.id.country_login).performClick();
        // The picker is started for a result. The next line drains the same start from the plain
        // started queue, so phoneLogin's later peek only sees the main screen.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        CountryNumActivity c = Robolectric.buildActivity(CountryNumActivity.class, pick.intent).setup().get();
        ListView list = c.findViewById(R.id.numlist);
        // The row at the start of section 12 is expected to be the "M" index entry.
        int m = ((SectionIndexer) list.getAdapter()).getPositionForSection(12);
        assertEquals("M", ((Country) list.getAdapter().getItem(m)).getName());
        type(c, R.id.clearable_edit, "meig");
        // Lets the typed filter run. The first visible row is then expected to be the match.
        idleFor(100);
        int us = list.getFirstVisiblePosition();
        assertEquals("美国", ((Country) list.getAdapter().getItem(us)).getName());
        list.performItemClick(null, us, 0);
        assertTrue(c.isFinishing());
        // The two activities are not linked here, so the picker's result code and intent are
        // delivered to the login screen by hand.
        shadowOf(a).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("美国", text(a, R.id.country_login));
        // A number sent with the picked country logs in as seeded uid "3".
        assertEquals(YYMainActivity.class.getName(), started(phoneLogin(this, a, "2025550103", "abcdef")));
        assertEquals("3", server.tokens.get(MainApplication.auth));
    }

    @Test
    public void agreementFromTheServer() throws Exception {
        LoginActivity_ a = loginScreen();
        a.findViewById(R.id.btnregister).performClick();
        a.findViewById(R.id.tvuprotocol).performClick();
        UserProtocolActivity p = Robolectric.buildActivity(UserProtocolActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Waits until the screen shows exactly the protocol content held in the server's database.
        waitFor(() -> text(p, R.id.protocol_content).equals(server.db.getJSONObject("protocol").getString("content")));
        assertTrue(text(p, R.id.version_num_text).startsWith("YUYU版本号："));
        assertEquals(View.VISIBLE, p.getmToolbar().getVisibility());
        p.findViewById(R.id.title_left_imagebutton).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void stat14LogsOut() throws Exception {
        // The token is stored, and then the server forgets every token, so the next request the
        // settings screen makes is answered as unauthorised.
        loginAs("1");
        server.tokens.clear();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.togglebtn).performClick();
        waitFor(s::isFinishing);
        assertEquals("密码已被修改，请重新登录！", toast());
        assertEquals(LoginActivity_.class.getName(), started(shadowOf(s).getNextStartedActivity()));
        // The logout must clear both the static token and the stored one.
        assertEquals("", MainApplication.auth);
        assertEquals("", stored());
    }
}

package la.yuyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lidroid.xutils.HttpUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server, a clean login state, and waiting on the network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        MainApplication.auth = "";
        MainApplication.uid = 0;
        PersonDataActivity.setHeadImgChange(false);
        DetailActivity.mPaintList = null;
        la.yuyu.view.FindView.mDataList = null;
    }

    /** Lets requests still on their way end here, so that their answers don't reach the next test. */
    @After
    public void finishRequests() throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) busy |= t.getName().equals(HttpUtils.THREAD);
            if (!busy) return;
        }
    }

    /** Logs the seeded user in, as a login would leave it. */
    protected String loginAs(String uid) {
        String token = server.login(uid);
        MainApplication.auth = token;
        RuntimeEnvironment.getApplication().getSharedPreferences("system", Context.MODE_PRIVATE).edit().putString("auth", token).commit();
        return token;
    }

    /** Runs the main Looper, letting the network answer, until the condition holds (30 s at most). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String toast() { return ShadowToast.getTextOfLatestToast(); }

    protected static PopupWindow popup() { return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); }

    protected static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /** The intent starts that activity, with that extra when a key is given. */
    protected static void assertStarted(Intent i, Class<?> c, String key, Object value) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        if (key != null) assertEquals(value, i.getExtras().get(key));
    }

    /** Every visible text in a view tree, joined by " | ". */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) b.append("(").append(((AdapterView<?>) v).getCount()).append(" rows) ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    public static String screen(Activity a) {
        return "[" + a.getClass().getSimpleName() + "] " + texts(a.getWindow().getDecorView());
    }
}

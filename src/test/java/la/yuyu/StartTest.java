/*
 * Tests the app's launch path and the HTTP callback's handling of answers it cannot decrypt. With
 * no saved first run, the splash starts the guide for a result and, once handed RESULT_OK, opens
 * login and records the first run. After saveFirstRun the splash shows its layout for about a
 * second before opening the main window, which without a login has one page.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import la.yuyu.common.CallBack;
import la.yuyu.view.CustomViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstRunGoesSplashGuideLogin() {
        MainActivity_ splash = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // On a first run the splash starts the guide for a result and stays alive to receive it.
        Intent guide = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(splash.isFinishing());

        Activity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        g.findViewById(R.id.guide_start).performClick();
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        // The guide's result is handed to the splash explicitly, since the two activities were
        // built separately and nothing links them.
        shadowOf(splash).receiveResult(guide, Activity.RESULT_OK, null);

        assertEquals(LoginActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Finishing the guide path records the first run, so checkFirstRun reports false
        // afterwards.
        assertFalse(((MainApplication) RuntimeEnvironment.getApplication()).checkFirstRun());
    }

    @Test
    public void anAnswerThatFailsToDecryptGoesToOnFailure() {
        // A one-element array lets the anonymous callback record which method ran.
        String[] got = {null};
        new CallBack() {
            @Override
            public void update(JSONObject result) {
                got[0] = "update " + result.getIntValue("stat");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                got[0] = "failure";
            }
        }.onSuccess(new ResponseInfo<>("not an encrypted answer"));
        assertEquals("failure", got[0]);
    }

    @Test
    public void laterRunGoesSplashMainDiscoveryOnly() throws Exception {
        ((MainApplication) RuntimeEnvironment.getApplication()).saveFirstRun();
        MainActivity_ splash = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.root_layout).getVisibility());
        // Advances the scheduler past the splash delay of about one second so it starts the main
        // window.
        idleFor(1100);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(YYMainActivity.class.getName(), main.getComponent().getClassName());

        YYMainActivity window = Robolectric.buildActivity(YYMainActivity.class, main).setup().get();
        CustomViewPager pager = window.findViewById(R.id.content_viewpager);
        // No user is logged in, so the pager holds only the discovery page.
        assertEquals(1, pager.getAdapter().getCount());
    }
}

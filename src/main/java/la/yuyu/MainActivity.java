/*
 * Start-up screen: on first run it opens the guide and, when the guide returns RESULT_OK, goes to
 * login. Otherwise it shows the splash layout for one second and moves to YYMainActivity.
 * AndroidAnnotations builds the view and injects root_image before calling doInit. Back must be
 * pressed twice within two seconds to quit, and the Umeng analytics session follows onResume and
 * onPause.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import la.yuyu.common.L;
import la.yuyu.common.T;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.start_up)
public class MainActivity extends Activity {

    /**
     * Set by the first back press and cleared by a timer two seconds later; being static, it
     * outlives this instance.
     */
    private static Boolean isExit = false;

    MainApplication mainApplication;

    @ViewById(R.id.root_layout)
    FrameLayout root_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setDebugMode(true);
        mainApplication = (MainApplication) getApplicationContext();
    }

    @AfterViews
    void doInit() {
        if (mainApplication.checkFirstRun()) {
            // Request code 0 is matched in onActivityResult, and this activity stays open until
            // the guide returns.
            startActivityForResult(new Intent(this, GuideActivity.class), 0);
        } else {
            root_image.setVisibility(View.VISIBLE);
            // The Handler is made on the UI thread, so the delayed run starts YYMainActivity and
            // finishes this screen there.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(MainActivity.this, YYMainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d("onActivityResult " + requestCode);
        switch (requestCode) {
            case 0:
                L.d("guide_code");
                if (resultCode == RESULT_OK) {
                    // Any result other than RESULT_OK leaves this screen open with nothing
                    // started.
                    LoginActivity_.intent(this).start();
                    finish();
                }
                break;
            default:
                break;

        }
    }

    @Click(R.id.pro_slogan_id)
    void doProcess() {
        T.show(this, "doprocess");
    }

    // 监听退出键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true for back and menu stops the system's default handling, so back
                // never closes the activity directly.
                exitBy2Click();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            T.show(this, "再按一次退出程序");
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            // A second press within the two seconds finishes the activity and ends the whole
            // process.
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

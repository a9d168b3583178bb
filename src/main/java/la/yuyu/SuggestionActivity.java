/*
 * Lets the user type feedback and submit it to the server. onCreate focuses the text field and
 * schedules a Timer task that raises the keyboard; the toolbar's right button rejects empty text
 * and otherwise calls SendSuggestion, which finishes the screen on a success reply. onPause hides
 * the keyboard and onDestroy cancels the timer.
 */
package la.yuyu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;

import java.util.Timer;
import java.util.TimerTask;

import la.yuyu.common.CallBack;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.view.BaseActivity;

public class SuggestionActivity extends BaseActivity{

    private Toolbar mToolbar;
    private EditText mContentEt;
    /**
     * Kept in a field so both the scheduled task and onDestroy can cancel it.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);

        mContentEt=(EditText)findViewById(R.id.suggest_content);
        mContentEt.setFocusable(true);
        mContentEt.requestFocus();

        // Waits 300 ms before asking for the keyboard, giving the focused field time to attach to
        // the window. The task runs on the Timer's own thread, which ends after it, or at
        // onDestroy if the screen goes first.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mContentEt.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mContentEt, 0);
                timer.cancel();
            }

        }, 300);

        initToolbar();
    }

    private void initToolbar() {
        mToolbar = getmToolbar();
        mToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(mToolbar);

        Button bt = (Button) findViewById(R.id.title_right_button);
        bt.setVisibility(View.VISIBLE);
        // The shared title bar's right button is reused as the submit control.
        bt.setText(R.string.submit);
        bt.setTextColor(getResources().getColor(R.color.popwin_content_color));
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; text made of spaces is still sent.
                if(mContentEt.getText().toString().equals(""))
                {
                    T.show(SuggestionActivity.this,"内容不能为空！");
                }
                else {
                    SendSuggestion();
                }
            }
        });

        TextView view = (TextView) findViewById(R.id.title_text);
        view.setText("意见反馈");

        final ImageButton leftBtn = (ImageButton) findViewById(R.id.title_left_imagebutton);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void SendSuggestion() {
        ProtocolUtil.fetch_user_suggestion(mContentEt.getText().toString(),new CallBack(){
            @Override
            public void update(JSONObject object) {
                // The screen closes only when stat is 1 and msg is "success"; any other reply
                // leaves it open with no message, while a network failure shows a toast.
                if( 1 == object.getInteger("stat") ){
                    if ("success".equals(object.getString("msg"))) {
                        T.show(SuggestionActivity.this,"提交成功！");
                        finish();
                    }
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                T.show(SuggestionActivity.this, "提交失败，请稍后再试！");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager inputManager = (InputMethodManager) mContentEt.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard when an input method is active, using the window token of the
        // currently focused view.
        if (inputManager.isActive()) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel does nothing when called again, so this holds whether or not the task
        // already ran and cancelled it.
        timer.cancel();
    }
}

/*
 * Runs a one-screen sign-in flow. It swaps between several stacked layouts: the login/register
 * choice, phone login, 句句 account login, forgotten password, password reset, two registration
 * steps, and a message panel. currLayout records which layout is on screen. Click handlers check
 * the typed fields and call ProtocolUtil; on a stat of 1 they save the returned auth token in
 * MainApplication and in the "system" preferences, then open the next activity. enterAnim and
 * backAnim slide one layout out and another in, and backLayout maps each layout to its parent so
 * the back button and system Back walk the flow in reverse. One shared 60-second counter limits
 * verification-code requests, and notFinish decides whether leaving the screen finishes the
 * activity.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

import la.yuyu.common.CallBack;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.L;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.common.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.login)
public class LoginActivity extends Activity {

	@ViewById(R.id.logo)
	ViewGroup layoutlogo;

	@ViewById(R.id.tvmsg)
	TextView tvmsg;

	@ViewById(R.id.tvdetail)
	TextView tvdetail;

	@ViewById(R.id.layoutmsg)
	ViewGroup layoutmsg;

	@ViewById(R.id.layoutinput)
	RelativeLayout layoutinput;

	@ViewById(R.id.layoutloginreg)
	ViewGroup layoutloginreg;

	@ViewById(R.id.layoutlogin)
	ViewGroup layoutlogin;

	@ViewById(R.id.layoutloginjuju)
	ViewGroup layoutloginjuju;

	@ViewById(R.id.layoutforgetpwd)
	ViewGroup layoutforgetpwd;

	@ViewById(R.id.layoutsetpwd)
	ViewGroup layoutresetpwd;

	@ViewById(R.id.layoutreg)
	ViewGroup layoutreg;

	@ViewById(R.id.layoutreg2)
	ViewGroup layoutreg2;

	@ViewById(R.id.login_back)
	View loginBack;

	@ViewById(R.id.country)
	TextView countrySelect;

	@ViewById(R.id.country_login)
	TextView countrylogin;

	@ViewById(R.id.country_pwd)
	TextView countrypwd;

	@ViewById(R.id.imgbg)
	ImageView imgbg;

	@ViewById(R.id.imgmsk1)
	ImageView imgmsk1;

	@ViewById(R.id.imgmsk2)
	ImageView imgmsk2;

	@ViewById(R.id.imgsource)
	ImageView imgsource;

	@ViewById(R.id.edtnumber)
	EditText edtnumber;

	@ViewById(R.id.edtpwd)
	EditText edtpwd;

	@ViewById(R.id.btnforget_getcode)
	Button btnforgetcode;

	@ViewById(R.id.btnforgetpre)
	Button btnforgetpre;

	@ViewById(R.id.btnreg_getcode)
	Button btnregcode;

	@ViewById(R.id.edtforgetphone)
	EditText edtforgetphone;

	@ViewById(R.id.edtforgetcode)
	EditText edtforgetcode;

	@ViewById(R.id.edtjujunumber)
	EditText edtjujunumber;

	@ViewById(R.id.edtjujupwd)
	EditText edtjujupwd;

	@ViewById(R.id.edtnewpwd)
	EditText edtnewpwd;

	@ViewById(R.id.edtrenewpwd)
	EditText edtrenewpwd;

	@ViewById(R.id.edtregphone)
	EditText edtregphone;

	@ViewById(R.id.edtregcode)
	EditText edtregcode;

	@ViewById(R.id.edtregnicker)
	EditText edtregnicker;

	@ViewById(R.id.edtregpwd)
	EditText edtregpwd;
	
	

	/**
	 * Set in onCreate from the application context. Its auth field receives the token after each
	 * successful login, password reset or registration.
	 */
	MainApplication mainApplication;

	/**
	 * Bound to the tvuprotocol view. regClick shows it for the first registration step, and
	 * backLayout and hideall hide it again.
	 */
	@ViewById(R.id.tvuprotocol)
	View protolayout;

	/**
	 * Set just before opening the country picker or the protocol screen, so onStop keeps this
	 * activity alive. Any other way of leaving, such as starting the main screen, finishes the
	 * activity.
	 */
	private boolean notFinish = false;
	/**
	 * Holds one of the CONST_ values. backLayout, backClick, onBackPressed and AnimListener all
	 * read it, so every screen switch must update it.
	 */
	int currLayout = CONST_LOGINREG;
	/**
	 * Loaded once in doInit and reused for every transition, so a fresh AnimListener is attached
	 * before each start.
	 */
	Animation animLeft;
	Animation animRight;
	Animation animEnterLeft;
	Animation animEnterRight;

	/**
	 * Dialling code and display name, replaced together when the picker returns result code 1. The
	 * code is sent with every login, code, check and register request.
	 */
	private String mCountryCode = "86";
	private String mCountryName = "中国";
	/**
	 * Screen identifiers stored in currLayout. Their values only need to be distinct, because they
	 * are only compared with each other.
	 */
	static final int CONST_MSG = 0;
	static final int CONST_LOGINREG = 1;
	static final int CONST_LOGIN = 2;
	static final int CONST_LOGINJUJU = 3;
	static final int CONST_FORGETPWD = 4;
	static final int CONST_RESETPWD = 5;
	static final int CONST_REG1 = 6;
	static final int CONST_REG2 = 7;
	/**
	 * Re-enables a submit button two seconds after it was disabled, keyed by message what: 1 is
	 * phone login, 2 is registration step one, 3 is registration, 4 is 句句 login. The delay is
	 * fixed and does not wait for the server reply, so it only limits rapid repeated taps.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 登录
				findViewById(R.id.btnlogin_confirm).setEnabled(true);
				break;
			case 2:// 注册第一步checkphone，看是不是注册过
				findViewById(R.id.btnregpre).setEnabled(true);
				break;
			case 3:// 注册
				findViewById(R.id.btnreg).setEnabled(true);
				break;
			case 4:// 句句账号登录
				findViewById(R.id.btnjujulogin).setEnabled(true);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object must be a MainApplication, or this cast throws
		// ClassCastException.
		mainApplication = (MainApplication) getApplicationContext();
	}

	@AfterViews
	void doInit() {// 静态数据加载,仅一次
		// Starts on the login/register choice, with every other layout and the back button hidden.
		hideall();
		layoutloginreg.setVisibility(View.VISIBLE);
		currLayout = CONST_LOGINREG;
		animLeft = AnimationUtils.loadAnimation(this, R.anim.item_anim_left);
		animRight = AnimationUtils.loadAnimation(this, R.anim.item_anim_right);
		animEnterLeft = AnimationUtils.loadAnimation(this, R.anim.item_anim_enter_left);
		animEnterRight = AnimationUtils.loadAnimation(this, R.anim.item_anim_enter_right);
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);

				// 进行一些必要的计算，我这是需要计算键盘高度，所以取到了这个值
				// 进行UI的更新
				int displayHight = rect.bottom - rect.top;
				int hight = decorView.getHeight();
				// Treats the soft keyboard as open when less than 80% of the decor view height is
				// visible. For example, 1000 of 1920 px gives about 0.52, so the logo is hidden to
				// make room for the inputs. 1850 of 1920 gives about 0.96, so the logo is shown.
				boolean visible = ((double) displayHight / hight) < 0.8;
				if (!visible) {
					layoutlogo.setVisibility(View.VISIBLE);
				} else {
					layoutlogo.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Forward slide. The entering view becomes VISIBLE when animEnterRight starts, and the leaving
	 * view becomes GONE when animLeft ends. Callers set currLayout first, because the end callback
	 * reads it to decide whether the back button shows.
	 */
	public void enterAnim(View leaveView, View enterView) {
		animLeft.setAnimationListener(new AnimListener(leaveView, null));
		leaveView.startAnimation(animLeft);
		animEnterRight.setAnimationListener(new AnimListener(null, enterView));
		enterView.startAnimation(animEnterRight);

	}

	/**
	 * Reverse of enterAnim, using animRight for the leaving view and animEnterLeft for the
	 * entering one, with the same currLayout ordering rule.
	 */
	public void backAnim(View leaveView, View enterView) {
		animRight.setAnimationListener(new AnimListener(leaveView, null));
		leaveView.startAnimation(animRight);
		animEnterLeft.setAnimationListener(new AnimListener(null, enterView));
		enterView.startAnimation(animEnterLeft);

	}

	/**
	 * Also hides the message panel, the protocol link and the back button. Callers that switch
	 * screens without animation must then make both the target layout and the back button visible
	 * themselves.
	 */
	void hideall() {// 隐藏所有布局
		layoutloginreg.setVisibility(View.GONE);
		layoutlogin.setVisibility(View.GONE);
		layoutloginjuju.setVisibility(View.GONE);
		layoutforgetpwd.setVisibility(View.GONE);
		layoutresetpwd.setVisibility(View.GONE);
		layoutreg.setVisibility(View.GONE);
		layoutreg2.setVisibility(View.GONE);
		layoutmsg.setVisibility(View.GONE);
		protolayout.setVisibility(View.GONE);
 		loginBack.setVisibility(View.GONE);
	}

	@Click(R.id.login_back)
	void backClick() {
		// On the first screen the on-screen back button closes the activity; anywhere else it
		// steps back one layout.
		if (currLayout == CONST_LOGINREG) {
			finish();
		} else {
			backLayout();
		}
	}

	/**
	 * All three country labels open the same picker with request code 0. notFinish stops onStop
	 * from finishing this activity while the picker is in front.
	 */
	@Click(R.id.country)
	void click() {
		notFinish = true;
		Intent mIntent = new Intent(this, CountryNumActivity.class);
		startActivityForResult(mIntent, 0);
	}

	@Click(R.id.country_login)
	void click2() {
		notFinish = true;
		Intent mIntent = new Intent(this, CountryNumActivity.class);
		startActivityForResult(mIntent, 0);
	}

	@Click(R.id.country_pwd)
	void click1() {
		notFinish = true;
		Intent mIntent = new Intent(this, CountryNumActivity.class);
		startActivityForResult(mIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code. Only 1 is handled: it updates all
		// three labels and the dialling code from the name and num extras. Any other result, such
		// as a cancel, keeps the previous country.
		switch (resultCode) {

		case 1:
			mCountryName = data.getStringExtra("name");
			countrySelect.setText(mCountryName);
			countrylogin.setText(mCountryName);
			countrypwd.setText(mCountryName);
			mCountryCode = data.getStringExtra("num");
			break;
		}
	}

	/**
	 * Each case sets currLayout to the parent screen before the reverse slide starts.
	 * Reset-password and registration step two were entered without animation but are left with
	 * one.
	 */
	void backLayout() {

		L.d(currLayout + "aaa ");
		switch (currLayout) {
		case CONST_MSG:
			// Only hides the panel; currLayout is left unchanged.
			hideMsg();
			break;
		case CONST_LOGINREG:
			currLayout = CONST_LOGINREG;
			// Sends the user to the home screen and then ends this app's process.
			Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.addCategory(Intent.CATEGORY_HOME);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    startActivity(intent);
		    Process.killProcess(Process.myPid());
			break;
		case CONST_LOGIN:
			currLayout = CONST_LOGINREG;
			backAnim(layoutlogin, layoutloginreg);
			// Both ways back to the choice screen hide the protocol link that regClick showed.
			protolayout.setVisibility(View.GONE);
			break;
		case CONST_LOGINJUJU:
			currLayout = CONST_LOGIN;
			backAnim(layoutloginjuju, layoutlogin);
			break;
		case CONST_FORGETPWD:
			currLayout = CONST_LOGIN;
			backAnim(layoutforgetpwd, layoutlogin);
			break;
		case CONST_RESETPWD:
			currLayout = CONST_FORGETPWD;
			backAnim(layoutresetpwd, layoutforgetpwd);
			break;
		case CONST_REG1:
			currLayout = CONST_LOGINREG;
			backAnim(layoutreg, layoutloginreg);
			protolayout.setVisibility(View.GONE);
			break;
		case CONST_REG2:
			currLayout = CONST_REG1;
			backAnim(layoutreg2, layoutreg);
			break;
			
		}
		L.d(currLayout + " ");
	}

	@Click(R.id.btnlogin)
	void loginClick() {
		// currLayout is set before the slide, so AnimListener shows the back button when the slide
		// ends.
		currLayout = CONST_LOGIN;
		MobclickAgent.onEvent(this, "btnlogin");
		enterAnim(layoutloginreg, layoutlogin);
	}

	@Click(R.id.btnregister)
	void regClick() {
		MobclickAgent.onEvent(this, "registerbutton");
		currLayout = CONST_REG1;
		enterAnim(layoutloginreg, layoutreg);
		// The protocol link is visible only while on the first registration step.
		protolayout.setVisibility(View.VISIBLE);
	}

	@Click(R.id.btnlogin_confirm)
	void doLogin() {// 登录确认
		String uname = edtnumber.getText().toString().trim();
		String pwd = edtpwd.getText().toString().trim();
		if (Util.isEmpty(uname)) {
			T.show(this, "帐号不能为空哦！");
			return;
		} else if (Util.isEmpty(pwd)) {
			T.show(this, "密码不能为空哦！");
			return;
		}

		// Disables the button until message 1 re-enables it two seconds later. The request then
		// goes out with login type "1" and the selected country code.
		findViewById(R.id.btnlogin_confirm).setEnabled(false);
		mHandler.sendEmptyMessageDelayed(1, 2 * 1000);
		ProtocolUtil.fetch_user_login(mCountryCode, "1", uname, pwd, new CallBack() {

			@Override
			public void update(JSONObject jsonObject) {
				if (jsonObject.getInteger("stat") == 1) {
					// The token is kept in memory and saved to preferences before YYMainActivity
					// starts.
					mainApplication.auth = jsonObject.getJSONObject("result").getString("auth");
					 putSharePreference(mainApplication.auth);
					 startActivity(new Intent(LoginActivity.this, YYMainActivity.class));
				} else {
					// On any stat other than 1, the password is cleared and focused so only it
					// needs retyping.
					edtpwd.setText("");
					edtpwd.requestFocus();
					T.show(LoginActivity.this, "\u8f93\u2f0a\u7684\u8d26\u53f7\u5bc6\u7801\u6709\u8bef\u54df\u301c\uff5e\u8bf7\u6838\u5bf9\u540e\u518d\u8f93\u5165\u5427");

				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Transport failures are reported through ProtocolUtil.toastFail, and the button
				// comes back through the handler.
				ProtocolUtil.toastFail(LoginActivity.this, e);
			}
		});

	}

	/**
	 * Stores the token under key auth in the private "system" preferences file, replacing any
	 * earlier token.
	 */
	public void putSharePreference(String auth) {
		// commit writes synchronously on the calling thread, before the main screen starts.
		SharedPreferences sp = getSharedPreferences("system", Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putString("auth", auth);
		e.commit();
	}

	@Click(R.id.btnlogin_juju)
	void jujuClick() {
		currLayout = CONST_LOGINJUJU;
		enterAnim(layoutlogin, layoutloginjuju);
	}

	@Click(R.id.btnorphone)
	void phoneClick() {
		currLayout = CONST_LOGIN;
		// Goes back to phone login with the same slide as backLayout's CONST_LOGINJUJU case.
		backAnim(layoutloginjuju, layoutlogin);
	}



	@Click(R.id.btnlogin_forget)
	void forgetClick() {
		currLayout = CONST_FORGETPWD;
		enterAnim(layoutlogin, layoutforgetpwd);
	}

	@Click(R.id.btnjujulogin)
	void doJujuLogin() {// 句句账号登录
		String jujunumber = edtjujunumber.getText().toString().trim();
		String jujupwd = edtjujupwd.getText().toString().trim();
		if (Util.isEmpty(jujunumber)) {
			T.show(this, "帐号不能为空哦！");
			return;
		} else if (Util.isEmpty(jujupwd)) {
			T.show(this, "密码不能为空哦！");
			return;
		}

		// Same flow as doLogin, but it reads the 句句 fields, sends login type "2" and uses handler
		// message 4.
		findViewById(R.id.btnjujulogin).setEnabled(false);
		mHandler.sendEmptyMessageDelayed(4, 2 * 1000);
		ProtocolUtil.fetch_user_login(mCountryCode, "2", jujunumber, jujupwd, new CallBack() {

			@Override
			public void update(JSONObject jsonObject) {
				if (jsonObject.getInteger("stat") == 1) {
					mainApplication.auth = jsonObject.getJSONObject("result").getString("auth");
					 putSharePreference(mainApplication.auth);
					 startActivity(new Intent(LoginActivity.this, YYMainActivity.class));

				} else {
					edtjujupwd.setText("");
					edtjujupwd.requestFocus();
					T.show(LoginActivity.this, "\u8f93\u5165\u7684\u8d26\u53f7\u5bc6\u7801\u6709\u8bef\u54df\u301c\uff5e\u8bf7\u6838\u5bf9\u540e\u518d\u8f93\u2f0a\u5427");

				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				ProtocolUtil.toastFail(LoginActivity.this, e);
			}
		});
	}

	/**
	 * Seconds left before another code may be requested; 0 means a request is allowed. The
	 * registration and forgotten-password buttons share this counter and the one runnable, so a
	 * countdown started from either one blocks both.
	 */
	int leftSecond = 0;
	Handler hander = new Handler();
	/**
	 * Ticks once a second. Started at 60, it shows 59 down to 0; the next tick finds 0, restores
	 * both button labels and stops reposting. So the labels read 0 after 60 s and revert after 61
	 * s.
	 */
	Runnable leftRunable = new Runnable() {
		public void run() {
			if (leftSecond > 0) {
				leftSecond--;
				btnregcode.setText("剩余" + leftSecond + "秒");
				btnforgetcode.setText("剩余" + leftSecond + "秒");
			} else {
				btnregcode.setText("获取验证码");
				btnforgetcode.setText("获取验证码");
				hander.removeCallbacks(leftRunable);
				return;
			}
			hander.postDelayed(this, 1000);
		}
	};

	@Click(R.id.btnforget_getcode)
	void doForgetGetcode() {// 手机找回密码
		String phone = edtforgetphone.getText().toString().trim();
		if (Util.isEmpty(phone)) {
			T.show(this, "手机号不能为空哦！");
			return;
		}

		// A tap during the countdown does nothing. The countdown starts before the server answers,
		// so it also runs when the request fails.
		if (leftSecond == 0) {
			leftSecond = 60;
			hander.postDelayed(leftRunable, 1000);
			ProtocolUtil.fetch_user_phoneauth(mCountryCode, phone, new CallBack() {

				@Override
				public void update(JSONObject jsonObject) {
					int result = jsonObject.getInteger("stat");
					if (result == 1) {
						T.show(LoginActivity.this, "验证码已发出请注意查收");
					} else {
						T.show(LoginActivity.this, jsonObject.getString("msg"));
					}

				}

				@Override
				public void onFailure(HttpException e, String s) {
					ProtocolUtil.toastFail(LoginActivity.this, e);
				}
			});
		}
	}

	@Click(R.id.btnforgetpre)
	void doForgetpre() {// 验证找回密码码
		String forgetphone = edtforgetphone.getText().toString().trim();
		String forgetcode = edtforgetcode.getText().toString().trim();
		if (Util.isEmpty(forgetphone)) {
			T.show(this, "手机号不能为空哦！");
			return;
		} else if (Util.isEmpty(forgetcode)) {
			T.show(this, "验证码不能为空哦！");
			return;
		}
		// On stat 1 it moves straight to the reset layout. Otherwise it shows the message panel
		// instead of a toast.
		ProtocolUtil.fetch_user_checkphone(mCountryCode, forgetphone, forgetcode, new CallBack() {

			@Override
			public void update(JSONObject jsonObject) {
				int result = jsonObject.getInteger("stat");
				if (result == 1) {
					currLayout = CONST_RESETPWD;
					// Switches screens without animation. hideall also hides the back button, so it
					// is shown again here.
					hideall();
					layoutresetpwd.setVisibility(View.VISIBLE);
					loginBack.setVisibility(View.VISIBLE);
				} else {
					showMsg("该手机号未注册过，不能找回密码");

				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				ProtocolUtil.toastFail(LoginActivity.this, e);
			}
		});
	}

	@Click(R.id.btnresetpwd_letcheck)
	void doSetpwd() {// 设置新密码
		// Reuses the phone and code from the forgotten-password layout, because the reset layout
		// only asks for the new password twice.
		String forgetphone = edtforgetphone.getText().toString().trim();
		String forgetcode = edtforgetcode.getText().toString().trim();
		String newpwd = edtnewpwd.getText().toString().trim();
		String renewpwd = edtrenewpwd.getText().toString().trim();
		// Both entries must be non-empty and equal after trimming.
		if ((Util.isEmpty(newpwd)) || (Util.isEmpty(renewpwd))) {
			T.show(this, "密码不能为空哦！");
			return;
		} else if (!newpwd.equals(renewpwd)) {
			T.show(this, "两次输入密码不一致！");
			return;
		}
		ProtocolUtil.fetch_user_forgetpassword(mCountryCode, forgetphone, forgetcode, newpwd, new CallBack() {

			@Override
			public void update(JSONObject jsonObject) {
				int result = jsonObject.getInteger("stat");
				if (result == 1) {
					T.show(LoginActivity.this, "密码修改成功");
					// A successful reset also signs the user in, saving the returned token the
					// same way a login does.
					mainApplication.auth = jsonObject.getJSONObject("result").getString("auth");
					putSharePreference(mainApplication.auth);
					startActivity(new Intent(LoginActivity.this, YYMainActivity.class));
				} else {
					showMsg(jsonObject.getString("msg"));
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				ProtocolUtil.toastFail(LoginActivity.this, e);
			}
		});

	}

	@Click(R.id.tvuprotocol)
	void protocolClick() {
		// Keeps this activity alive while the protocol screen is in front; onResume clears the
		// flag when it returns.
		notFinish = true;
		startActivity(new Intent(this, UserProtocolActivity.class));
	}

	@Click(R.id.btnreg_getcode)
	void doRegGetcode() {// 注册1获取验证码
		String phone = edtregphone.getText().toString().trim();
		if (Util.isEmpty(phone)) {
			T.show(this, "手机号不能为空哦！");
			return;
		}

		// Works like doForgetGetcode but reads the registration phone field, and it shares the
		// same countdown.
		if (leftSecond == 0) {
			leftSecond = 60;
			hander.postDelayed(leftRunable, 1000);
			ProtocolUtil.fetch_user_phoneauth(mCountryCode, phone, new CallBack() {

				@Override
				public void update(JSONObject jsonObject) {
					int result = jsonObject.getInteger("stat");
					if (result == 1) {
						T.show(LoginActivity.this, "验证码已发出请注意查收");
					} else {
						T.show(LoginActivity.this, jsonObject.getString("msg"));
					}

				}

				@Override
				public void onFailure(HttpException e, String s) {
					ProtocolUtil.toastFail(LoginActivity.this, e);
				}
			});
		}
	}

	@Click(R.id.btnregpre)
	void doRegPre() {// 注册1检验验证码

		String phone = edtregphone.getText().toString().trim();
		String code = edtregcode.getText().toString().trim();
		if (Util.isEmpty(phone)) {
			T.show(this, "手机号不能为空哦！");
			return;
		}
		if (Util.isEmpty(code)) {
			T.show(this, "验证码不能为空哦！");
			return;
		}

		// Disables the button until message 2 re-enables it two seconds later.
		findViewById(R.id.btnregpre).setEnabled(false);
		mHandler.sendEmptyMessageDelayed(2, 2 * 1000);
		ProtocolUtil.fetch_user_checkphone(mCountryCode, phone, code, new CallBack() {

			@Override
			public void update(JSONObject jsonObject) {
				if (jsonObject.getInteger("stat") == 1) {
					// Switches to step two without animation, then shows the back button again
					// because hideall hid it.
					hideall();
					layoutreg2.setVisibility(View.VISIBLE);
					loginBack.setVisibility(View.VISIBLE);
					currLayout = CONST_REG2;
				} else {
					showMsg(jsonObject.getString("msg"));
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				ProtocolUtil.toastFail(LoginActivity.this, e);
			}
		});
	}

	@Click(R.id.btnreg)
	void doReg() {// 注册2
		// Phone and code come from step one, which already required them, so only the nickname and
		// password are checked here.
		String phone = edtregphone.getText().toString().trim();
		String code = edtregcode.getText().toString().trim();
		String nick = edtregnicker.getText().toString().trim();
		String pwd = edtregpwd.getText().toString().trim();
		if (Util.isEmpty(nick)) {
			T.show(this, "昵称不能为空哦！");
			return;
		}
		if (Util.isEmpty(pwd)) {
			T.show(this, "密码不能为空哦！");
			return;
		}
		findViewById(R.id.btnreg).setEnabled(false);
		mHandler.sendEmptyMessageDelayed(3, 2 * 1000);
		ProtocolUtil.fetch_user_register(mCountryCode, phone, code, nick, pwd, new CallBack() {

			@Override
			public void update(JSONObject jsonObject) {
				if (jsonObject.getInteger("stat") == 1) {
					T.show(LoginActivity.this, "注册成功");
					mainApplication.auth = jsonObject.getJSONObject("result").getString("auth");
					putSharePreference(mainApplication.auth);
					// A new account opens ChoiceActivity instead of the main screen.
					startActivity(new Intent(LoginActivity.this, ChoiceActivity.class));
				} else {
					showMsg(jsonObject.getString("msg"));
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ProtocolUtil.toastFail(LoginActivity.this, e);
			}
		});
	}
	
	

	@Click(R.id.iarrow)
	void doProcess() {// 从最顶层返回
		// The arrow on the message panel closes it and clears both texts.
		hideMsg();
	}

	/**
	 * Runs on every window focus gain. It hides the layered views, fills imgbg with a rectangle
	 * the size of area two, draws a circle at 80% of area three's width into imgmsk1, and insets
	 * the regmask drawable by a 2% border in imgmsk2. It then lays layoutinput over the circle.
	 */
	void drawBg() {// 圆圈背景绘制
		L.d("drawBg");
		StringBuilder sb = new StringBuilder();
		ImageUtil.getAreaOne(this);// 全屏（有背景图）
		ImageUtil.Dimension dimen2 = ImageUtil.getAreaTwo(this);// 内圆外的矩形（无背景图）
		ImageUtil.Dimension dimen3 = ImageUtil.getAreaThree(this);// 外圆

		tvmsg.setText(sb.toString());
		layoutlogo.setVisibility(View.GONE);

		imgbg.setVisibility(View.GONE);
		imgmsk1.setVisibility(View.GONE);
		imgmsk2.setVisibility(View.GONE);
		layoutinput.setVisibility(View.GONE);
		// For example, an outer width of 1000 gives newW 800 and a left margin of 100; with top
		// 100, imgmsk1 sits at (100, 100).
		int newW = (int) Math.round(dimen3.mWidth * 0.8);
		int newH = newW;
		int left = (dimen3.mWidth - newW) / 2;
		int top = 100;
		Bitmap bitmap = ImageUtil.drawRect(this, dimen2.mWidth, dimen2.mHeight, R.color.inner_circle_color);
		imgbg.setImageBitmap(bitmap);
		imgbg.setVisibility(View.VISIBLE);
		Bitmap newbitmap = ImageUtil.drawCircle(this, newW, newH, R.color.white_circle_color);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(newW, newH);
		param.setMargins(left, top, left, 0);
		imgmsk1.setLayoutParams(param);
		imgmsk1.setImageBitmap(newbitmap);
		imgmsk1.setVisibility(View.VISIBLE);

		// With newW 800 the border is 16, so imgmsk2 is 768 square at (116, 116), centred inside
		// the circle.
		int border = (int) (newW * 0.02);
		FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(newW - border * 2, newH - border * 2);
		param2.setMargins(left + border, top + border, left, 0);
		imgmsk2.setLayoutParams(param2);
		imgmsk2.setImageResource(R.drawable.regmask);
		imgmsk2.setVisibility(View.VISIBLE);

		layoutinput.setLayoutParams(param);
		layoutinput.setVisibility(View.VISIBLE);

		layoutlogo.setVisibility(View.VISIBLE);
	}

	/**
	 * Decodes a raw resource at 16 bits per pixel (RGB_565, no alpha), half the memory of
	 * ARGB_8888. The purgeable flags let older platforms drop and re-decode the pixel data.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Each half of a transition gets its own instance. The entering side holds only displayView,
	 * made VISIBLE when its animation starts; the leaving side holds only dismissView, made GONE
	 * when its animation ends.
	 */
	public class AnimListener implements Animation.AnimationListener {

		private View dismissView;
		private View displayView;

		public AnimListener(View dismissView, View displayView) {
			this.dismissView = dismissView;
			this.displayView = displayView;
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			if (displayView != null)
				displayView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			if (dismissView != null)
				dismissView.setVisibility(View.GONE);
			// Both ends of a transition set the back button from currLayout, so it is hidden only
			// on the login/register choice.
			if (currLayout == CONST_LOGINREG)
				loginBack.setVisibility(View.GONE);
			else {
				loginBack.setVisibility(View.VISIBLE);
			}
			
		}
	}

	void showMsg(String msg) {
		// Shows the message panel with an empty detail line.
		showMsg(msg, "");

	}

	void hideMsg() {
		layoutmsg.setVisibility(View.GONE);
		tvmsg.setText("");
		tvdetail.setText("");
	}

	/**
	 * The panel is shown over the current layout, which stays visible underneath.
	 */
	void showMsg(String msg, String detail) {
		layoutmsg.setVisibility(View.VISIBLE);
		tvmsg.setText(msg);
		tvdetail.setText(detail);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		L.d("onConfigurationChanged");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs again whenever focus returns, such as after the picker closes, so the circle is
		// redrawn for the current window size.
		if (hasFocus) {
			drawBg();
		}
	}

	@Override
	public void onBackPressed() {
		if (currLayout == CONST_LOGINREG) {
			super.onBackPressed();
		} else {
			backLayout();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unless notFinish was set, leaving this screen finishes it. Once the main screen opens,
		// this activity is no longer in the back stack.
		if (!notFinish) {
			this.finish();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Clearing the flag here means it covers only one trip to the picker or the protocol
		// screen. The analytics resume call is paired with the pause call in onPause.
		notFinish = false;
		MobclickAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
		
	}
}

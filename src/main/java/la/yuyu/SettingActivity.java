/*
 * Runs the settings screen, where buttons open other screens, check for updates, clear caches or
 * log out. A switch controls subtitles, updating MainApplication.isSubtitles and sending the value
 * to the server. The version check, cache clearing and logout go through ProtocolUtil callbacks.
 * The version check stores the server's "msg" and parsed Version in fields, then posts to
 * mHandler, which opens the matching popup. All three popups share mPopupWindow, so a dismiss
 * always acts on the popup opened most recently.
 */
package la.yuyu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Version;
import la.yuyu.view.BaseActivity;

/**
 * Serves as the click listener for every settings button, which onClick dispatches by view id.
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

private Button mEditPersonBtn, mCleanBtn, mSendBtn, mAboutBtn, mExitBtn,checkUpdateBtn;
private Toolbar mToolbar;
	private Switch toggleButton;
	/**
	 * Holds only the latest popup, since each show method overwrites it and the handler and button
	 * listeners dismiss through this field.
	 */
	private PopupWindow mPopupWindow;
	private Display display;
	private RelativeLayout rootView;
	private Version mVersion;
	/**
	 * Created during activity construction on the main thread, so callbacks can post here and the
	 * popups are built on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_VERSION_UPDATE_NO:
				showUpdateNo();
				break;
			case MSG_VERSION_UPDATE_YES:
				showUpdateYes();
				break;
				// Arrives 1500 ms after showUpdateNo to auto-close its popup.
				case MSG_VERSION_UPDATE_DISMISS:
					mPopupWindow.dismiss();

				default:
					break;
				}
		}
	};
	/**
	 * Holds the last "msg" from the version response, written before the handler message is sent
	 * so showUpdateNo and showUpdateYes can read it.
	 */
	private String message;
	private final static int MSG_VERSION_UPDATE_NO = 1;
	private final static int MSG_VERSION_UPDATE_YES = 2;
	private final static int MSG_VERSION_UPDATE_DISMISS = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
		WindowManager windowManager = getWindow().getWindowManager();
		display = windowManager.getDefaultDisplay();
		mEditPersonBtn = (Button) findViewById(R.id.edit_person);
		mEditPersonBtn.setOnClickListener(this);
		checkUpdateBtn=(Button)findViewById(R.id.check_update);
		checkUpdateBtn.setOnClickListener(this);
		toggleButton=(Switch)findViewById(R.id.togglebtn);
		// Any value other than "0" or "1" leaves the switch in its layout default.
		if("0".equals(MainApplication.isSubtitles)){
			toggleButton.setChecked(false);
		}else if("1".equals(MainApplication.isSubtitles)){
			toggleButton.setChecked(true);
		}
		// The listener is attached after the initial setChecked, so restoring the saved state does
		// not post to the server.
		toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//0  关闭   1  开启
				String value=isChecked?"1":"0";
				// The global value changes before the server replies, and neither a failure nor an
				// error stat sets it back.
				MainApplication.isSubtitles=value;
				postData(value);
			}
		});
		mCleanBtn = (Button) findViewById(R.id.clean_cache);
		mCleanBtn.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.setting_send);
		mSendBtn.setOnClickListener(this);
		mAboutBtn = (Button) findViewById(R.id.setting_about);
		mAboutBtn.setOnClickListener(this);
		mExitBtn = (Button) findViewById(R.id.setting_exit);
		mExitBtn.setOnClickListener(this);
		rootView = (RelativeLayout) findViewById(R.id.settin_root);
		initToolbar();
	}
	/**
	 * Sends the isSubtitles field. Stat 1 does nothing, stat 14 logs the user out, any other stat
	 * shows the server's msg, and a network failure shows a short failure toast.
	 */
	public void postData(String value) {
		ProtocolUtil.fetch_person_modifydata("isSubtitles", value, new CallBack() {

					@Override
					public void update(JSONObject jsonObject) {

						if (jsonObject.getInteger("stat") == 1) {
							
							
							
						} else if (jsonObject.getInteger("stat") == 14) {
							CommonUtil.Logout(SettingActivity.this);
						} else {
							T.show(SettingActivity.this, ""
									+ jsonObject.getString("msg"));

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						T.showShort(SettingActivity.this, "名称修改失败");
					}

				});

	}
	private void initToolbar() {
		mToolbar = getmToolbar();
		mToolbar.setVisibility(View.VISIBLE);
		// The right title button is hidden, so its finish listener runs only if something makes it
		// visible again.
		Button bt = (Button) findViewById(R.id.title_right_button);
		bt.setVisibility(View.GONE);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("设置");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.title_left_imagebutton);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.edit_person:
				Intent intent = new Intent();
				intent.setClass(this, PersonDataActivity.class);
				startActivity(intent);
				break;
			case R.id.check_update:
			    checkVersion();

				break;
			case R.id.clean_cache:
				ClearOverDialog(rootView);
				break;
			case R.id.setting_send:
				Intent intent1 = new Intent();
				intent1.setClass(this, SuggestionActivity.class);
				startActivity(intent1);
				break;
			case R.id.setting_about:
				Intent intent2 = new Intent();
				intent2.setClass(this, UserProtocolActivity.class);
				startActivity(intent2);
				break;
			case R.id.setting_exit:
				// Only a hint to the VM, and the logout that follows finishes asynchronously in
				// its callback.
				System.gc();
				UserLogout();
				break;
		}
	}
	/**
	 * Stat 1 shows the no-update popup, stat 3 parses "result" into mVersion and shows the update
	 * popup, and stat 14 logs out. Other stats and network failures show nothing.
	 */
	public void checkVersion() {
		ProtocolUtil.fetch_version_update(new CallBack() {
			@Override
			public void update(JSONObject jsonObject) {
				int stat = jsonObject.getInteger("stat");
				message = jsonObject.getString("msg");
				if (stat == 1) {
					//更新提示
					mHandler.sendEmptyMessage(MSG_VERSION_UPDATE_NO);
				} else if (stat == 3) {
					JSONObject versonObject = jsonObject.getJSONObject("result");
					// Round-trips the sub-object through a JSON string so fastjson maps its fields
					// onto Version.
					mVersion = JSON.parseObject(versonObject.toJSONString(),Version.class);
					mHandler.sendEmptyMessage(MSG_VERSION_UPDATE_YES);
				} else if (stat == 14) {
					CommonUtil.Logout(SettingActivity.this);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	/**
	 * 版本提升
	 */
	public void showUpdateNo() {
		int width = (int) getResources().getDimension(R.dimen.dialog_width);
		// The height comes from the settings button dimension, which makes this a short one-line
		// notice rather than a full dialog.
		int hight = (int) getResources().getDimension(R.dimen.setting_main_button_high);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.update_dialog, null, true);
		mPopupWindow = new PopupWindow(view, width, hight, true);
		// 设置PopuWindow的位置
		int[] location = new int[2];
		rootView.getLocationInWindow(location);
		// Centred horizontally and offset by -100 on the y axis, relative to the window that holds
		// rootView.
		mPopupWindow.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, -100);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		TextView textView=(TextView)view.findViewById(R.id.dialog_msg);
		textView.setGravity(Gravity.CENTER);
		textView.setText(message);
		// Schedules the dismiss through mHandler rather than needing a button, so the notice
		// closes by itself.
		mHandler.sendEmptyMessageDelayed(MSG_VERSION_UPDATE_DISMISS,1500);
	}
	/**
	 *
	 * 版本更新提升
	 */
	public void showUpdateYes() {
		int width = (int) getResources().getDimension(R.dimen.dialog_width);
		int hight = (int) getResources().getDimension(R.dimen.dialog_hight);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		// Reuses the clean-cache dialog layout, replacing its title and content text with the
		// version message and description.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.clean_dialog,
		                                              null, true);
		mPopupWindow = new PopupWindow(view, width, hight, true);
		int[] location = new int[2];
		rootView.getLocationInWindow(location);
		mPopupWindow.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, -100);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		Button dConfirmBtn = (Button) view.findViewById(R.id.dialog_ok);
		TextView textView=(TextView)view.findViewById(R.id.dialog_msg);
		textView.setText(message);
		TextView contentView=(TextView)view.findViewById(R.id.dialog_content);
		// mVersion is set in checkVersion before MSG_VERSION_UPDATE_YES is posted, so it is
		// non-null here when reached through the handler.
		contentView.setText(mVersion.getDescription());
		dConfirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				downLoadApk(SettingActivity.this,mVersion);
				mPopupWindow.dismiss();
			}
		});
		Button dConcelBtn = (Button) view.findViewById(R.id.dialog_no);
		// Only when force equals 1 does the cancel button get the default text colour and explicit
		// enabling, otherwise it keeps whatever the layout defines.
		if(mVersion.getForce() == 1){
			dConcelBtn.setTextColor(getResources().getColor(R.color.text_default));
			dConcelBtn.setEnabled(true);
		}
		dConcelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
	}
	/**
	 * Deletes the external cache directory's entries and clears Glide's memory cache on the
	 * calling thread. Glide's disk cache is cleared on a new thread because Glide requires that
	 * call off the main thread.
	 */
	private void CleanCache() {
		deleteFilesByDirectory(getExternalCacheDir());
		Glide.get(this).clearMemory();
		new Thread() {
			public void run() {
				super.run();
				Glide.get(SettingActivity.this).clearDiskCache();
			} ;
		}.start();

	}
	private void ClearOverDialog(View rootView) {
		int width = (int) getResources().getDimension(R.dimen.dialog_width);
		int hight = (int) getResources().getDimension(R.dimen.dialog_hight);
		// Read but not passed on, because the popup uses the same fixed offset as the update
		// dialogs.
		int dialogY= (int) getResources().getDimension(R.dimen.dialog_y);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.clean_dialog,
		                                              null, true);
		mPopupWindow = new PopupWindow(view, width, hight, true);
		// 设置PopuWindow的位置
		int[] location = new int[2];
		rootView.getLocationInWindow(location);
		mPopupWindow.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL, 0, -100);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		Button dConfirmBtn = (Button) view.findViewById(R.id.dialog_ok);
		dConfirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the caches first, then closes the dialog, and no result is reported to
				// the user.
				CleanCache();
				mPopupWindow.dismiss();
			}
		});
		Button dConcelBtn = (Button) view.findViewById(R.id.dialog_no);
		dConcelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});
		// Touches that reach the dialog's background close it. Returning false leaves the event
		// unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPopupWindow.dismiss();
				return false;
			}
		});
	}

	/**
	 * Removes only direct children. A subdirectory is removed only if it is already empty, since
	 * File.delete does not recurse, and a null, missing or non-directory argument does nothing.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
	// 用户退出
	private void UserLogout() {
		ProtocolUtil.fetch_user_logout(new CallBack() {
			@Override
			public void update(JSONObject jsonObject) {
				// Stat 1 leads to a logout only when msg matches this exact text, and any other
				// text does nothing.
				if (jsonObject.getInteger("stat") == 1) {
					if (jsonObject.getString("msg").equals("退出成功")) {
						// 跳到登录页面
						MainApplication.auth = "";
						// Clears auth both in memory and in stored preferences, so a restarted app
						// also starts logged out.
						putSharePreference("");
						finish();
						Intent it = new Intent();
						// CLEAR_TASK with NEW_TASK empties the back stack, so Back from the login
						// screen cannot return to the settings screen.
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						it.setClass(SettingActivity.this, LoginActivity_.class);
						startActivity(it);
					}
				} else if (jsonObject.getInteger("stat") == 14) {
					// Stat 14 also clears the credentials, then asks ActivityManager to restart
					// the package before opening the login screen, without the clear-task flags.
					T.show(SettingActivity.this, "请重新登录！");
					MainApplication.auth = "";
					putSharePreference("");
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
					Intent it2 = new Intent();
					it2.setClass(SettingActivity.this, LoginActivity_.class);
					startActivity(it2);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}
	private void destory() {
		finish();
	}
	/**
	 * Writes the "auth" key in the private "system" preferences. commit() is synchronous, so the
	 * value is on disk before the login screen starts.
	 */
	public void putSharePreference(String auth) {
		SharedPreferences settings = getSharedPreferences("system",
		                                                  Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("auth", auth);
		editor.commit();
	}
}

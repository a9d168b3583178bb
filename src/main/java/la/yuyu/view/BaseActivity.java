/*
 * Base activity for the app's screens. It installs activity_base with a hidden toolbar, places
 * each subclass layout inside its root_layout, tints the status bar and records the bar's height
 * for getPaddingTop. It also sets up Weibo sharing and shows share results as toasts, starts and
 * stops analytics and the accelerometer on resume and pause, and offers helpers for a loading
 * dialog, APK download and install, and a stored version string. setContentView works only after
 * onCreate has installed the base layout, because it looks up root_layout there.
 */
package la.yuyu.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import la.yuyu.MainApplication;
import la.yuyu.R;
import la.yuyu.Widget.LoadingDialog;
import la.yuyu.YYMainActivity;
import la.yuyu.common.CommonUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import la.yuyu.common.T;
import la.yuyu.model.Version;

public abstract class BaseActivity extends AppCompatActivity implements SensorEventListener,IWeiboHandler.Response{
	
	MainApplication application=(MainApplication) getApplication();
	
	private Vibrator vibrator = null; 

	private Toolbar mToolbar;
	
	private LinearLayout rootLayout;
	
	private int padding_top;
	
	private Handler mHandler = new Handler();
	
	private Runnable runnable;
	
	private LoadingDialog myDialog;
	
	/**
	 * The intent extra read in onCreate into mShareType. If it is absent, SHARE_CLIENT is used.
	 */
	public static final String KEY_SHARE_TYPE = "key_share_type";
	
	/** 分享的类型：客户端分享 **/
	public static final int SHARE_CLIENT = 1;
	
	protected IWeiboShareAPI  mWeiboShareAPI = null;
	
	private int mShareType = SHARE_CLIENT;
	
	private String APP_KEY = "YOUR_WEIBO_APP_KEY";
			
	public LoadingDialog getMyDialog() {
		return myDialog;
	}
	private SensorManager sensorManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls super directly because the overridden setContentView looks for root_layout, and
		// that view exists only once this layout is set.
		super.setContentView(R.layout.activity_base);
		initToolbar();
		initSensor();
		runnable = new Runnable() {
			
			@Override
			public void run() {
			}
		};
		mShareType = getIntent().getIntExtra(KEY_SHARE_TYPE, SHARE_CLIENT);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
		mWeiboShareAPI.registerApp();

		// When the activity is recreated, a share response carried in its original intent is
		// handled here. Responses sent to an instance that is already running arrive through
		// onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Only success and failure show a toast. Any other code is ignored.
		switch (baseResponse.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			T.show(this, "分享成功！");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			T.show(this, "Error Message: " + baseResponse.errMsg);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the version under the key "version" in the private "system" preferences.
	 * getXmlPrefence reads it back, with "1.0.0" as the default.
	 */
	protected void setXmlPrefence(String version){
		SharedPreferences sharePrefence = getSharedPreferences("system",  
                Context.MODE_PRIVATE);  
				SharedPreferences.Editor editor = sharePrefence.edit();  
				editor.putString("version",version); 
				editor.commit(); 
	}
	
	protected String getXmlPrefence(){
		SharedPreferences sharePrefence = getSharedPreferences("system",  
                Context.MODE_PRIVATE);
		return sharePrefence.getString("version", "1.0.0");
	}
	
	public void downLoadApk(final Context cxt,Version version) {
		HttpUtils httpUtils = new HttpUtils();
		String path = version.getDownloadUrl();
		// The file keeps the last path segment of the URL. For example, a URL ending in /app.apk
		// is saved as app.apk under CommonUtil.downLoadAPK.
		String name = path.substring(path.lastIndexOf("/")+1);
		final String downloadpath = CommonUtil.downLoadAPK + File.separator + name;
		httpUtils.download(path, downloadpath, true, true,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						installApk(cxt, downloadpath);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A failure while the network is up is reported with the
						// already-downloaded message.
						if (!CommonUtil.checkNetWork(cxt)) {
							T.getInstance().showToast(cxt,
									"网络连接已断开，请连接网络");
						} else {
							T.getInstance().showToast(cxt,
									"当前文件已下载");
						}
					}
				});
		// The version is stored as soon as the download is queued, before either callback has run.
		setXmlPrefence(version.getVersion());
	}
	
	protected void installApk(Context cxt,String path) {  
	    File apkfile = new File(path);  
	    // A missing file ends the install without any message. Otherwise an ACTION_VIEW intent
	    // opens the file through a file URI with the APK MIME type.
	    if (!apkfile.exists()) {  
	        return;  
	    }  
	    Intent i = new Intent(Intent.ACTION_VIEW);  
	    i.setDataAndType(Uri.parse("file://" + apkfile.toString()),  
	            "application/vnd.android.package-archive");  
	    cxt.startActivity(i);
	}

	/**
	 * Runs in onCreate and again each time content is added. On KitKat and later the status bar is
	 * tinted and its height becomes padding_top; earlier versions use the top of the visible
	 * window frame instead.
	 */
	private void initToolbar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.content_color);
			padding_top = tintManager.getConfig().getStatusBarHeight();		
		}else{
			Rect outRect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			padding_top = outRect.top;
		}
		mToolbar = (Toolbar) findViewById(R.id.mytoolbar);
		setSupportActionBar(mToolbar);
		// The toolbar starts hidden. Subclasses can reach it through getmToolbar.
		mToolbar.setVisibility(View.GONE);
	}

	@Override
	public void setContentView(int layoutId) {
		setContentView(View.inflate(this, layoutId, null));
	}

	/**
	 * The view is added to root_layout at full size. If that id is not found, the view is not
	 * added anywhere.
	 */
	@Override
	public void setContentView(View view) {
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        if(rootLayout!=null){
        	rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	initToolbar();
        }
	}

	public Toolbar getmToolbar() {
		return mToolbar;
	}

	public int getPaddingTop() {
		return padding_top;
	}
	/**
	 * The dialog is created on the first call and reused afterwards. show is skipped while the
	 * dialog is already showing.
	 */
	public void ShowLoading() {
		if (myDialog == null) {
			myDialog = new LoadingDialog(this);
			myDialog.show();
		} else {
			if (!myDialog.isShowing()) {
				myDialog.show();
			}
		}
	}
	
	private void initSensor(){
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void DomissLoadingDialog() {
		if (myDialog != null&&myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The accelerometer listener is registered only between onResume and onPause, so shakes
		// act only on the visible activity.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		sensorManager.unregisterListener(this);	
		// Passing zero for both animations makes leaving this screen switch without a transition.
		overridePendingTransition(0, 0);
	}

	// a strong shake along x opens the main screen
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();		
		float[] values = event.values;
		float x= values[0];
		float y= values[1];
		float z = values[2];
		// Accelerometer values are in m/s² and only x is compared. For example, x = 16 or x = -16
		// opens YYMainActivity, while x = 12 does not. Every event past the limit calls
		// startActivity again.
		int medumValue = 15;
		if(Math.abs(x)>medumValue){
			// Shakes on the main screen itself open nothing.
			if(!(this instanceof YYMainActivity)){
				startActivity(new Intent(this, YYMainActivity.class));
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}

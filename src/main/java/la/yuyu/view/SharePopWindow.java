/*
 * Bottom popup that shares a painting to WeChat, Weibo or QQ, or reports it. A click on a share
 * button, when type is non-empty, requests share content with fetch_paint_share. The response
 * fills the three Share objects and posts MSG_PIC_SHARE carrying the clicked button id to
 * mHandler. The handler routes that id to shareWX, sendMultiMessage or doShareToQQ, and each
 * sender dismisses the popup once its request has been sent. The report button calls fetch_report.
 * In both requests a stat of 14 logs the user out.
 */
package la.yuyu.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import la.yuyu.R;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Share;
import la.yuyu.share.ThreadManager;

public class SharePopWindow extends PopupWindow implements View.OnClickListener {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final int MSG_PIC_SHARE = 1;
	private Activity mActivity;
	private Context mContext;
	private Button friendCircle, weibo, tencent, wechat, report, cancle;
	private View rootView;
	private IWXAPI api;
	/**
	 * Filled together by loadData on each share click and read by the senders, so they hold the
	 * most recent response.
	 */
	private Share shareQQ, shareWeibo, shareWX;
	private String type = "";
	private String id = "";
	private String reportType = "";
	
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Passed to QQ as "cflag"; static and never changed here, so it stays 0.
	 */
	private static int mExtarFlag = 0;
	/**
	 * Never reassigned in this class, so sendMultiMessage always takes the client branch.
	 */
	private int mShareType = SHARE_CLIENT;
	public static final int SHARE_CLIENT = 1;

	
	/**
	 * Sent to QQ as "req_type". It is static and stays 1, so doShareToQQ builds the title, link
	 * and summary bundle and not the value-5 image branch.
	 */
	private static int shareType = 1;
	/**
	 * Static, so one Tencent instance is shared by every popup in the process and created by the
	 * first one.
	 */
	private static Tencent mTencent ;
	private String mAppid = "YOUR_QQ_APP_ID";

	/**
	 * The button id travels in the message bundle under "viewid". friend_circle and wechat both go
	 * to shareWX, which uses the id to choose the WeChat scene.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_PIC_SHARE:{
				int id = msg.getData().getInt("viewid");
				switch (id) {
				case R.id.friend_circle:
				case R.id.wechat:
					shareWX(id);
					break;
				case R.id.weibo:
					sendMultiMessage(shareWeibo);
					break;
				case R.id.tencent:
					// Looks up the QQ package by name; if it is missing the user gets a toast and
					// the popup stays open.
					boolean isqq = isQQApkInstalled("com.tencent.mobileqq");
					if(isqq){
						doShareToQQ();
					}else{
						T.show(mContext, "QQ客户端未安装，请确认");
					}
					break;
				}
				
			}break;
			}
		}
	};

	/**
	 * The order matters: the content view is set before the window is configured, and initView
	 * runs last, creating the WeChat API that shareWX and checkIsWXInstall depend on.
	 */
	public SharePopWindow(Activity ac, View v, String type, String id,String reportType,IWeiboShareAPI weiboapi) {
		super();
		mActivity = ac;
		mContext = mActivity.getBaseContext();
		rootView = v;
		this.type = type;
		this.id = id;
		this.reportType = reportType;
		mWeiboShareAPI = weiboapi;
		
		View shareView = mActivity.getLayoutInflater().inflate(R.layout.share_pop, null);
		setContentView(shareView);

		setWidth(LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.DownAnimationFade);
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
		update();

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// This later call replaces the earlier setFocusable(false), so the popup ends up
		// focusable, full width and wrapping its content in height.
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		if(mTencent == null){
			mTencent = Tencent.createInstance(mAppid, mContext);
		}

		initView(shareView);

	}
	
	/**
	 * 发送消息
	 * 通过 IWeiboShareAPI 接口中的 sendRequest() 方法发送消息到微博客户端程序。
	 */
	public void sendMultiMessage(Share wb) {
		
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		
		// getWebpageObj reads the shareWeibo field, which loadData sets before the handler calls
		// this method.
		weiboMessage.mediaObject = getWebpageObj();
		
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		
		// 3. 发送请求消息到微博，唤起微博分享界面。
		if (mShareType == SHARE_CLIENT) {
			// When the Weibo client lacks API support the user gets a toast and the popup is not
			// dismissed.
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {	
					mWeiboShareAPI.sendRequest(mActivity, request);
					dismiss();
			}else{
				T.show(mContext, "新浪微博客户端未安装，请确认");
			}
			
		}
	}
	
	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareWeibo.getTitle();
		mediaObject.description = shareWeibo.getContent().toString();
		
		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add_album);
		mediaObject.setThumbImage(bitmap);
		// Title, description and link all come from shareWeibo; the thumbnail is a fixed app
		// drawable.
		mediaObject.actionUrl = shareWeibo.getUrl();
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}
	
	public boolean isQQApkInstalled(String packagename) { 
		boolean isAppInstalled = false;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, and that
			// path returns false.
			mContext.getPackageManager().getApplicationInfo(packagename,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			isAppInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isAppInstalled = false;
			e.printStackTrace();
		}
		return isAppInstalled;
	}
	
	public void shareWX(int tag) {
		if (!checkIsWXInstall()) {
			T.show(mContext, "微信客户端未安装，请确认");
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareWX.getUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareWX.getTitle();
			msg.description = shareWX.getContent();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			// Example: a click on friend_circle posts to the WeChat timeline; wechat, or any other
			// id, sends to a chat session.
			req.scene = (tag == R.id.friend_circle ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession);
			api.sendReq(req);
			dismiss();
		}
	}

	public boolean checkIsWXInstall() {
		// Both checks must pass: the client is installed and it supports the API.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * Toggles the popup: a first call shows it at the bottom centre with X as the vertical offset,
	 * and a second call hides it.
	 */
	public void ShowBotomPopupWindow(int X) {
		if (!isShowing()) {
			showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, X);

		} else {
			dismiss();
		}
	}

	public void initView(View view) {
		friendCircle = (Button) view.findViewById(R.id.friend_circle);
		weibo = (Button) view.findViewById(R.id.weibo);
		tencent = (Button) view.findViewById(R.id.tencent);
		wechat = (Button) view.findViewById(R.id.wechat);
		report = (Button) view.findViewById(R.id.report);
		cancle = (Button)view.findViewById(R.id.share_cancel);

		
		friendCircle.setOnClickListener(this);
		weibo.setOnClickListener(this);
		tencent.setOnClickListener(this);
		wechat.setOnClickListener(this);
		report.setOnClickListener(this);
		cancle.setOnClickListener(this);
		
		
		api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
	}

	@Override
	public void onClick(View v) {
		switch (v
				.getId()) {
		case R.id.friend_circle:
		case R.id.weibo:
		case R.id.tencent:
		case R.id.wechat:
			// With an empty type the share buttons do nothing, because no content is fetched.
			if(!"".equals(type)){
				loadData(v.getId());
			}
			
			break;
		case R.id.report:
			report();
			break;
		case R.id.share_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * Sends reportType and id. Only stat 1 shows the success toast and closes the popup; failures
	 * are ignored.
	 */
	private void report(){
		ProtocolUtil.fetch_report(reportType, id, new CallBack() {
			
			@Override
			public void onFailure(HttpException e, String s) {
				
			}
			
			@Override
			public void update(JSONObject jsonObject) {
				if(jsonObject.getInteger("stat")==1){
					T.show(mContext, mContext.getString(R.string.report_success));
					dismiss();
				}else if(jsonObject.getInteger("stat")==14){
					CommonUtil.Logout(mActivity);
				}
				
			}
		});
	}
	/**
	 * viewId is final so the callback can pass it on to the handler. Content is fetched again on
	 * every click, not cached.
	 */
	private void loadData(final int viewId){
		ProtocolUtil.fetch_paint_share(type,id, new CallBack() {

			@Override
			public void onFailure(HttpException e, String s) {

			}

			@Override
			public void update(JSONObject jsonObject) {
				if(jsonObject.getInteger("stat")==1){
				
					JSONObject resultObject = jsonObject.getJSONObject("result");
	            	if(resultObject!=null){
	            		JSONObject QQObject = resultObject.getJSONObject("shareQQ");
	            		JSONObject weiboObject = resultObject.getJSONObject("shareWeibo");
	            		JSONObject WXObject = resultObject.getJSONObject("shareWeixin");
	            		
	            		// Each of the three result objects is serialised back to text and parsed
	            		// into a Share, so the result must contain all three.
	            		shareQQ = JSON.parseObject(QQObject.toJSONString(), Share.class);
	            		shareWeibo = JSON.parseObject(weiboObject.toJSONString(), Share.class);
	            		shareWX = JSON.parseObject(WXObject.toJSONString(), Share.class);
	            		
	            		
	            		// The share is handed to mHandler instead of running inside the callback,
	            		// and the bundle tells the handler which button started it.
	            		Message msg = new Message();
	    				msg.what = MSG_PIC_SHARE;
	    				Bundle bundle = new Bundle();
	    				bundle.putInt("viewid", viewId);
	    				msg.setData(bundle);
	    				mHandler.sendMessage(msg);
	            	}
				}
				else if(jsonObject.getInteger("stat")==14){
					CommonUtil.Logout(mActivity);
				}
				

			}
		});
	}
	
	/**
	 * 分享到qq
	 */
	public void doShareToQQ() {
		// The work is posted to ThreadManager's main handler, so the QQ call runs there whatever
		// thread calls this method.
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mTencent != null) {
					Bundle params = new Bundle();
					// 5 为纯图片分享
					if (shareType != 5) {
						params.putString("title", shareQQ.getTitle());
						params.putString("targetUrl", shareQQ.getUrl());
						params.putString("summary", shareQQ.getContent());
					}

					if(shareType == 5){
						params.putString("imageLocalUrl", "");
					}else{
						params.putString("imageUrl", "");
					}
					// Putting the same key again replaces the empty string set just above, so with
					// shareType 1 the bundle ends up with "imageUrl" set to null.
					params.putString(shareType == 5 ? "imageLocalUrl" : "imageUrl", null);
					params.putString("appName", "YUYU");
					params.putInt("req_type", shareType);
					params.putInt("cflag", mExtarFlag);
					mTencent.shareToQQ(mActivity, params, qqShareListener);
					
					dismiss();

				}
			}
		});
		
	}
	/**
	 * Static and shared by all popups; its callbacks are empty, so QQ share results are ignored.
	 */
	static IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}
		@Override
		public void onComplete(Object response) {
		}
		@Override
		public void onError(UiError e) {
		}
	};
}

/*
 * Shows four share buttons as an overlay activity, animates them in, and on a tap fetches share
 * text for the content named by the "from" and "cid" intent extras before handing it to WeChat,
 * Weibo or QQ. onResume calls show, which posts staggered messages to mHandler, and each message
 * starts the entry animation of one button. A click calls loadData, whose callback stores the
 * three parsed Share objects and then posts message 5, so the share methods run only after those
 * fields are set. Touching the root layout plays the exit animation, whose end finishes the
 * activity; shareWX also finishes right after sending. Weibo results come back through onNewIntent
 * to onResponse.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Share;
import la.yuyu.share.QQShare;

public class ShareDialog extends Activity implements View.OnClickListener,
		IWeiboHandler.Response {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final int SHARE_CLIENT = 1;
	public static final String KEY_SHARE_TYPE = "key_share_type";
	/**
	 * Message what codes for the staggered entry animations, one per button; show posts them and
	 * mHandler maps each back to its view. Code 5, used for the share step, is outside this range.
	 */
	private final int friendCircleIndex = 0;
	private final int weiboIndex = 1;
	private final int tencentIndex = 2;
	private final int wechatIndex = 3;
	private ImageView friendCircle;
	private ImageView weibo;
	private ImageView tencent;
	private ImageView wechat;

	private RelativeLayout mRootView;
	private Animation top, bottom, left, right;
	// 微信分享
	private IWXAPI api;
	/**
	 * Content type and id sent to fetch_paint_share. onCreate overwrites both from the intent, and
	 * onClick skips the fetch while type equals the empty string.
	 */
	private String type = "";
	private String id = "";
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Read from the KEY_SHARE_TYPE extra, defaulting to SHARE_CLIENT; sendMultiMessage sends to
	 * Weibo only when it holds that value.
	 */
	private int mShareType = SHARE_CLIENT;
	private Context mContext;
	private String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * All three are filled together by loadData's callback from one response and read by the
	 * case-5 branch of mHandler; they stay null until the first successful fetch.
	 */
	private Share shareQQ;
	private Share shareWeibo;
	private Share shareWX;



	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Created on the activity's thread, so every case runs on the UI thread. The four index cases
	 * start one button's entry animation each. Case 5 runs the share after loadData has filled the
	 * Share fields.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case friendCircleIndex:
				friendCircle
						.startAnimation(EnterAnimation(friendCircle));
				break;
			case weiboIndex:
				weibo.startAnimation(EnterAnimation(weibo));
				break;
			case tencentIndex:
				tencent.startAnimation(EnterAnimation(tencent));
				break;
			case wechatIndex:
				wechat.startAnimation(EnterAnimation(wechat));
				break;
			case 5:
				// The tapped view's id travels in the message Bundle because loadData's callback
				// captured it from onClick.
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
					// Checks the package manager for the QQ app before handing the content to
					// QQShare; if it is missing a toast is shown instead of sharing.
					if (!isQQApkInstalled("com.tencent.mobileqq")) {
						T.show(ShareDialog.this, "QQ客户端未安装，请确认");
					} else {
						qs.doShareToQQ(shareQQ);
					}
					break;
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Created in onCreate with this activity as context, before any click can reach the share
	 * branch that uses it.
	 */
	QQShare qs;



    /**
     * getApplicationInfo throws NameNotFoundException when the package is unknown, which turns the
     * result false. GET_UNINSTALLED_PACKAGES also counts apps removed with their data kept.
     */
    public boolean isQQApkInstalled(String packageName){
        boolean is = true;
        try {
            getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            is = false;
        }
        return is;
    }

	private void dialogdismiss() {

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		qs = new QQShare(mContext);
		type = getIntent().getStringExtra("from");
		id = getIntent().getStringExtra("cid");
		setContentView(R.layout.share_dialog);
		initView();
		mShareType =  getIntent().getIntExtra(KEY_SHARE_TYPE,
                SHARE_CLIENT);

		// The Weibo API object is built and registered here so it exists before any click can call
		// sendMultiMessage.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, APP_KEY);
		mWeiboShareAPI.registerApp();
		// On recreation the starting intent is handed to the Weibo SDK as well, so a result it
		// carries reaches onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client returns to this activity with a new intent; handleWeiboResponse unpacks
		// it and calls onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	public void initView() {
		friendCircle = (ImageView) findViewById(R.id.friend_circle);
		weibo = (ImageView) findViewById(R.id.weibo);
		tencent = (ImageView) findViewById(R.id.tencent);
		wechat = (ImageView) findViewById(R.id.wechat);
		friendCircle.setOnClickListener(this);
		weibo.setOnClickListener(this);
		tencent.setOnClickListener(this);
		wechat.setOnClickListener(this);
		mRootView = (RelativeLayout) findViewById(R.id.share_layout);
		// Any touch on the root layout starts the exit animation; returning false leaves the event
		// unconsumed.
		mRootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                HideView();
				return false;
			}
		});

		// 微信分享
		api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
	}

	/**
	 * Starts the exit animation on all four buttons; each one's end hides its button and finishes
	 * the activity.
	 */
	public void HideView() {
		outAnimation(friendCircle);
		outAnimation(weibo);
		outAnimation(tencent);
		outAnimation(wechat);
	}

	@Override
	public void onClick(View v) {
		// Without a type there is nothing to fetch, so the click is ignored; a null type from the
		// intent still passes this check.
		if (!"".equals(type)) {
			loadData(v.getId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The entry animation replays on every resume, including a return from a share app.
		show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Passing 0 for both resources turns off the window transition animation.
		overridePendingTransition(0, 0);
	}

	/**
	 * Posts the four animation codes 50 ms apart: friend circle at 20 ms, weibo at 70, tencent at
	 * 120 and wechat at 170, so the buttons fly in one after another.
	 */
	public void show() {
		Message msg = new Message();
		msg.what = friendCircleIndex;
		mHandler.sendMessageDelayed(msg, 20);
		Message msg1 = new Message();
		msg1.what = weiboIndex;
		mHandler.sendMessageDelayed(msg1, 70);
		Message msg2 = new Message();
		msg2.what = tencentIndex;
		mHandler.sendMessageDelayed(msg2, 120);
		Message msg3 = new Message();
		msg3.what = wechatIndex;
		mHandler.sendMessageDelayed(msg3, 170);
	}

	private void loadData(final int viewid) {
		// The callback only parses; the share itself is posted to mHandler as code 5 with the view
		// id in a Bundle.
		ProtocolUtil.fetch_paint_share(type, id, new CallBack() {

			@Override
			public void update(JSONObject object) {
				// Stat 1 with a result parses all three share objects whatever button was tapped;
				// stat 14 logs the user out; any other stat, or a failure, ends with no share and
				// no message.
				if (object.getInteger("stat") == 1) {
					JSONObject result = object.getJSONObject("result");
					if (result != null) {
						JSONObject QQObject = result.getJSONObject("shareQQ");
						JSONObject weiboObject = result
								.getJSONObject("shareWeibo");
						JSONObject WXObject = result
								.getJSONObject("shareWeixin");

						// Each JSONObject is serialized and parsed again into a Share bean.
						shareQQ = JSON.parseObject(QQObject.toJSONString(),
								Share.class);
						shareWeibo = JSON.parseObject(
								weiboObject.toJSONString(), Share.class);
						shareWX = JSON.parseObject(WXObject.toJSONString(),
								Share.class);
						Message msg = new Message();
						msg.what = 5;
						Bundle data = new Bundle();
						data.putInt("viewid", viewid);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				} else if (object.getInteger("stat") == 14) {
					CommonUtil.Logout(mContext);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});

	}

	// 微信分享
	public void shareWX(int tag) {
		// Both friend circle and chat go through this check; if WeChat is missing or can't take
		// the API request, a toast is shown and the dialog stays open.
		if (!checkIsWXInstall()) {
			T.show(this, "微信客户端未安装，请确认");
		} else {
			WXWebpageObject wxWebpageObject = new WXWebpageObject();
			wxWebpageObject.webpageUrl = shareWX.getUrl();
			WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
			msg.title = shareWX.getTitle();
			msg.description = shareWX.getContent();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			// The friend_circle id posts to the timeline; any other id, here wechat, sends to a
			// chat.
			req.scene = (tag == R.id.friend_circle) ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			// The dialog closes as soon as the request is handed over, without waiting for
			// WeChat's result.
			finish();
		}
	}

	// 判断有没有安装微信客户端
	public boolean checkIsWXInstall() {
		boolean isWXInstall = false;
		// True only when WeChat is installed and its version supports the open API.
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			isWXInstall = true;
		}
		return isWXInstall;
	}

	/**
	 * Builds but does not start the entry animation: the button grows from half to full size while
	 * sliding in from two of its widths to the right, both over 200 ms. A 100 px wide button
	 * starts 200 px to the right. Fill-after keeps it at its end state.
	 */
	private AnimationSet EnterAnimation(final ImageView v) {
		ScaleAnimation mScaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
				-1, 0.5f, -1,
				0.5f);
		mScaleAnimation.setDuration(200);
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
				v.getWidth() * 2, 0f, 0f, 0f);
		mTranslateAnimation.setDuration(200);
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.setFillAfter(true);

		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);

		// The listener sits on the scale part: it makes the button visible when the animation
		// starts and clickable when it ends.
		mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setClickable(true);
			}
		});
		return mAnimationSet;
	}

	/**
	 * Mirror of EnterAnimation, started at once: the button shrinks to half size and slides two
	 * widths right over 200 ms.
	 */
	private void outAnimation(final ImageView v) {
		ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
				-1, 0.5f, -1,
				0.5f);
		mScaleAnimation.setDuration(200);
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(0f,
				v.getWidth() * 2, 0f, 0f);
		mTranslateAnimation.setDuration(200);
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.setFillAfter(true);
		mAnimationSet.addAnimation(mTranslateAnimation);
		v.startAnimation(mAnimationSet);
		mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the button and makes it unclickable, then finishes the activity; with four
				// buttons animating this runs once per button.
				v.setVisibility(View.INVISIBLE);
				v.setClickable(false);
				dialogdismiss();
			}
		});

	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// ERR_OK reports success and ERR_FAIL shows the SDK's message. Any other code shows nothing.
		switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                T.show(mContext, "分享成功！");
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                T.show(this,
                        "Error Message: " + baseResp.errMsg);
                break;
        }
	}

    /**
     * Wraps the Weibo Share as a webpage object and sends it through the Weibo client. Nothing is
     * sent unless mShareType is SHARE_CLIENT, and a toast replaces the send when the client
     * doesn't support the API.
     */
    public void sendMultiMessage(Share wb) {

		// 1. 初始化微博的分享消息
        // 用户可以分享文本、图片、网页、音乐、视频中的一种
        WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getWebpageObj(wb);
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        if (mShareType == ShareDialog.SHARE_CLIENT) {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                mWeiboShareAPI.sendRequest(this, request);
            } else {
                T.show(mContext,
                        "新浪微博客户端未安装，请确认");
            }
        }
    }

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = "哈哈哈哈哈俣俣哈";
		return textObject;
	}

	private WebpageObject getWebpageObj(Share wb) {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies each webpage object.
		mediaObject.identify = Utility.generateGUID();
        mediaObject.title = wb.getTitle();
        // Needs the Weibo share content. This path is reached only from handler case 5, after
        // loadData has parsed it into shareWeibo.
        mediaObject.description = wb.getContent().toString();

		// 设置缩略图

		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add_album);
		// The thumbnail is always the bundled add_album drawable, not an image from the share
		// data.
		mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = wb.getUrl();
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}
}

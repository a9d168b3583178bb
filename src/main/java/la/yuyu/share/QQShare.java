/*
 * Shares a Share item to QQ through the Tencent SDK. The constructor records the calling screen
 * and creates the static Tencent instance once. The static doShareToQQ then uses that instance and
 * screen, so a QQShare must have been constructed first or the call does nothing. The work is
 * posted to the main-thread handler, where a Bundle of share fields is built and sent with a
 * listener whose callbacks ignore every outcome.
 */
package la.yuyu.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import la.yuyu.model.Share;

public class QQShare {
	
	private String mAppid;
	private static Tencent mTencent;
	private static WeakReference<Context> mContext;
	private static int mExtarFlag = 0x00;
	private static int shareType = 1;//分享类型
	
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

	public QQShare(Context context){
		mAppid="YOUR_QQ_APP_ID";
		mContext=new WeakReference<Context>(context);
		// The Tencent instance is static and created only once, with the first constructor's app
		// id and the application context. Later constructors replace only mContext, which is held
		// weakly so a closed screen is not kept.
		if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppid,context.getApplicationContext());
        }
	}
	
	public static void doShareToQQ(final Share mshare) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mTencent != null) {
					final Bundle params = new Bundle();
					// shareType is fixed at 1 in this class, so the type-5 branches (local image,
					// no title or link) are not taken, and title, link and summary are sent.
					if (shareType != 5) {
						params.putString("title", mshare.getTitle());
						params.putString("targetUrl", mshare.getUrl());
						params.putString("summary", mshare.getContent());
					}
					if (shareType == 5) {
						params.putString("imageLocalUrl", "");
					} else {
						params.putString("imageUrl", "");
					}
					params.putString(shareType == 5 ? "imageLocalUrl": "imageUrl", null);
					params.putString("appName", "YUYU");
					params.putInt("req_type", shareType);
					params.putInt("cflag", QQShare.mExtarFlag);
					mTencent.shareToQQ((Activity) mContext.get(), params,qqShareListener);
				}
			}});
	}
}

/*
 * Sends a Share item to Weibo as a webpage card. The constructor needs a context that is an
 * Activity: init reads the share type from that Activity's intent, then creates and registers the
 * Weibo API. sendMultiMessage stores the item, builds the webpage object from it, wraps it in a
 * request and sends it only when the share type is the client type.
 */
package la.yuyu.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import la.yuyu.R;
import la.yuyu.model.Share;

public class SinaShare {
	
    private Context mContext;
    private Share sharewb;
    private IWeiboShareAPI mWeiboShareAPI = null;

    private int mShareType = SHARE_CLIENT;
    public static final int SHARE_CLIENT = 1;
    public static final String KEY_SHARE_TYPE = "key_share_type";

    public IWeiboShareAPI getmWeiboShareAPI() {
		return mWeiboShareAPI;
	}
     String title="测试";
     String description="every body come here";
    String  url="www.baidu.com";
    private String APP_KEY="YOUR_WEIBO_APP_KEY";

	public SinaShare(Context context){
    	mContext=context;
    	init();
    }
    public void init() {
        // Without the key_share_type extra the type defaults to SHARE_CLIENT, so sending goes
        // ahead.
        mShareType = ((Activity) mContext).getIntent().getIntExtra(KEY_SHARE_TYPE, SHARE_CLIENT);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, APP_KEY);
        mWeiboShareAPI.registerApp();
    }
    public void sendMultiMessage( Share share) {
        // sharewb must be set before getWebpageObj runs, since that method reads the description
        // from it.
        sharewb=share;
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        if (mShareType == SHARE_CLIENT) {
            mWeiboShareAPI.sendRequest((Activity)mContext, request);
        }
    }


    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "哈哈哈哈哈俣俣哈";
        return textObject;
    }


    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        // Only the description comes from the shared item; the title, action link and default text
        // come from this object's own fields.
        mediaObject.description=sharewb.getContent().toString();

        // 设置 Bitmap 类型的图片到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add_album);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

}

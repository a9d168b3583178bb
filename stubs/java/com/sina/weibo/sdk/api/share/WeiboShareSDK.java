// Stand-in for the Sina Weibo SDK (not served by any registry): does nothing real; each share is reported done.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

    private static final String KEY_ERRCODE = "_weibo_resp_errcode";

    /** The last request sent, for tests. */
    public static SendMessageToWeiboRequest lastShared;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            /** Answers as the Weibo client does: it brings the sender back with the result in a new intent. */
            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                lastShared = request;
                activity.startActivity(new Intent(activity, activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(KEY_ERRCODE, WBConstants.ErrorCode.ERR_OK));
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra(KEY_ERRCODE)) return false;
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(KEY_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
                response.onResponse(resp);
                return true;
            }
        };
    }
}

// Stand-in for the Sina Weibo SDK (not served by any registry): the receiver of share results.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}

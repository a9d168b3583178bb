// Stand-in for the WeChat SDK (not served by any registry): does nothing real; each request is reported sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    /** The last request sent, for tests. */
    public static SendMessageToWX.Req lastSent;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastSent = req;
                return true;
            }
        };
    }
}

// Stand-in for the Tencent QQ SDK (not served by any registry): does nothing real; each share is reported done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {

    /** The last share's parameters, for tests. */
    public static Bundle lastShared;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShared = params;
        listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
    }
}

// Stand-in for Xiaomi push (not served by any registry): does nothing real; commands just succeed at once.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    public static void registerPush(Context context, String appId, String appKey) {
        answer(context, "register", UUID.randomUUID().toString());
    }

    public static void setAlias(Context context, String alias, String category) {
        answer(context, "set-alias", alias);
    }

    /** Answers a command with success by an explicit broadcast to the manifest's receivers of ACTION. */
    private static void answer(Context context, String command, String argument) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_MESSAGE,
                new MiPushCommandMessage(command, 0, Collections.singletonList(argument)));
        for (ResolveInfo r : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            context.sendBroadcast(new Intent(intent).setClassName(r.activityInfo.packageName, r.activityInfo.name));
        }
    }
}

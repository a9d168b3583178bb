package la.yuyu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mAlias;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument, or null when there are none.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            // A result code of 0 marks success, and only then is the value stored.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The app is opened only when it is not in front with one of its own activities on top.
        // NEW_TASK is needed to start an activity from a non-activity context.
        if (!isAppInFront(context)) {
            String title = message.getTitle();
            String content = message.getContent();

            Intent intent = new Intent(context.getApplicationContext(), MainActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * 本应用是否在前台，且栈顶Activity属于本应用
     */
    public boolean isAppInFront(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        // Since Android 5.0, getRunningTasks returns only the caller's own tasks.
        // The list is empty when the app has no task at all.
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo info = tasks.get(0);
        String runclass = info.topActivity.getClassName();
        String mainProcessName = context.getPackageName();
        // That task is on top of the list even while the app is in the background, so the
        // importance of the app's process tells whether it is in front.
        boolean front = false;
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo process : processInfos) {
                if (process.processName.equals(mainProcessName)) {
                    front = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return front && runclass.contains(mainProcessName);
    }

}

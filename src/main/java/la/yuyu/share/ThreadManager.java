package la.yuyu.share;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    /**
     * A Handler that runs posts on the main thread.
     */
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}

/*
 * Shows long or short toasts; a shared instance offers the long form as an instance method for
 * callers that hold it.
 */
package la.yuyu.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T {
    private static final T instance = new T();

    public static T getInstance() {
        return instance;
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as the static show, so it gives a long toast.
     */
    public void showToast(Context context, String msg) {
        show(context, msg);
    }
}

/*
 * A titleless dialog showing the loading layout, which a tap outside it cannot dismiss.
 */
package la.yuyu.Widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import la.yuyu.R;

/**
 * A small "loading" dialog with a spinner.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}

package la.yuyu.Widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * The painting preview built in code by CollectPaintActivity.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }
}

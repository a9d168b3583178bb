package la.yuyu.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The horizontal strip of a row's images.
 */
public class GalleryItem extends RecyclerView {

    public GalleryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

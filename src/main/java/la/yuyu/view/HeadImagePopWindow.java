/*
 * Builds a full-width bottom popup from a layout and wires its two buttons to the caller's
 * listeners. The caller still has to show it.
 */
package la.yuyu.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import la.yuyu.R;

/**
 * Bottom popup to pick a head image from the gallery or take it with the camera.
 */
public class HeadImagePopWindow extends PopupWindow {

    public HeadImagePopWindow(Activity context, View.OnClickListener galleryListener, View.OnClickListener cameraListener) {
        super(context);
        // Inflated with a null parent because the popup's size is set explicitly below, not taken
        // from the layout root.
        View popView = LayoutInflater.from(context).inflate(R.layout.head_image_pop, null);
        popView.findViewById(R.id.head_pop_gallery).setOnClickListener(galleryListener);
        popView.findViewById(R.id.head_pop_camera).setOnClickListener(cameraListener);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.DownAnimationFade);
        // Being focusable and outside-touchable lets a tap outside the popup, or the back key,
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        // An ARGB colour with alpha 0xb0, which dims whatever lies behind the popup.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}

// Stand-in for the cropimageview library (not served by any registry): an ImageView cropped by an image matrix.
package com.cesards.cropimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropType {
        NONE, CENTER_TOP
    }

    private CropType mCropType;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropType(CropType cropType) {
        mCropType = cropType;
        if (cropType != CropType.NONE) setScaleType(ScaleType.MATRIX);
        computeMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        computeMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        computeMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        computeMatrix();
    }

    /** Scales the image to fill the view and aligns it per the crop type: centred across, top edge kept. */
    private void computeMatrix() {
        Drawable d = getDrawable();
        if (d == null || mCropType == null || mCropType == CropType.NONE) return;
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (vw <= 0 || vh <= 0 || dw <= 0 || dh <= 0) return;
        float scale = Math.max((float) vw / dw, (float) vh / dh);
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((vw - dw * scale) / 2f, 0);
        setImageMatrix(m);
    }
}

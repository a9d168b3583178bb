/*
 * Tracks which RadioButton is checked among those found anywhere under this layout when inflation
 * finishes. After inflation it walks the tree, records the checked button and hooks one shared
 * listener to each button. When a button turns on, the listener unchecks the previously recorded
 * button, records the new id and notifies the group's listener.
 */
package la.yuyu.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit inside nested layouts: checking one unchecks the others.
 */
public class MyGroup extends LinearLayout {
    private int mCheckedId = View.NO_ID;
    /**
     * Set while the listener unchecks the previous button, so the callback raised by
     * setChecked(false) returns at once.
     */
    private boolean mProtect;
    private OnCheckedChangeListener mListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (mProtect || !isChecked) {
                return;
            }
            // findViewById searches nested layouts too, so the previous button is found at any
            // depth; NO_ID means nothing has been recorded yet.
            View old = mCheckedId == View.NO_ID ? null : findViewById(mCheckedId);
            if (old instanceof RadioButton && old != button) {
                mProtect = true;
                ((RadioButton) old).setChecked(false);
                mProtect = false;
            }
            // The group listener hears only a button turning on, never the one being unchecked.
            mCheckedId = button.getId();
            if (mListener != null) {
                mListener.onCheckedChanged(MyGroup.this, mCheckedId);
            }
        }
    };

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyGroup group, int checkedId);
    }

    public MyGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bind(this);
    }

    private void bind(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (((RadioButton) child).isChecked()) {
                    // If the layout checks several buttons, the last one found in depth-first
                    // order is recorded.
                    mCheckedId = child.getId();
                }
                ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
            } else if (child instanceof ViewGroup) {
                bind((ViewGroup) child);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }
}

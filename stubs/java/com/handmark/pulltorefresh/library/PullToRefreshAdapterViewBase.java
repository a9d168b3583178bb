// Stand-in for the handmark pull-to-refresh library (not served by any registry): the base of the list widgets.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T v = getRefreshableView();
        return v.getChildCount() == 0
                || v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T v = getRefreshableView();
        int n = v.getChildCount();
        return n == 0 || v.getLastVisiblePosition() == v.getCount() - 1
                && v.getChildAt(n - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
    }
}

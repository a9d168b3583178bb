// Stand-in for the handmark pull-to-refresh library (not served by any registry): a pull-to-refresh ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView v = getRefreshableView();
        View child = v.getChildAt(0);
        // With no child this stub reports ready for pulling up, whereas the handmark library
        // returns false there.
        return child == null || v.getScrollY() >= child.getHeight() - v.getHeight();
    }
}

// Stand-in for the handmark pull-to-refresh library (not served by any registry): a real pull-to-refresh widget.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the refreshable view between a header and a footer. Pulling down while the view is at its start, or up
 * while it is at its end, starts a refresh from that side when the mode allows it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_ONLY;

        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

        boolean allows(Mode direction) {
            return this == direction || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private Mode mMode;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private Mode mPull;
    private boolean mRefreshing;
    private float mStartX, mStartY;
    private OnRefreshListener2<T> mListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int attr = context.getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        mMode = Mode.values()[a.getInt(0, Mode.PULL_FROM_START.ordinal())];
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = loadingView(context);
        mFooter = loadingView(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(NO_ID);
        mRefreshableView.setVisibility(VISIBLE);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The header and footer are plain text reading Loading... in this stub, unlike the library,
     * whose loading layouts carry an image and pull, release and refreshing labels.
     */
    private static TextView loadingView(Context context) {
        TextView v = new TextView(context);
        v.setText("Loading...");
        v.setGravity(Gravity.CENTER);
        v.setPadding(0, 20, 0, 20);
        v.setVisibility(GONE);
        return v;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Children given in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /** The side of the running (or last) refresh. */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The header and footer vanish at once in this stub, whereas the library scrolls the header
     * back out of view.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                // In this stub the label replaces the main loading text, while the library shows
                // it as a separate sub-header line.
                mHeader.setText(label);
                mFooter.setText(label);
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return track(e) || e.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Follows a touch; true once it is a pull that this view handles. */
    private boolean track(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = e.getX();
                mStartY = e.getY();
                mPull = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - mStartX, dy = e.getY() - mStartY;
                // In this stub any vertical drag past the touch slop counts, and the content never
                // follows the finger, unlike the library, which drags the content and refreshes
                // only on release past the header's height.
                if (mPull == null && !mRefreshing && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mMode.allows(Mode.PULL_FROM_START) && isReadyForPullStart()) {
                        mPull = Mode.PULL_FROM_START;
                    } else if (dy < 0 && mMode.allows(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
                        mPull = Mode.PULL_FROM_END;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Mode pull = mPull;
                mPull = null;
                if (pull != null && e.getActionMasked() == MotionEvent.ACTION_UP) refresh(pull);
                return pull != null;
        }
        return mPull != null;
    }

    private void refresh(Mode side) {
        mRefreshing = true;
        mCurrentMode = side;
        (side == Mode.PULL_FROM_START ? mHeader : mFooter).setVisibility(VISIBLE);
        if (mListener == null) return;
        if (side == Mode.PULL_FROM_START) {
            mListener.onPullDownToRefresh(this);
        } else {
            mListener.onPullUpToRefresh(this);
        }
    }
}

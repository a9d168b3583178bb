// Stand-in for the pull-to-refresh fork's swipe list (not served by any registry): rows swiped left show a menu.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;

public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<ListView> {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new InternalListView(context, attrs);
    }

    /** Each row holds the adapter's view with the creator's menu to its right; a left swipe scrolls it in. */
    public static class InternalListView extends ListView {

        private final int mTouchSlop;
        private SwipeMenuCreator mMenuCreator;
        private OnMenuItemClickListener mMenuListener;
        private float mDownX, mDownY;
        private int mStartScroll;
        private boolean mSwiping;
        private Row mTouchRow, mOpenRow;

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        public void setMenuCreator(SwipeMenuCreator menuCreator) {
            mMenuCreator = menuCreator;
        }

        public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
            mMenuListener = listener;
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            return swipe(e) || super.onInterceptTouchEvent(e);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (!swipe(e)) return super.onTouchEvent(e);
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }

        /** Follows a touch; true while it is a sideways swipe of a row. */
        private boolean swipe(MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = e.getX();
                    mDownY = e.getY();
                    mSwiping = false;
                    View v = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                    mTouchRow = v instanceof Row ? (Row) v : null;
                    if (mOpenRow != null && mOpenRow != mTouchRow) mOpenRow.close();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = mDownX - e.getX();
                    if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
                            && Math.abs(dx) > Math.abs(e.getY() - mDownY)) {
                        mSwiping = true;
                        mStartScroll = mTouchRow.getScrollX();
                    }
                    if (mSwiping) {
                        int max = mTouchRow.mMenuView.getWidth();
                        mTouchRow.scrollTo((int) Math.max(0, Math.min(max, mStartScroll + dx)), 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the row snaps open or shut at once with scrollTo, and only the
                    // distance counts; the swipe menu library animates the row with a scroller and
                    // also opens it on a fling.
                    if (mSwiping) {
                        int max = mTouchRow.mMenuView.getWidth();
                        if (mTouchRow.getScrollX() > max / 2) {
                            mTouchRow.scrollTo(max, 0);
                            mOpenRow = mTouchRow;
                        } else {
                            mTouchRow.close();
                        }
                    }
                    break;
            }
            return mSwiping;
        }

        private class Row extends ViewGroup {

            final View mContent;
            final LinearLayout mMenuView;
            final SwipeMenu mMenu = new SwipeMenu();
            int mPosition;

            Row(Context context, View content) {
                super(context);
                mContent = content;
                mMenuView = new LinearLayout(context);
                if (mMenuCreator != null) mMenuCreator.create(mMenu);
                for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
                    SwipeMenuItem item = mMenu.getMenuItems().get(i);
                    // Each item here is only a TextView with the title, whereas the swipe menu
                    // library's menu view also shows the item's icon.
                    TextView tv = new TextView(context);
                    tv.setBackground(item.getBackground());
                    tv.setText(item.getTitle());
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    tv.setTextColor(item.getTitleColor());
                    tv.setGravity(Gravity.CENTER);
                    final int index = i;
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMenuListener == null || !mMenuListener.onMenuItemClick(mPosition, mMenu, index)) {
                                close();
                            }
                        }
                    });
                    mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
                addView(mMenuView);
            }

            void close() {
                scrollTo(0, 0);
                if (mOpenRow == this) mOpenRow = null;
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
                int h = mContent.getMeasuredHeight();
                mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                mContent.layout(0, 0, r - l, b - t);
                mMenuView.layout(r - l, 0, r - l + mMenuView.getMeasuredWidth(), b - t);
            }
        }

        private class MenuAdapter implements ListAdapter {

            private final ListAdapter mAdapter;

            MenuAdapter(ListAdapter adapter) {
                mAdapter = adapter;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Row row = convertView instanceof Row ? (Row) convertView : null;
                View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
                if (row == null || row.mContent != content) row = new Row(getContext(), content);
                row.close();
                row.mPosition = position;
                return row;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return mAdapter.areAllItemsEnabled();
            }

            @Override
            public boolean isEnabled(int position) {
                return mAdapter.isEnabled(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                mAdapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                mAdapter.unregisterDataSetObserver(observer);
            }

            @Override
            public int getCount() {
                return mAdapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return mAdapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return mAdapter.getItemId(position);
            }

            @Override
            public boolean hasStableIds() {
                return mAdapter.hasStableIds();
            }

            @Override
            public int getItemViewType(int position) {
                return mAdapter.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                return mAdapter.getViewTypeCount();
            }

            @Override
            public boolean isEmpty() {
                return mAdapter.isEmpty();
            }
        }
    }
}

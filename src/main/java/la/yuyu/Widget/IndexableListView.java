/*
 * Draws each section label of a SectionIndexer adapter centred in an equal-height slot of a
 * right-hand column, and turns touches in that column into setSelection calls. getSections returns
 * null whenever the column should not exist, and both drawing and touch handling key off that. A
 * touch that starts in the column is intercepted from the child rows and followed to its end
 * through mIndexing.
 */
package la.yuyu.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView that, when fast scroll is enabled and its adapter is a SectionIndexer, draws the
 * sections as a letter column on its right edge; touching the column selects that section.
 */
public class IndexableListView extends ListView {
    private boolean mIndexEnabled;
    private boolean mIndexing;
    private final float mColumnWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColumnWidth = 24 * getResources().getDisplayMetrics().density;
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // super is not called, so the built-in fast scroller stays off; the flag only turns the
        // letter column on or off.
        mIndexEnabled = enabled;
        invalidate();
    }

    private Object[] getSections() {
        ListAdapter adapter = getAdapter();
        if (!mIndexEnabled || !(adapter instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        // An empty section array is treated like none, which also keeps the drawing and touch
        // divisions off a zero length.
        return sections == null || sections.length == 0 ? null : sections;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        // Example: a height of 800 px and 4 sections give 200 px slots; with 36 px text, the
        // second label's baseline sits at 200 + (200 + 36) / 2 = 318.
        float h = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), getWidth() - mColumnWidth / 2,
                    h * i + (h + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    private boolean inIndex(MotionEvent ev) {
        return getSections() != null && ev.getX() >= getWidth() - mColumnWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the down event keeps child rows from taking a touch that starts in the column,
        // so onTouchEvent sees it and sets mIndexing.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && inIndex(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mIndexing = inIndex(ev);
        }
        if (!mIndexing) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIndexing = false;
        } else {
            Object[] sections = getSections();
            if (sections != null) {
                // Example: y 450 on an 800 px view with 4 sections gives 2.25, truncated to
                // section 2; a drag above or below the view is clamped to the first or last
                // section.
                int section = (int) (ev.getY() * sections.length / getHeight());
                section = Math.max(0, Math.min(section, sections.length - 1));
                setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
            }
        }
        return true;
    }
}

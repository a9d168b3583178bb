/*
 * A custom View that draws the header text followed by a fixed suffix, and under it a green line
 * with a V-shaped notch running to the view's width. Text and left padding come from XML
 * attributes, and SetTextCon can replace the text at runtime.
 */
package la.yuyu.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import la.yuyu.R;

/**
 * 推荐CheckBox头实现
 * 
 * 
 */
public class ItemHeaderView extends View {

	/**
	 * Notch geometry in pixels. The line is at y = 100. It dips from x 120 down
	 * to (140, 125) and back up at x 160, then runs to the view's width.
	 */
	private int Width = 120;
	private int Highth = 25;
	private int Width2 = 20;
	/**
	 * Origin of the drawing; nothing in the class assigns it, so it stays 0 and drawing starts at
	 * the top-left.
	 */
	private float x1;
	private float y1;
	private float paddingLeft = 0;
	private String textContext;

	public ItemHeaderView(Context context) {
		super(context);
	}

	public ItemHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources.Theme theme = context.getTheme();
		TypedArray typedArray = theme.obtainStyledAttributes(attrs,
				R.styleable.ItemHeaderView, 0, 0);
		try {
			textContext = typedArray.getString(R.styleable.ItemHeaderView_headerText);
			// Read as a raw float, default 0, and added to a fixed 10 to give the text's x
			// position.
			paddingLeft = typedArray.getFloat(
					R.styleable.ItemHeaderView_headerPaddingLeft, 0);
		} finally {
			// Recycled in finally so the TypedArray is released even if reading an attribute
			// throws.
			typedArray.recycle();
		}

	}

	public void SetTextCon(String Str) {
		textContext = Str;
		// invalidate schedules onDraw so the new text appears.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		String Text = " 推荐";
		Paint textPaint = new Paint();
		textPaint.setColor(0xff666666);
		textPaint.setTextSize(35);
		// Sizes are raw pixels: text size 35, with its baseline at y1 + 80, which is 80 while y1
		// is 0.
		canvas.drawText(textContext + Text, paddingLeft + 10, y1 + 80, textPaint);

		float y2 = y1 + 100;

		Paint linePaint = new Paint();
		linePaint.setColor(Color.GREEN);
		linePaint.setAntiAlias(true);

		canvas.drawLine(x1, y2, x1 + Width, y2, linePaint);

		canvas.drawLine(x1 + Width, y2, x1 + Width + Width2, y2 + Highth,
				linePaint);

		canvas.drawLine(x1 + Width + Width2, y2 + Highth, x1 + Width + Width2
				+ Width2, y2, linePaint);

		canvas.drawLine(x1 + Width + Width2 + Width2, y2, getWidth(), y2, linePaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

}

/*
 * Text field that draws a ruled line under each text line. It then keeps drawing lines at
 * line-height spacing down to the bottom of the view, and only afterwards lets the base class draw
 * the text on top.
 */
package com.garverix.baidu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText
{
	private Rect lineBounds = new Rect();	
	private Paint linePaint = new Paint();


	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		// ARGB color with alpha 0x80, so the lines are drawn at about half opacity.
		linePaint.setColor(0x800000FF);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getLineCount();

		Rect r = lineBounds;
		Paint p = linePaint;
		int line = 0;
		int baseLine = 0;
		for (line = 0; line < count; line++) {
			// getLineBounds returns the line's baseline y, and the rule sits 5 pixels below it.
			// The call also leaves r holding the last line's bounds, which the filler loop below
			// reuses.
			baseLine = getLineBounds(line, r) + 5;
			canvas.drawLine(r.left, baseLine, r.right, baseLine, p);
		}
		// Example: height 300, line height 40 and last rule at 85 give filler rules at 125, 165,
		// 205, 245 and 285; the loop stops there because 285 + 40 is not below 300.
		while (baseLine + getLineHeight() < getHeight()) {
			baseLine += getLineHeight();
			canvas.drawLine(r.left, baseLine, r.right, baseLine, p);
		}
		super.onDraw(canvas);
	}

}

/*
 * Draws a light-grey ring and, over it, an arc that starts at the top and sweeps clockwise by
 * progress/max of a full turn. Both setters store the value and request a redraw.
 */
package com.selririx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上按进度画出绿色圆弧
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float ringWidth;
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ring is 4 dp thick; multiplying by density keeps the same physical width on every
		// screen.
		ringWidth = 4 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		// Progress is kept within 0..max against the max current at the time of the call, so
		// setting max first lets progress use the full range.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is shortened by half the stroke, so the ring's outer edge touches the shorter
		// side of the view.
		float r = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		if (max > 0) {
			paint.setColor(Color.rgb(0x4c, 0xb8, 0x4c));
			// -90 degrees puts the start at twelve o'clock; progress 25 of max 100 sweeps 90
			// degrees.
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}
	}
}

/*
 * Draws a grey full circle, then a blue arc over it, then the number; setProgress stores a clamped
 * value and asks for a redraw.
 */
package com.selririx.android.lib.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc shows progress 0..100 from twelve o'clock, with the percentage inside. */
public class DonutProgress extends View {
	private int progress;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float stroke;

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		// The ring width, shared by onDraw to keep the stroke inside the view.
		stroke = 6 * dp;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		textPaint.setColor(0xFF42A5F5);
		textPaint.setTextSize(16 * dp);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		// Clamped, so 150 draws a full ring and -5 an empty one.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the oval's edge, so shrinking by one stroke width keeps its
		// outer half inside: a 100x80 view at density 1 gets a 74 px oval.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		ringPaint.setColor(0xFFE0E0E0);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(0xFF42A5F5);
		// -90 degrees is twelve o'clock and each percent is 3.6 degrees, so 25 sweeps 90 degrees
		// to three o'clock.
		canvas.drawArc(oval, -90, progress * 3.6f, false, ringPaint);
		// ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the glyphs are centred vertically.
		float baseline = getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", getWidth() / 2, baseline, textPaint);
	}
}

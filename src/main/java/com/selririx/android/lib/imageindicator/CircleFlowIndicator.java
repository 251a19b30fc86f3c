/*
 * Sizes itself from the dot count its ViewFlow reports and redraws whenever the flow switches
 * page, keeping the last position it was told. With no flow attached it has no dots and measures
 * only its padding plus one dot height.
 */
package com.selririx.android.lib.imageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per distinct page of its {@link ViewFlow} (its side buffer); the dot of the
 * shown position, modulo that count, is solid white.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius, gap;
	private ViewFlow viewFlow;
	private int position;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		radius = 4 * dp;
		gap = 6 * dp;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		this.position = position;
		invalidate();
	}

	private int dots() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int n = dots();
		// n dot diameters plus n-1 gaps: 3 dots at density 2 give 3*16 + 2*12 = 72 px, plus
		// padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + n * 2 * radius + Math.max(0, n - 1) * gap);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = dots();
		// Centres the row of dots and starts at the first dot's centre, one radius in from its
		// left edge.
		float x = (getWidth() - (n * 2 * radius + (n - 1) * gap)) / 2 + radius, y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			// The modulo maps a position in a repeating adapter onto its dot: with 3 dots,
			// position 7 lights index 1. The loop never runs when n is 0, so this never divides by
			// zero.
			paint.setColor(i == position % n ? 0xFFFFFFFF : 0x80FFFFFF);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + gap;
		}
	}
}

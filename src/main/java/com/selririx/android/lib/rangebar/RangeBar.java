package com.selririx.android.lib.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal scale of evenly spaced ticks with two thumbs; the left thumb never passes the right
 * one. Dragging a thumb moves it from tick to tick, and every change of an index, also through
 * {@link #setThumbIndices}, is reported to the listener.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	private int tickCount = 3, left = 0, right = 2;
	/** The thumb being dragged: 0 left, 1 right, -1 none. */
	private int pressed = -1;
	private OnRangeBarChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp, thumbRadius;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
		thumbRadius = 12 * dp;
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	/** Sets the number of ticks (at least 2) and puts the thumbs on the first and last. */
	public void setTickCount(int count) {
		tickCount = Math.max(2, count);
		left = 0;
		right = tickCount - 1;
		invalidate();
	}

	/** Moves the thumbs, clamped to the scale, and tells the listener. */
	public void setThumbIndices(int leftIndex, int rightIndex) {
		right = Math.max(0, Math.min(tickCount - 1, rightIndex));
		left = Math.max(0, Math.min(right, leftIndex));
		changed();
	}

	private void changed() {
		if (listener != null) {
			listener.onIndexChangeListener(this, left, right);
		}
		invalidate();
	}

	private float barLeft() {
		return getPaddingLeft() + thumbRadius;
	}

	private float tickX(int index) {
		float width = getWidth() - getPaddingRight() - thumbRadius - barLeft();
		return barLeft() + index * width / (tickCount - 1);
	}

	private int nearestTick(float x) {
		float step = (tickX(tickCount - 1) - barLeft()) / (tickCount - 1);
		int index = step <= 0 ? 0 : Math.round((x - barLeft()) / step);
		return Math.max(0, Math.min(tickCount - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (48 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setStrokeWidth(2 * dp);
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(barLeft(), y, tickX(tickCount - 1), y, paint);
		for (int i = 0; i < tickCount; i++) {
			canvas.drawLine(tickX(i), y - 5 * dp, tickX(i), y + 5 * dp, paint);
		}
		paint.setColor(0xFF33B5E5);
		paint.setStrokeWidth(4 * dp);
		canvas.drawLine(tickX(left), y, tickX(right), y, paint);
		canvas.drawCircle(tickX(left), y, pressed == 0 ? thumbRadius : thumbRadius * 0.75f, paint);
		canvas.drawCircle(tickX(right), y, pressed == 1 ? thumbRadius : thumbRadius * 0.75f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float toLeft = Math.abs(x - tickX(left)), toRight = Math.abs(x - tickX(right));
			// With both thumbs on one tick, the side touched picks the thumb.
			pressed = toLeft < toRight || (toLeft == toRight && x < tickX(left)) ? 0 : 1;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressed >= 0) {
				int index = nearestTick(x);
				int newLeft = pressed == 0 ? Math.min(index, right) : left;
				int newRight = pressed == 1 ? Math.max(index, left) : right;
				if (newLeft != left || newRight != right) {
					left = newLeft;
					right = newRight;
					changed();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = -1;
			invalidate();
			return true;
		}
		return true;
	}
}

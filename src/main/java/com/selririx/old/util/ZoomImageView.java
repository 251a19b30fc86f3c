/*
 * Image view that drives its own Matrix. fitImage sets a centred fit-to-view scale whenever the
 * drawable or the layout changes. A pinch rescales about the fingers' focus, between that fit
 * scale and four times it, and a one-finger drag translates the image. Every change ends in
 * applyMatrix, which centres an axis where the image is smaller than the view and otherwise closes
 * any gap at the edges. currentScale reads the X scale back from the matrix, and that value works
 * as the uniform scale.
 */
package com.selririx.old.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片，最小为适应屏幕大小
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Scale at which the whole image fits the view, and the lower zoom bound; it stays 1 until a
	 * drawable has been laid out.
	 */
	private float fitScale = 1f;
	private float lastX, lastY;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = currentScale();
						float factor = detector.getScaleFactor();
						// The factor is clamped so the new scale stays between fitScale and
						// fitScale*MAX_SCALE. With fit 0.5 and current 1.8, a factor of 1.2 would
						// give 2.16, so it is cut to 2/1.8 ≈ 1.11.
						factor = Math.max(fitScale / scale, Math.min(factor, fitScale * MAX_SCALE / scale));
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitImage();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress is up to date when ACTION_MOVE is
		// handled.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// While zoomed past the fit scale, the parent is told not to intercept the drag; at
			// the fit scale it may still take it.
			getParent().requestDisallowInterceptTouchEvent(currentScale() > fitScale);
			break;
		case MotionEvent.ACTION_MOVE:
			// No panning happens while a pinch runs or more than one finger is down, but
			// lastX/lastY still follow the finger, so the next drag starts without a jump.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				applyMatrix();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后以剩下的手指为拖动起点
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		}
		// Always consumes the event, so later MOVE and POINTER_UP events keep arriving here.
		return true;
	}

	// 图片居中并适应控件大小
	private void fitImage() {
		Drawable d = getDrawable();
		// Does nothing before layout (width 0) or for drawables without an intrinsic size;
		// onLayout calls it again once the view is sized.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 1000x500 image in a 400x400 view gives min(0.4, 0.8) = 0.4, and the translate
		// below then moves it by (0, 100) to centre it vertically.
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only MSCALE_X is read; setScale and postScale here always use equal X and Y factors, so
		// it also gives the Y scale.
		return values[Matrix.MSCALE_X];
	}

	// 图片小于控件时居中，大于时不留空边
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
			float dx = 0, dy = 0;
			if (r.width() <= getWidth()) {
				// Moves the mapped bounds so that the image's left edge sits at half the leftover
				// width.
				dx = (getWidth() - r.width()) / 2 - r.left;
			} else if (r.left > 0) {
				// Wider than the view: a gap on either side is closed by moving that edge back to
				// the view border.
				dx = -r.left;
			} else if (r.right < getWidth()) {
				dx = getWidth() - r.right;
			}
			if (r.height() <= getHeight()) {
				dy = (getHeight() - r.height()) / 2 - r.top;
			} else if (r.top > 0) {
				dy = -r.top;
			} else if (r.bottom < getHeight()) {
				dy = getHeight() - r.bottom;
			}
			matrix.postTranslate(dx, dy);
		}
		// Applied even without a drawable, so the view always holds the current matrix.
		setImageMatrix(matrix);
	}
}

package com.selririx.android.lib.wavedrawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A circle in the given colour that grows from the centre of the bounds to radius px while fading
 * out, over and over once {@link #startAnimation()} is called.
 */
public class WaveDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int color, radius;
	private float fraction;
	private Interpolator interpolator = new LinearInterpolator();
	private ValueAnimator animator;

	public WaveDrawable(int color, int radius) {
		this.color = color;
		this.radius = radius;
	}

	public void setWaveInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void startAnimation() {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1500);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});
		animator.start();
	}

	@Override
	public void draw(Canvas canvas) {
		if (animator == null) {
			return;
		}
		Rect b = getBounds();
		// The overshoot of an interpolator may push the fraction past 1.
		paint.setColor(color);
		paint.setAlpha((int) (Math.max(0, Math.min(1, 1 - fraction)) * Color.alpha(color)));
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.max(0, fraction) * radius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

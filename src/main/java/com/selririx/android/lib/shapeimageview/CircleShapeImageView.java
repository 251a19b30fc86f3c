package com.selririx.android.lib.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits it. Unless the layout sets a scaleType
 * the image is centre-cropped, so it fills the circle.
 */
public class CircleShapeImageView extends ImageView {
	private final Path circle = new Path();

	public CircleShapeImageView(Context context) {
		this(context, null);
	}

	public CircleShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null
				|| attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		// clipPath needs a software layer before API 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
				Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}

package com.selririx.android.lib.sizeadjustingtextview;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text, down to 8sp, until it fits the width; it never grows
 * past the text size the layout gave it.
 */
public class SizeAdjustingTextView extends TextView {
	private float maxSize;

	public SizeAdjustingTextView(Context context) {
		this(context, null);
	}

	public SizeAdjustingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxSize = getTextSize();
		setSingleLine();
	}

	private void fit(int width) {
		int avail = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (maxSize == 0 || avail <= 0) {
			return;
		}
		float min = 8 * getResources().getDisplayMetrics().scaledDensity, size = maxSize;
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		String text = getText().toString();
		while (size > min && paint.measureText(text) > avail) {
			size = Math.max(min, size - 1);
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		fit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			fit(w);
		}
	}
}

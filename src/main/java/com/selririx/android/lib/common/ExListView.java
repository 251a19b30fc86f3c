/*
 * Measures with a huge AT_MOST height, so ListView sizes itself to the summed height of its rows
 * rather than to its parent.
 */
package com.selririx.android.lib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all its rows, so that it shows at full height inside a ScrollView.
 */
public class ExListView extends ListView {

	public ExListView(Context context) {
		super(context);
	}

	public ExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by two so the value fits the 30 size bits of a MeasureSpec;
		// Integer.MAX_VALUE itself would spill into the mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

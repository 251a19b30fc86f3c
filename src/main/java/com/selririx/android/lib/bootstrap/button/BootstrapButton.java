/*
 * Sets the background and text colours in code from state lists, so no drawable resources are
 * needed. One shape helper makes every state from a fill, a border at least one pixel wide and a 4
 * dp corner.
 */
package com.selririx.android.lib.bootstrap.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A rounded, bordered blue button in the Bootstrap style; darker while pressed, grey with grey
 * text while disabled.
 */
public class BootstrapButton extends Button {

	public BootstrapButton(Context context) {
		this(context, null);
	}

	public BootstrapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		StateListDrawable bg = new StateListDrawable();
		// A StateListDrawable uses the first entry that matches, so disabled is listed first and
		// wins over pressed, and the empty set last matches every other state.
		bg.addState(new int[] { -android.R.attr.state_enabled }, shape(0xFFE6E6E6, 0xFFCCCCCC, dp));
		bg.addState(new int[] { android.R.attr.state_pressed }, shape(0xFF3071A9, 0xFF285E8E, dp));
		bg.addState(new int[0], shape(0xFF428BCA, 0xFF357EBD, dp));
		setBackgroundDrawable(bg);
		setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} },
				new int[] { 0xFF999999, 0xFFFFFFFF }));
	}

	private static GradientDrawable shape(int fill, int border, float dp) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(fill);
		// Math.max keeps the border at least 1 px on low-density screens: density 0.75 gives 1 px
		// instead of 0.
		d.setStroke((int) Math.max(1, dp), border);
		d.setCornerRadius(4 * dp);
		return d;
	}
}

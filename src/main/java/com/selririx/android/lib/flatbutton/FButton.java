/*
 * Builds each state's background from two rounded layers, a darker edge underneath and the face on
 * top, and puts them in a state list with disabled first, so disabled wins over pressed. face()
 * moves the top layer down by the sink amount while the total inset stays 4 dp.
 */
package com.selririx.android.lib.flatbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A flat turquoise button standing on a darker bottom edge; pressed, the face sinks onto the edge;
 * disabled, it turns grey with grey text.
 */
public class FButton extends Button {

	public FButton(Context context) {
		this(context, null);
	}

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		StateListDrawable bg = new StateListDrawable();
		// Disabled uses sink 0, so the grey edge still shows below the grey face.
		bg.addState(new int[] { -android.R.attr.state_enabled }, face(0xFFBDC3C7, 0xFF95A5A6, 0, dp));
		bg.addState(new int[] { android.R.attr.state_pressed }, face(0xFF1ABC9C, 0xFF16A085, 4 * dp, dp));
		bg.addState(new int[0], face(0xFF1ABC9C, 0xFF16A085, 0, dp));
		setBackgroundDrawable(bg);
		setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} },
				new int[] { 0xFF7F8C8D, 0xFFFFFFFF }));
	}

	/** The face over its shadow edge; sink moves the face down onto the edge. */
	private static Drawable face(int color, int shadow, float sink, float dp) {
		LayerDrawable d = new LayerDrawable(new Drawable[] { round(shadow, dp), round(color, dp) });
		// The top and bottom insets always add up to 4 dp, so the face keeps its height and only
		// slides: at density 2, sink 0 gives insets 0/8 px and the pressed sink gives 8/0 px,
		// covering the edge.
		d.setLayerInset(1, 0, (int) sink, 0, (int) (4 * dp - sink));
		return d;
	}

	private static GradientDrawable round(int color, float dp) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(4 * dp);
		return d;
	}
}

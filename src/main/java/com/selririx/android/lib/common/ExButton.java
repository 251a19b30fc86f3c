/*
 * A Button with no added behaviour; its three constructors pass straight to Button, so both
 * layouts and code can create it.
 */
package com.selririx.android.lib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ExButton extends Button {

	public ExButton(Context context) {
		super(context);
	}

	public ExButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

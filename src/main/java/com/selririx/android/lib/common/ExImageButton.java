/*
 * Adds nothing to Button: the three constructors only forward to the superclass, for creation in
 * code, layout inflation and inflation with a default style attribute.
 */
package com.selririx.android.lib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button, not an ImageButton: a layout shared with the earlier version casts the same view to
 * Button.
 */
public class ExImageButton extends Button {

	public ExImageButton(Context context) {
		super(context);
	}

	public ExImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

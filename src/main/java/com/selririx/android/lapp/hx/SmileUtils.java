/*
 * Turns chat text into a Spannable for display without adding any spans, so callers can treat the
 * result like converted emoji text.
 */
package com.selririx.android.lapp.hx;

import android.content.Context;
import android.text.Spannable;

/**
 * Emoji tokens such as "[):]" would become image spans, but the app ships no emoji images, so the
 * text is returned as it is.
 */
public class SmileUtils {

	/** A null text gives an empty Spannable. */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
	}
}

package com.selririx.android.lib.loading;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selririx.android.lib.utils.DensityUtils;

/**
 * A small modal spinner without title, with an optional message under it. Callers show and
 * dismiss it.
 */
public class LoadingDialog {

	public static Dialog create(Context context) {
		return create(context, null);
	}

	public static Dialog create(Context context, String message) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = DensityUtils.dip2px(context, 16);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		if (!TextUtils.isEmpty(message)) {
			TextView text = new TextView(context);
			text.setText(message);
			text.setPadding(0, pad / 2, 0, 0);
			layout.addView(text);
		}
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}

/*
 * Builds the whole dialog in code: a white rounded vertical panel holding an optional ringed icon,
 * the title, a hidden content line and a row of two buttons. Every size is a dp count times the
 * screen density. The setters return the dialog so calls can be chained, and they change views
 * that already exist. Both buttons send their clicks to one onClick, which picks the listener by
 * comparing the clicked view.
 */
package com.selririx.android.lib.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A rounded confirm dialog: a type icon, a title, an optional content text, and a confirm button
 * with an optional cancel button (shown once a cancel text or listener is set). The confirm
 * button calls its listener, or dismisses the dialog when none is set.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final LinearLayout content;
	private final TextView titleView, contentView;
	private final Button confirmButton, cancelButton;
	private OnSweetClickListener confirmListener, cancelListener;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		// Pixels per dp; every size below is a dp count times this, so 20 dp of padding becomes 40
		// px at density 2.
		float dp = context.getResources().getDisplayMetrics().density;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the rounded panel drawable show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (20 * dp);
		content.setPadding(pad, pad, pad, pad);
		content.setMinimumWidth((int) (280 * dp));
		content.setBackgroundDrawable(shape(Color.WHITE, 8 * dp));

		// Only types 1 to 3 get an icon; NORMAL_TYPE, or any other value, starts the panel with
		// the title.
		if (alertType >= ERROR_TYPE && alertType <= WARNING_TYPE) {
			TextView icon = new TextView(context);
			// The same colour paints the glyph and the ring's stroke, so each type's icon is a
			// single colour.
			int color = alertType == ERROR_TYPE ? 0xFFF27474 : alertType == SUCCESS_TYPE ? 0xFFA5DC86 : 0xFFF8BB86;
			icon.setText(alertType == ERROR_TYPE ? "✕" : alertType == SUCCESS_TYPE ? "✓" : "!");
			icon.setTextSize(30);
			icon.setTextColor(color);
			icon.setGravity(Gravity.CENTER);
			GradientDrawable ring = new GradientDrawable();
			ring.setShape(GradientDrawable.OVAL);
			ring.setStroke((int) (3 * dp), color);
			icon.setBackgroundDrawable(ring);
			content.addView(icon, new LinearLayout.LayoutParams((int) (64 * dp), (int) (64 * dp)));
		}
		// Order matters: text() appends to content, so the title lands under the icon and the
		// content line under the title, both above the button row.
		titleView = text(context, 19, 0xFF575757);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		contentView = text(context, 14, 0xFF797979);
		contentView.setVisibility(View.GONE);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, pad, 0, 0);
		// Cancel is added first so it sits left of confirm; it stays hidden until setCancelText or
		// setCancelClickListener shows it.
		cancelButton = button(buttons, "取消", 0xFFD0D0D0, dp);
		cancelButton.setVisibility(View.GONE);
		confirmButton = button(buttons, "确定", 0xFFAEDEF4, dp);
		content.addView(buttons);
		setContentView(content);
	}

	/**
	 * Requires content to exist already, because the new label is appended to it.
	 */
	private TextView text(Context context, int sp, int color) {
		TextView t = new TextView(context);
		t.setTextSize(sp);
		t.setTextColor(color);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, (int) (10 * context.getResources().getDisplayMetrics().density), 0, 0);
		content.addView(t);
		return t;
	}

	/**
	 * Every button gets this dialog as its click listener, so onClick must tell the buttons apart
	 * by identity.
	 */
	private Button button(LinearLayout parent, String label, int color, float dp) {
		Button b = new Button(getContext());
		b.setText(label);
		b.setTextColor(Color.WHITE);
		b.setBackgroundDrawable(shape(color, 5 * dp));
		b.setPadding((int) (24 * dp), 0, (int) (24 * dp), 0);
		b.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
		lp.setMargins((int) (8 * dp), 0, (int) (8 * dp), 0);
		parent.addView(b, lp);
		return b;
	}

	private static GradientDrawable shape(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}

	public SweetAlertDialog setTitleText(String text) {
		titleView.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentView.setText(text);
		// A null or empty text hides the line again, so the panel keeps no blank gap.
		contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmButton.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancelButton.setText(text);
		cancelButton.setVisibility(View.VISIBLE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelListener = listener;
		// A listener alone is enough to show the cancel button, which then keeps its default
		// label.
		cancelButton.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view other than confirm counts as cancel; only the two buttons register this
		// listener.
		OnSweetClickListener listener = v == confirmButton ? confirmListener : cancelListener;
		// A set listener replaces the default closing, so it must dismiss the dialog itself if the
		// dialog should close.
		if (listener != null) {
			listener.onClick(this);
		} else if (v == confirmButton) {
			dismiss();
		} else {
			// cancel() rather than dismiss(), so an OnCancelListener set on the Dialog also runs.
			cancel();
		}
	}

	/** Fades the dialog out, then dismisses it. */
	public void dismissWithAnimation() {
		Animation fade = new AlphaAnimation(1, 0);
		fade.setDuration(150);
		// Keeps the panel transparent after the fade, so it does not flash back before dismiss
		// runs.
		fade.setFillAfter(true);
		content.startAnimation(fade);
		content.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 150);
	}
}

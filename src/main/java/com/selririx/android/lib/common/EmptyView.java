/*
 * A horizontal spinner-and-text row whose loading flag decides what a tap does. start() sets the
 * flag, shows the spinner and the loading text, then calls the loader; the owner must call stop()
 * when the data arrives or fails, which clears the flag and puts the tip back.
 */
package com.selririx.android.lib.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selririx.android.lib.utils.DensityUtils;
import com.selririx.old.Constant;

/**
 * The view a list shows while it has no rows. start() shows a spinner and asks the loader for
 * data; stop() shows the tip, and a tap on it then starts again.
 */
public class EmptyView extends LinearLayout implements View.OnClickListener {
	private OnloadData loader;
	private ProgressBar progress;
	private TextView tipText;
	private int tip;
	private boolean loading;

	public EmptyView(Context context, OnloadData loader) {
		super(context);
		this.loader = loader;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = DensityUtils.dip2px(context, 16);
		setPadding(pad, pad, pad, pad);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(GONE);
		addView(progress);
		tipText = new TextView(context);
		tipText.setPadding(pad / 2, 0, 0, 0);
		addView(tipText);
		setOnClickListener(this);
	}

	public void setTip(int stringRes) {
		tip = stringRes;
		// While loading, the new tip is only stored; stop() shows it.
		if (!loading) {
			tipText.setText(tip);
		}
	}

	public void start() {
		loading = true;
		progress.setVisibility(VISIBLE);
		tipText.setText(Constant.LOADING_LOAD);
		// Called last, so a loader that finishes at once and calls stop() leaves the tip showing.
		loader.loadData();
	}

	public void stop() {
		loading = false;
		progress.setVisibility(GONE);
		// A resource id of 0 would not resolve, so an unset tip clears the text instead.
		if (tip != 0) {
			tipText.setText(tip);
		} else {
			tipText.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Taps during a load are ignored, so one load cannot be started twice.
		if (!loading) {
			start();
		}
	}

	public interface OnloadData {
		void loadData();
	}
}

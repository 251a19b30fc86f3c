package com.selririx.android.lib.imageindicator;

import android.view.View;

/** Shows which page of a {@link ViewFlow} is on screen. */
public interface FlowIndicator {

	void setViewFlow(ViewFlow view);

	/** Called when the ViewFlow shows position, with that page's view. */
	void onSwitched(View view, int position);
}

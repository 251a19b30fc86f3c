/*
 * Builds MeMoneyActivity directly. The bar is the first child of the content root's first child,
 * with back as its first view and the title as its second. The title must show, and tapping back
 * must finish the activity.
 */
package com.selririx.old.activity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MeMoneyActivity, a screen that nothing opens: its page shows and 返回 closes it. */
@RunWith(RobolectricTestRunner.class)
public class MeMoneyJobTest {

	@Test
	public void opensWithItsTitleAndBackCloses() {
		MeMoneyActivity a = Robolectric.buildActivity(MeMoneyActivity.class).setup().get();
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		TextView back = (TextView) bar.getChildAt(0);
		assertTrue(bar.getChildAt(1).isShown());
		assertTrue("我的钱包".equals(((TextView) bar.getChildAt(1)).getText().toString()));
		back.performClick();
		assertTrue(a.isFinishing());
	}
}

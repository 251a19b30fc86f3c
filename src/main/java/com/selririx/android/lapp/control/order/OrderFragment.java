/*
 * Builds the order tab page: three clickable labels over a ViewPager whose adapter serves three
 * fixed page fragments. Clicking a label moves the pager, and the pager's page-change callback
 * recolours the labels, so the colour always follows the pager's current item. Setup runs in
 * onActivityCreated, and the adapter is attached one message-loop turn later by a posted runnable.
 */
package com.selririx.android.lapp.control.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lib.utils.ToastUtils;

/**
 * 订单标签页: a pager over the unpaid, in-progress and completed lists under a three-label strip.
 * support-v4 r7 has no child fragment manager, so the pages are fragments of the activity; their
 * views live in this fragment's pager. The pager's setUserVisibleHint starts each page's first load.
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private TextView[] tabs;
	/**
	 * Created once with this fragment; indexes 0, 1 and 2 match the label order in tabs, and
	 * getItem hands back these same instances.
	 */
	private Fragment[] pages = { new OrderUnpaidFragment(), new OrderIngFragment(),
			new OrderCompleteFragment() };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A failure anywhere in setup is logged and shown as a short page_init_error toast instead
		// of crashing the activity.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	private void initView() {
		tabs = new TextView[] { fT(R.id.order_tab_tv_unpaid), fT(R.id.order_tab_tv_ing),
				fT(R.id.order_tab_tv_complete) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		pager = fV(R.id.order_tab_vp_pages);
		pager.setOnPageChangeListener(this);
		// Colours the first label now, matching the pager's starting item 0, since no page-change
		// callback fires before the adapter is set.
		selectTab(0);
		// The adapter adds the pages through the activity's fragment manager, which must not run
		// inside the transaction that is adding this fragment, so it is set after it.
		pager.post(new Runnable() {
			@Override
			public void run() {
				pager.setAdapter(new FragmentPagerAdapter(
						((FragmentActivity) activity).getSupportFragmentManager()) {
					@Override
					public Fragment getItem(int position) {
						return pages[position];
					}

					@Override
					public int getCount() {
						return pages.length;
					}
				});
			}
		});
	}

	/**
	 * Example: selectTab(2) paints the complete label main_color and the other two
	 * main_font_normal.
	 */
	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.main_color : R.color.main_font_normal));
		}
	}

	@Override
	public void onClick(View v) {
		// Maps the clicked label to its index; setCurrentItem then triggers onPageSelected, which
		// recolours the labels, so no colour is set here.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				pager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

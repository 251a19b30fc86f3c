/*
 * Drives a five-tab bottom bar, using parallel arrays of icons, labels, fragments and icon
 * resources that share the tab index. The constructor stores the views and the starting index,
 * then setDefaultConfig fills the resource and fragment arrays and shows that tab. On each switch,
 * setControl hides the previous fragment, adds the new one the first time it is shown, resets
 * every tab to its unselected look, highlights the chosen one and commits. currentIndex always
 * holds the tab that was shown last, so the next switch knows which fragment to hide.
 */
package com.selririx.android.lapp.ex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.control.home.HomeFragment;
import com.selririx.android.lapp.control.me.MeFragment;
import com.selririx.android.lapp.control.message.MessageFragment;
import com.selririx.android.lapp.control.order.OrderFragment;
import com.selririx.android.lapp.control.schedule.ScheduleFragment;

public class MainPanel {
	/** 该面板上的文本标签的字体颜色，两个元素,[0]为被选中,[1]为未被选中 */
	private int[] fontColors;

	/** 未被选中的图标 */
	private int[] unselectedIcons;

	/** 被选中的图标 */
	private int[] selectedIcons;

	/** 该面板上的图标的集合 　 */
	private ImageView icons[];

	/** 该面板上的文本标签的集合 */
	private TextView[] texts;

	/** 该面板上的Fragment集合 　 */
	private Fragment[] fragments;

	/** 当前面板的index，默认为0 */
	private int currentIndex = 0;

	private FragmentActivity context;

	/** fragment的容器id */
	private int pageContainerId;

	/**
	 * A new transaction is started on every switch, because a committed FragmentTransaction cannot
	 * be committed again.
	 */
	private FragmentTransaction trans;

	/** 构造函数 */
	public MainPanel(FragmentActivity context, int pageContainerId,ImageView[] icons, TextView[] texts,int current) {
		this.context = context;
		this.pageContainerId = pageContainerId;
		this.icons = icons;
		this.texts = texts;
		// Set before setDefaultConfig, so the first setControl sees the same old and new index:
		// nothing is added yet, so nothing is hidden and that tab is added and shown.
		this.currentIndex = current;
		setDefaultConfig();
	}

	/**
	 * No bounds check; the default configuration gives valid positions 0 to 4.
	 */
	public Fragment getFragment(int position) {
		return fragments[position];
	}

	/** 默认配置 */
	public void setDefaultConfig() {
		setFontColors(new int[] { R.color.bottom_bar_font_green_pressed,R.color.bottom_bar_font_normal });
		setUnselectedIcons(new int[] {R.drawable.schedule_unselected,
				R.drawable.order_unselected, R.drawable.home_unselected,
				R.drawable.message_unselected,R.drawable.me_unselected });
		setSelectedIcons(new int[] { R.drawable.schedule_selected,
				R.drawable.order_selected, R.drawable.home_selected,
				R.drawable.message_selected, R.drawable.me_selected });
		// Order must match the icon arrays: index 0 is schedule, 2 is home and 4 is me.
		setFragments(new Fragment[] { new ScheduleFragment(),new OrderFragment(), new HomeFragment(),
				new MessageFragment(),new MeFragment() });

		setControl(currentIndex);
	}

	/** 设置选中当前的Fragment */
	public void setCurrent(int currentIndex) {
		// Reselecting the tab already shown does nothing.
		if (currentIndex != this.currentIndex) {
			setControl(currentIndex);
		}
	}

	/** 设置底部菜单的控制事件 */
	private void setControl(int currentIndex) {
		trans = context.getSupportFragmentManager().beginTransaction();

		ImageView cIcon = icons[currentIndex];// 当前图标
		TextView cText = texts[currentIndex];
		Fragment cFrag = fragments[currentIndex];

		ImageView oIcon = icons[this.currentIndex];// 上一个图标
		TextView oText = texts[this.currentIndex];
		Fragment oFrag = fragments[this.currentIndex];

		// A fragment that was never added has nothing to hide.
		if (oFrag.isAdded()) {
			trans.hide(oFrag);
			oIcon.setBackgroundResource(unselectedIcons[this.currentIndex]);
			oText.setTextColor(context.getResources().getColor(fontColors[1]));
		}

		if (!cFrag.isAdded()) {
			trans.add(pageContainerId, cFrag);
		}

		// The loop length comes from selectedIcons, so icons and texts need at least that many
		// entries.
		for (int i = 0; i < selectedIcons.length; i++) {
			icons[i].setBackgroundResource(unselectedIcons[i]);
			texts[i].setTextColor(context.getResources().getColor(fontColors[1]));
		}

		cIcon.setBackgroundResource(selectedIcons[currentIndex]);
		cText.setTextColor(context.getResources().getColor(fontColors[0]));

		trans.show(cFrag).commit();

		// Updated only after the commit, so the next switch hides this fragment.
		this.currentIndex = currentIndex;

	}

	/** 字体颜色 */
	public int[] getFontColors() {
		return fontColors;
	}

	/** 字体颜色 */
	public void setFontColors(int[] fontColors) {
		this.fontColors = fontColors;
	}

	/** 未选择icon */
	public int[] getUnselectedIcons() {
		return unselectedIcons;
	}

	/** 未选择icon */
	public void setUnselectedIcons(int[] unselectedIcons) {
		this.unselectedIcons = unselectedIcons;
	}

	/** 选中icon */
	public int[] getSelectedIcons() {
		return selectedIcons;
	}

	/** 选中icon */
	public void setSelectedIcons(int[] selectedIcons) {
		this.selectedIcons = selectedIcons;
	}

	/** fragments */
	public Fragment[] getFragments() {
		return fragments;
	}

	/** fragments */
	public void setFragments(Fragment[] fragments) {
		this.fragments = fragments;
	}

	/** 当前index */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/** 设置index */
	public void setCurrentIndex(int currentIndex) {
		// Changes only the index and does not touch views or fragments; a later setCurrent with
		// this value is then skipped.
		this.currentIndex = currentIndex;
	}
}

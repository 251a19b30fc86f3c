/*
 * Shows a one-time intro of swipeable full-screen images with a row of dots for the current page,
 * then hands off to MainActivity. onCreate reads a stored first-launch flag and goes straight on
 * when it is already false; otherwise initView wires the views and go button, and setupView fills
 * the flipper and dots. Touches feed a GestureDetector whose onFling moves the 1-based
 * currentItem, and the dots and go button are then redrawn from it.
 */
package com.selririx.android.lapp.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.selririx.R;
import com.selririx.android.lapp.app.ShareKey;
import com.selririx.android.lib.common.ExImageButton;
import com.selririx.android.lib.utils.ShareUtils;
import com.selririx.android.lib.utils.ToastUtils;

public class WelcomeActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * Sets both the number of flipper pages and the number of dots; its length is the highest
	 * value currentItem can reach.
	 */
	private static final int[] mWelcomeImages = new int[] {
			R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3 };

	private ViewFlipper mFlipper;
	private LayoutInflater mInflater;
	private GestureDetector detector;
	/**
	 * Self-reference the go button uses; it is nulled after the first press, so later presses
	 * return early and nothing is started twice.
	 */
	private WelcomeActivity instant;
	/**
	 * 1-based page index, from 1 to mWelcomeImages.length, kept in step with the flipper's
	 * displayed child.
	 */
	private int currentItem = 1;
	private LinearLayout lt_dots;
	private ExImageButton fb_go_main_page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Once the intro has been passed, later launches go straight on to the main screen.
		if (!ShareUtils.getBoolean(this, ShareKey.FIRST_LAUNCH, true)) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
			return;
		}
		setContentView(R.layout.activity_welcome);
		try {
			instant = this;
			initView();
			setupView();
		} catch (Exception e) {
			ToastUtils.makeTextShort(this,
                    R.string.page_init_error);
			e.printStackTrace();
		}
	}

	private void initView() {
		detector = new GestureDetector(this, this);
		mFlipper = fViewFlipper(R.id.vf_welcome);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lt_dots = fL(R.id.lt_dots);
		// 点击按钮后跳转到主程序
		fb_go_main_page = (ExImageButton) f(R.id.fb_go_main_page);
		fb_go_main_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (instant == null) {
					return;
				}
				// Storing false is what makes onCreate skip the intro on every later launch.
				ShareUtils.saveBoolean(instant, ShareKey.FIRST_LAUNCH, false);
				instant.finish();
				startActivity(new Intent(instant, MainActivity.class));
				instant = null;
			}
		});
	}

	private void setupView() {
		fillViewFlipper();
		fillDots();
	}

	/**
	 * 向指示器添加点
	 */
	private void fillDots() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		for (int i = 0; i < mWelcomeImages.length; i++) {
			ImageView ivDots = new ImageView(this);
			ivDots.setLayoutParams(lp);
			// Only dot 0 starts orange, matching currentItem's starting value of 1.
			ivDots.setImageResource(i != 0 ? R.drawable.dot_gray
					: R.drawable.dot_orange);
			lt_dots.addView(ivDots);
		}
	}

	/**
	 * @param index
	 * @return 当前点对象
	 */
	private ImageView getDotView(int index) {
		return (ImageView) lt_dots.getChildAt(index);
	}

	/**
	 * 填充ViewFlipper
	 */
	private void fillViewFlipper() {
		for (int i : mWelcomeImages) {
			// One page per image, added in array order, so flipper child i shows image i.
			View v = mInflater.inflate(R.layout.item_flip, null);
			ImageView ivWelcome = (ImageView) v.findViewById(R.id.iv_welcome);
			ivWelcome.setImageResource(i);
			mFlipper.addView(v);
		}
	}

	/**
	 * 更改点图片
	 */
	private void changeDotImg() {
		for (int i = 0; i < mWelcomeImages.length; i++) {
			// currentItem is 1-based, so with 3 images and currentItem 3 the dot at index 2 turns
			// orange and the other two gray.
			if (i == currentItem - 1) {
				getDotView(i).setImageResource(R.drawable.dot_orange);
			} else {
				getDotView(i).setImageResource(R.drawable.dot_gray);
			}
		}
	}

	/**
	 * 显示或者隐藏“进入主程序”按钮
	 */
	private void showGoButton() {
		// With 3 images, only currentItem 3 shows the button; pages 1 and 2 hide it with GONE so
		// it takes no space.
		if (currentItem == mWelcomeImages.length) {
			fb_go_main_page.setVisibility(View.VISIBLE);
		} else {
			fb_go_main_page.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 响应左右滑动事件，切换图片
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Start X minus end X must exceed 5 pixels: a fling from 300 to 100 gives 200 and moves
		// forward, while 100 to 300 gives -200 and moves back; smaller horizontal moves change no
		// page.
		if (e1.getX() - e2.getX() > 5) { // left
			mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));

			// On the last page the animations are set but no flip happens, so currentItem never
			// passes the image count.
			if (currentItem < mWelcomeImages.length) {
				mFlipper.showNext();
				currentItem += 1;
			}

		} else if (e1.getX() - e2.getX() < -5) { // right
			mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));

			if (currentItem > 1) {
				mFlipper.showPrevious();
				currentItem -= 1;
			}
		}

		// Runs after every fling, even one that moved no page, so it only repaints the current
		// state.
		showGoButton();
		changeDotImg();
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
}

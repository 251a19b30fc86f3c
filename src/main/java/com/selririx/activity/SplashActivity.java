/*
 * Shows the first welcome image stretched over the screen and finishes after 2000 ms, using a
 * Handler bound to the main looper, because onCreate runs on the main thread.
 */
package com.selririx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.selririx.R;

/**
 * 启动画面。TabHomeFragment starts it once per process; it closes itself after a short delay.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.welcome1);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(image);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}
}

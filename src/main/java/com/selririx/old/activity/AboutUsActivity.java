/*
 * Shows the about screen and fills its version label with the version string resource, placed
 * after the word 版本.
 */
package com.selririx.old.activity;

import android.os.Bundle;

import com.selririx.R;

/**
 * 关于我们：应用名称和当前版本
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		fT(R.id.about_version).setText("版本 " + getString(R.string.version));
	}
}

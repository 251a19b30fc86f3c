/*
 * Shows the me_money layout with no further logic; back just closes the screen.
 */
package com.selririx.old.activity;

import android.os.Bundle;
import android.view.View;

import com.selririx.R;

public class MeMoneyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_money);

	}

	@Override
	public void back(View v){
		finish();
	}
}

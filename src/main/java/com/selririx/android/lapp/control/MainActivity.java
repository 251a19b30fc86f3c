/*
 * Builds the tab bar from parallel arrays of icons and labels, gives them to MainPanel starting on
 * the home tab, and turns taps, back presses and notification intents into tab changes. A tab's
 * index is its position in tabIds, so the arrays and MainPanel must keep the same order. A
 * notification intent is handled at once in onCreate; one that reaches an already running activity
 * waits in newIntent until onResume.
 */
package com.selririx.android.lapp.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.ex.MainPanel;
import com.selririx.android.lib.utils.ToastUtils;

/**
 * Hosts the five tabs through MainPanel: 0 schedule, 1 order, 2 home (the start), 3 message, 4
 * me. Every tab but home needs a logged-in user.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final int HOME = 2;
	private static final int MESSAGE = 3;

	/** Tab items in MainPanel's order. */
	private static final int[] tabIds = { R.id.main_ll_id_schedule, R.id.main_ll_id_order,
			R.id.main_ll_id_home, R.id.main_ll_id_message, R.id.main_ll_id_me };

	private MainPanel panel;
	private long exitTime = 0;
	private Intent newIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// MainPanel always creates new fragments, so saved ones are not restored.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		ImageView[] icons = { fI(R.id.main_iv_id_schedule), fI(R.id.main_iv_id_order),
				fI(R.id.main_iv_id_home), fI(R.id.main_iv_id_message), fI(R.id.main_iv_id_me) };
		TextView[] texts = { fT(R.id.main_tv_id_schedule), fT(R.id.main_tv_id_order),
				fT(R.id.main_tv_id_home), fT(R.id.main_tv_id_message), fT(R.id.main_tv_id_me) };
		for (int id : tabIds) {
			f(id).setOnClickListener(this);
		}
		panel = new MainPanel(this, R.id.main_fl_id_container, icons, texts, HOME);

		app.main = this;
		// The chat login runs here only for a user who is already logged in; LoginActivity does it
		// after a later login.
		if (app.isLogin()) {
			app.loginHX();
		}
		app.checkVersion(true, this);
		showMessage(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A stopped activity has saved its fragments' state: the tab changes once it resumes.
		newIntent = intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (newIntent != null) {
			showMessage(newIntent);
			newIntent = null;
		}
	}

	/**
	 * A system-message notification (extras messageType and messageContent) opens the message
	 * tab, whose list shows the message, when a user is logged in.
	 */
	private void showMessage(Intent intent) {
		// messageType defaults to 0, so an intent without it, such as the launcher's, keeps the
		// current tab.
		if (intent.getIntExtra("messageType", 0) != 0 && app.isLogin()) {
			panel.setCurrent(MESSAGE);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps the tapped view to its tab index; ids not in tabIds are ignored.
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == v.getId()) {
				// ifLogin opens the login screen when nobody is logged in.
				if (i != HOME && app.ifLogin()) {
					return;
				}
				panel.setCurrent(i);
			}
		}
	}

	/**
	 * Tabs start pages through the activity (activity.startActivityForResult), so those results
	 * arrive here only; they go on to every tab that is added.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The support FragmentActivity puts a fragment's index in the upper 16 bits of the
		// requests that fragment starts, and super already delivers those. Only plain activity
		// requests, whose upper bits are zero, are forwarded here, so no fragment gets the same
		// result twice.
		if ((requestCode >> 16) == 0) {
			for (Fragment f : panel.getFragments()) {
				if (f.isAdded()) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * 双击返回键回到桌面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A back press more than 2000 ms after the last recorded one only warns and records
			// the time; a second press within 2000 ms opens the home screen. Example: presses at
			// 10000 and 11500 ms are 1500 ms apart, so the second one leaves. Returning true
			// consumes the key, so the activity is never finished here.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtils.makeTextShort(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

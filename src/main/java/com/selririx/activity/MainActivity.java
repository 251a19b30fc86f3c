/*
 * Hosts the five bottom tabs of the main screen (schedule, order, home, message, me) and swaps
 * their fragments inside one container. onCreate reads teacherId and sign from the launching
 * intent and builds all five fragments. initView then marks the starting tab, and onCreate adds
 * that tab's fragment first. onClick restyles the tab bar, sends users without a teacherId to
 * login for every tab but home, and hides the old fragment while adding or showing the new one.
 * onActivityResult takes a subject handed back to this activity, and AddKbTask posts it through
 * addKb, then writes the saved value and returned id into the schedule fragment's views.
 */
package com.selririx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.old.util.Window;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate to the newest instance of this activity.
	 */
	public static MainActivity instance = null;
	Context context = null;

	/** 课表 */
	private ImageView mTab1;
	/** 订单 */
	private ImageView mTab2;
	/** 首页 */
	private ImageView mTab3;
	/** 消息 */
	private ImageView mTab4;
	/** 我的 */
	private ImageView mTab5;

	/**
	 * Tab icons in the same order as fragments, so one index selects both the icon and its
	 * fragment: 0 schedule, 1 order, 2 home, 3 message, 4 me.
	 */
	private ImageView[] mTabs;
	/**
	 * Index of the tab shown now; it starts at 2 (home), and initView changes it to 0 or 3 when
	 * sign asks for schedule or message.
	 */
	private int currentTabIndex = 2;

	private TextView text_kb;
	private TextView text_dd;
	private TextView text_sy;
	private TextView text_xx;
	private TextView text_w;

	/**
	 * Public; onClick on the message tab sets it to GONE.
	 */
	public TextView xxRed;// 消息未读提示
	/**
	 * Null means no teacher is known; onClick then opens login instead of switching to any tab but
	 * home, and addKb sends this value as the owner of a new schedule entry.
	 */
	private String teacherId = null;
	public static boolean splashFlag = false;
	private LinearLayout tabKb;
	private LinearLayout tabDd;
	private LinearLayout tabSy;
	private LinearLayout tabXx;
	private LinearLayout tabW;
	/**
	 * Startup target from the intent: "class" opens the schedule tab, "mess" opens the message
	 * tab, and anything else, including null, opens home; every tab click resets it to null.
	 */
	private String sign;
	/**
	 * Target tab chosen in onClick and compared with currentTabIndex to decide whether a fragment
	 * transaction is needed.
	 */
	private int index;// 当前导航栏标志位

	/**
	 * Built once in onCreate; a fragment is added to the container only the first time it is shown
	 * and is later hidden rather than removed, so each one keeps its state across tab switches.
	 */
	private Fragment[] fragments;
	private TabScheduleFragment tabScheduleFragment;
	private TabOrderFragment tabOrderFragment;
	private TabHomeFragment tabHomeFragment;
	private TabMessageFragment tabMessageFragment;
	private TabMeFragment tabMeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		context = this;
		// The tabs are built afresh below, so fragments saved by an earlier instance are not restored.
		super.onCreate(null);
		setContentView(R.layout.main_selririx);
		// Extras may be absent, which leaves teacherId and sign null: the home tab shows, and the
		// other tabs send the user to login.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			teacherId = bundle.getString("teacherId");
			sign = bundle.getString("sign");
		}

		tabScheduleFragment = new TabScheduleFragment();
		tabOrderFragment = new TabOrderFragment();
		tabHomeFragment = new TabHomeFragment();
		tabMessageFragment = new TabMessageFragment();
		tabMeFragment = new TabMeFragment();
		fragments = new Fragment[] { tabScheduleFragment, tabOrderFragment, tabHomeFragment, tabMessageFragment, tabMeFragment };

		// Must run after sign is read, because it picks the highlighted tab and currentTabIndex
		// from sign, and that index has to match the fragment added below for onClick to hide the
		// right one later.
		initView();
		// 添加显示第一个fragment
		if ("class".equals(sign)) {// 跳转到课表页面
			// Only the starting fragment is added here; onClick adds each of the others on first
			// use.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabScheduleFragment).show(tabScheduleFragment).commit();
		} else if ("mess".equals(sign)) {// 跳转到消息页面
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabMessageFragment).show(tabMessageFragment).commit();
		} else {// 跳转到首页面
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tabHomeFragment).show(tabHomeFragment).commit();
		}
		// 监听home键
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void initView() {
		mTab1 = (ImageView) findViewById(R.id.img_kb);
		mTab2 = (ImageView) findViewById(R.id.img_dd);
		mTab3 = (ImageView) findViewById(R.id.img_sy);
		mTab4 = (ImageView) findViewById(R.id.img_xx);
		mTab5 = (ImageView) findViewById(R.id.img_w);
		mTabs = new ImageView[] { mTab1, mTab2, mTab3, mTab4, mTab5 };

		text_kb = (TextView) findViewById(R.id.text_kb);
		text_dd = (TextView) findViewById(R.id.text_dd);
		text_sy = (TextView) findViewById(R.id.text_sy);
		text_xx = (TextView) findViewById(R.id.text_xx);
		text_w = (TextView) findViewById(R.id.text_w);

		xxRed = (TextView) findViewById(R.id.xx_red);

		tabKb = (LinearLayout) findViewById(R.id.main_tab_kb);
		tabKb.setOnClickListener(this);
		tabDd = (LinearLayout) findViewById(R.id.main_tab_dd);
		tabDd.setOnClickListener(this);
		tabSy = (LinearLayout) findViewById(R.id.main_tab_sy);
		tabSy.setOnClickListener(this);
		tabXx = (LinearLayout) findViewById(R.id.main_tab_xx);
		tabXx.setOnClickListener(this);
		tabW = (LinearLayout) findViewById(R.id.main_tab_w);
		tabW.setOnClickListener(this);
		// For a schedule or message start, the target icon and label are set to pressed and home's
		// are set back to normal; a home start only marks its icon selected.
		if ("class".equals(sign)) {
			mTabs[0].setSelected(true);
			mTab1.setImageDrawable(getResources().getDrawable(R.drawable.tab_kb_pressed));
			text_kb.setTextColor(getResources().getColorStateList(R.color.main_font_green_pressed));
			mTab3.setImageDrawable(getResources().getDrawable(R.drawable.tab_sy_normal));
			text_sy.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			currentTabIndex = 0;
		} else if ("mess".equals(sign)) {
			mTabs[3].setSelected(true);
			mTab4.setImageDrawable(getResources().getDrawable(R.drawable.tab_xx_pressed));
			text_xx.setTextColor(getResources().getColorStateList(R.color.main_font_green_pressed));
			mTab3.setImageDrawable(getResources().getDrawable(R.drawable.tab_sy_normal));
			text_sy.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			currentTabIndex = 3;
		} else {// 默认进入首页
			mTabs[2].setSelected(true);
		}
	}

	/**
	 * home键监听
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				TextUtils.equals(reason, SYSTEM_HOME_KEY);
			}
		}
	};

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows it.
	 */
	private long exitTime = 0;

	/**
	 * 双击返回键回到桌面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: presses at t and t+1500 ms send the user to the home screen, while presses
			// 2500 ms apart only show the hint again and restart the two-second window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Pop.popShort(this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
			// Returning true consumes every back press, so the default back handling never
			// finishes this activity; the second press only brings the launcher to the front.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swallows the exception unregisterReceiver throws if the receiver is not registered.
		try {
			unregisterReceiver(mHomeKeyEventReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Each case restyles all five tabs and sets index; the four tabs other than home first
		// check teacherId and, when it is null, open login and return, leaving the current tab and
		// fragment unchanged.
		switch (v.getId()) {
		case R.id.main_tab_kb:// 课表栏
			sign = null;
			if (teacherId == null) {
				Window.openLogin(this);
				return;
			}
			mTab1.setImageDrawable(getResources().getDrawable(R.drawable.tab_kb_pressed));
			text_kb.setTextColor(getResources().getColorStateList(R.color.main_font_green_pressed));
			mTab2.setImageDrawable(getResources().getDrawable(R.drawable.tab_dd_normal));
			text_dd.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			mTab3.setImageDrawable(getResources().getDrawable(R.drawable.tab_sy_normal));
			text_sy.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			mTab4.setImageDrawable(getResources().getDrawable(R.drawable.tab_xx_normal));
			text_xx.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			mTab5.setImageDrawable(getResources().getDrawable(R.drawable.tab_w_normal));
			text_w.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			index = 0;
			break;
		case R.id.main_tab_dd:// 订单栏
			sign = null;
			if (teacherId == null) {
				Window.openLogin(this);
				return;
			}
			mTab2.setImageDrawable(getResources().getDrawable(R.drawable.tab_dd_pressed));
			text_dd.setTextColor(getResources().getColorStateList(R.color.main_font_green_pressed));
			mTab1.setImageDrawable(getResources().getDrawable(R.drawable.tab_kb_normal));
			mTab3.setImageDrawable(getResources().getDrawable(R.drawable.tab_sy_normal));
			mTab4.setImageDrawable(getResources().getDrawable(R.drawable.tab_xx_normal));
			mTab5.setImageDrawable(getResources().getDrawable(R.drawable.tab_w_normal));
			text_kb.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_sy.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_xx.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_w.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			index = 1;
			break;
		case R.id.main_tab_sy:// 首页栏
			sign = null;
			mTab3.setImageDrawable(getResources().getDrawable(R.drawable.tab_sy_pressed));
			text_sy.setTextColor(getResources().getColorStateList(R.color.main_font_green_pressed));
			mTab1.setImageDrawable(getResources().getDrawable(R.drawable.tab_kb_normal));
			mTab2.setImageDrawable(getResources().getDrawable(R.drawable.tab_dd_normal));
			mTab4.setImageDrawable(getResources().getDrawable(R.drawable.tab_xx_normal));
			mTab5.setImageDrawable(getResources().getDrawable(R.drawable.tab_w_normal));
			text_kb.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_dd.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_xx.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_w.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			index = 2;
			break;
		case R.id.main_tab_xx:// 消息栏
			sign = null;
			if (teacherId == null) {
				Window.openLogin(this);
				return;
			}
			xxRed.setVisibility(View.GONE);// 点击之后隐藏红点
			mTab4.setImageDrawable(getResources().getDrawable(R.drawable.tab_xx_pressed));
			text_xx.setTextColor(getResources().getColorStateList(R.color.main_font_green_pressed));
			mTab1.setImageDrawable(getResources().getDrawable(R.drawable.tab_kb_normal));
			mTab2.setImageDrawable(getResources().getDrawable(R.drawable.tab_dd_normal));
			mTab3.setImageDrawable(getResources().getDrawable(R.drawable.tab_sy_normal));
			mTab5.setImageDrawable(getResources().getDrawable(R.drawable.tab_w_normal));
			text_kb.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_dd.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_sy.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_w.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			index = 3;
			break;
		case R.id.main_tab_w:// 我的栏
			sign = null;
			if (teacherId == null) {
				Window.openLogin(this);
				return;
			}
			mTab5.setImageDrawable(getResources().getDrawable(R.drawable.tab_w_pressed));
			text_w.setTextColor(getResources().getColorStateList(R.color.main_font_green_pressed));
			mTab1.setImageDrawable(getResources().getDrawable(R.drawable.tab_kb_normal));
			mTab2.setImageDrawable(getResources().getDrawable(R.drawable.tab_dd_normal));
			mTab3.setImageDrawable(getResources().getDrawable(R.drawable.tab_sy_normal));
			mTab4.setImageDrawable(getResources().getDrawable(R.drawable.tab_xx_normal));
			text_kb.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_dd.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_sy.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			text_xx.setTextColor(getResources().getColorStateList(R.color.main_font_normal));
			index = 4;
			break;
		}
		// Example: going from home (2) to message (3) hides home, adds message if it was never
		// added, then shows it; tapping the current tab skips the transaction but still resets the
		// selected flags.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// Clears the old icon before selecting the new one, so when both are the same icon it ends
		// selected.
		mTabs[currentTabIndex].setSelected(false);
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}

	/**
	 * 接收添加课表页面返回的科目
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result that carries data is treated as a returned subject, whatever the
		// requestCode.
		if (resultCode == RESULT_OK) {
			if (data != null) {// 添加课表返回
				String value = data.getStringExtra("value");
				tabScheduleFragment.refreshSubject = false;
				// When offline it stops with a toast, so no task starts and no dialog is shown.
				if (!CommonUtils.isNetWorkConnected(tabScheduleFragment.getActivity())) {
					Pop.popShort(tabScheduleFragment.getActivity(), "网络不可用");
					return;
				} else {
					new AddKbTask().execute(value);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs addKb off the main thread while the schedule fragment's dialog is shown; the subject is
	 * stored in value so onPostExecute can display it.
	 */
	class AddKbTask extends AsyncTask<String, Void, ExJSONObject> {

		private String value;

		@Override
		protected void onPreExecute() {
			tabScheduleFragment.dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(String... params) {
			value = params[0];
			return addKb(params[0]);
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			tabScheduleFragment.dialog.dismiss();
			// Null covers every failure addKb folds together: an exception, a null response, or a
			// response with an errorCode key.
			if (result == null) {
				Pop.popShort(tabScheduleFragment.getActivity(), "服务器感冒了,请稍后重试");
			} else {
				Pop.popShort(tabScheduleFragment.getActivity(), "保存成功");
				tabScheduleFragment.timeView.setText(value);
				tabScheduleFragment.timeView.setTextColor(tabScheduleFragment.getResources().getColor(R.color.white));
				tabScheduleFragment.c_timeView.setBackgroundResource(R.color.green);
				// The server's id for the new entry is stored as timeView's hint.
				tabScheduleFragment.timeView.setHint(result.getValue("id"));
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Posts the subject together with the schedule fragment's classDate and classTime, which must
	 * be set before the task runs. It returns the response only when it is non-null and has no
	 * errorCode key; otherwise it returns null, including when the request throws.
	 */
	private ExJSONObject addKb(String subject) {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);// 老师ID
		param.putValue("subjectName", subject);// 科目名称
		param.putValue("classDate", tabScheduleFragment.classDate);// 上课日期
		param.putValue("classTime", tabScheduleFragment.classTime);// 上课时间
		Http http = Http.getInstance();
		ExJSONObject rsJson;
		try {
			rsJson = http.PostJson(Api.addKb(), param.toString());
			if (rsJson != null) {
				if (!rsJson.containtKey("errorCode")) {
					return rsJson;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}

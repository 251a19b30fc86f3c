/*
 * Drives the home tab: a three-image banner carousel that advances itself, a profile-completion
 * header filled from a background server request, and a grid of entries that open other screens.
 * onActivityCreated looks up the views, and onStart builds the carousel, starts the request and
 * schedules the timer that onStop shuts down. The timer thread and the page listener share
 * currentItem, and each updates it inside a block synchronized on viewPager. The timer passes the
 * actual page change to a Handler. Every entry checks teacherId, read from the host activity's
 * extras, and opens a login screen when it is null.
 */
package com.selririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.ExRoundAngleImageView;
import com.selririx.android.lapp.utils.ImageUtils;
import com.selririx.old.util.Pop;
import com.selririx.old.util.Window;
import com.selririx.old.activity.HomePhotoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TabHomeFragment extends Fragment implements View.OnClickListener {
	private Activity context;
	private ViewPager viewPager;
	// 装 ImageView 的集合
	private List<ImageView> imageViews;
	// 装点的集合
	private List<View> dots;
	// 图片 资源 id
	private int[] imageResId;
	/**
	 * Index of the banner page to show. The timer thread and page swipes both write it, and the
	 * Handler reads it when it moves the pager.
	 */
	private int currentItem = 0;
	public ExRoundAngleImageView headImg;
	private ProgressBar bar;
	private TextView inTeaherHome;
	
	private RelativeLayout videoHome;
	private TextView userName;
	private TextView uGrzlwcd;
	private TextView uZlwcCount;
	private TextView uWczl;
	// 定时任务，用来实现图片自动切换
	private ScheduledExecutorService scheduledExecutorService;
	private RelativeLayout rl_integrity;
	private ImageView iv_integrity_right;
	SharedPreferences share;
	private RelativeLayout container_comein_home;
	/**
	 * 执行动作
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The no-argument Handler is bound to the looper of the thread that builds the fragment,
		// so ScrollTask, running on the executor thread, never moves the ViewPager itself.
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	private LinearLayout sheqv_btn;
	private LinearLayout class_btn;
	private LinearLayout btn_xjj;
	private LinearLayout photosHome;
	private LinearLayout message_btn;
	private RelativeLayout btn_sds;
	/**
	 * Stays null when the host activity sent no teacherId extra. The data load skips its request
	 * on null, and every click path opens a login screen instead.
	 */
	private String teacherId = null;
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// All of the extras are kept, not just teacherId, because the course and message entries
		// forward the whole bundle to MainActivity.
		bundle = context.getIntent().getExtras();
		if(null != bundle){
			teacherId = bundle.getString("teacherId");
		}
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popLong(context, "初始化页面出错");
		}

	}

	/**
	 * 初始化广告
	 * 
	 * @throws Exception
	 */
	public void initAdv() throws Exception {
		// 初始化广告页面
		imageResId = new int[] { R.drawable.banner1, R.drawable.banner2,
				R.drawable.banner3 };

		// 初始化广告集合
		imageViews = new ArrayList<ImageView>();

		// Builds one ImageView per banner resource. Index i here is page i in MyAdapter and dot i
		// below, so the three lists must stay the same length.
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 图片填满显示区域
			imageViews.add(imageView);
		}

		// There are exactly three dots, one per banner. MyPageChangeListener indexes this list by
		// page position, so adding a banner also needs a matching dot view.
		dots = new ArrayList<View>();
		dots.add(getView().findViewById(R.id.v_dot0));
		dots.add(getView().findViewById(R.id.v_dot1));
		dots.add(getView().findViewById(R.id.v_dot2));

		viewPager = (ViewPager) getView().findViewById(R.id.vp);

		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager的适配器
		// 设置页面切换监听器
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * 初始化页面
	 * 
	 * @throws Exception
	 */
	public void initViews() throws Exception {
		// The flag defaults to true, so a missing key means first launch. Writing false before
		// starting FirstAdvActivity makes later calls skip this branch. Setting splashFlag here,
		// during onActivityCreated, keeps the later onStart from also opening SplashActivity.
		SharedPreferences share = getActivity().getSharedPreferences(
				"selririx_first_lunch", Context.MODE_PRIVATE);
				if(share.getBoolean("selririx_first", true)){
					MainActivity.splashFlag = true;
					SharedPreferences.Editor ed = share.edit();
					ed.putBoolean("selririx_first", false);
					ed.commit();
					Intent fIntent = new Intent( getActivity(), FirstAdvActivity.class );
					startActivity(fIntent);
				}

		rl_integrity = (RelativeLayout) getView().findViewById(R.id.rl_integrity);
		userName = (TextView) getView().findViewById(R.id.user_name);
		uGrzlwcd = (TextView) getView().findViewById(R.id.u_grzlwcd);
		uZlwcCount = (TextView) getView().findViewById(R.id.u_zlwc_count);
		uWczl = (TextView) getView().findViewById(R.id.u_wczl);
		iv_integrity_right = (ImageView) getView().findViewById(R.id.iv_integrity_right);
		bar = (ProgressBar) getView().findViewById(R.id.pb_integrity);
		// Each clickable view registers this fragment as its listener, and onClick picks the
		// action by view id.
		rl_integrity.setOnClickListener(this);
		userName.setOnClickListener(this);
		headImg = (ExRoundAngleImageView) getView().findViewById(R.id.iv_logo);
		photosHome = (LinearLayout)getView().findViewById(R.id.photos_home);
		photosHome.setOnClickListener(this);

		videoHome = (RelativeLayout)getView().findViewById(R.id.video_home);
		videoHome.setOnClickListener(this);

		// 杉课圈
		sheqv_btn = (LinearLayout) getView()
				.findViewById(R.id.sheqv_btn);
		sheqv_btn.setOnClickListener(this);

		// 进入名师空间
		inTeaherHome = (TextView)getView().findViewById(R.id.txt_in_teacher_home);
		inTeaherHome.setOnClickListener(this);
		
		// 我的课程
		class_btn = (LinearLayout) getView().findViewById(
				R.id.class_btn);
		class_btn.setOnClickListener(this);
		
		//我的信鸽
		message_btn = (LinearLayout) getView().findViewById(
				R.id.message_btn);
		message_btn.setOnClickListener(this);
		
				
		// 学金街
		btn_xjj = (LinearLayout) getView().findViewById(R.id.btn_xjj);
		btn_xjj.setOnClickListener(this);
		
		// 私大师
		btn_sds = (RelativeLayout) getView().findViewById(R.id.btn_sds);
		btn_sds.setOnClickListener(this);
		
		container_comein_home = (RelativeLayout) getView().findViewById(R.id.container_comein_home);
		container_comein_home.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 * 
	 * @throws Exception
	 */
	public void loadDataAndRefreshPage() throws Exception {
		// Does nothing without a teacherId. With one, the request starts only when a network is
		// reported connected; otherwise a toast is shown and the header is left unchanged.
		if(null != teacherId){
		if (!CommonUtils.isNetWorkConnected(context)) {
			Pop.popShort(context, "网络不可用");
		} else {
			 new GetDataTask().execute();
		}
	  }
	}

	/**
	 * 获取主页的数据
	 * 
	 * @return
	 */
	private ExJSONObject getHomePageData() {
		// Puts teacherId into a parameter object and passes its string form to Http.GetJson for
		// the home-page API.
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {
			ExJSONObject object = http.GetJson(Api.homePage(),
					param.toString());

			// A null response, a response with an errorCode key, and a thrown exception all end in
			// the final null. Callers therefore see a single null for every kind of failure.
			if (null == object || object.containtKey("errorCode")) {
				// 获取数据异常

			} else {
				// 获取数据正常
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取数据后，页面刷新
	 * 
	 * @param result
	 */
	private void processGetDataResult(ExJSONObject result) {

		// Null is the only failure signal from getHomePageData. It is reported with a toast and no
		// header view is touched.
		if (null == result) {
			Pop.popShort(context, "获取数据异常");
		} else {

			// 刷新logo
			String avatar = result.getValue("avatar");
			// The avatar name is appended to the Api.avatar() base only when it is non-empty. With
			// an empty name the current image stays.
			if (!TextUtils.isEmpty(avatar)) {
				headImg.setImageBitmap(ImageUtils.getImageAsyn(Api.avatar()
						+ avatar, true));
			}

			// 资料完成度
			int excution = Integer.parseInt(result.getValue("execution"));
			

			// 用户名及完成度
			userName.setText(result.getValue("name"));
			// The execution value drives both the label and the bar. For example, 60 shows "60%"
			// and sets progress 60.
			uZlwcCount.setText(excution + "%");

			// 进度条
			bar.setProgress(excution);
			bar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
			// The completion views are made visible only here, that is, only after a successful
			// load.
			uGrzlwcd.setVisibility(View.VISIBLE);
			uZlwcCount.setVisibility(View.VISIBLE);
			bar.setVisibility(View.VISIBLE);
			uWczl.setVisibility(View.VISIBLE);
			iv_integrity_right.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Serves the prebuilt banner views by position. instantiateItem adds the view for a position
	 * to the pager and returns that same view as the page key, isViewFromObject matches keys by
	 * identity, and destroyItem removes the view again. The page count comes from imageResId.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageResId.length;// 返回图片数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// view 来自对象
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));// 添加
																		// 图片（ImageView）
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用；
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Page whose dot is currently highlighted. It starts at 0 to match the pager's first page.
		 */
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			// Uses the same monitor as ScrollTask, so a swipe and a timer tick cannot interleave
			// their writes. After a swipe to page 2, the next tick moves to (2+1)%3 = 0.
			synchronized (viewPager) {
				currentItem = position;
			}
			// The old dot is cleared first and the new one highlighted last, so when both are the
			// same page the focused style wins.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	/**
	 * 刷新数据的异步任务
	 * 
	 */

	class GetDataTask extends AsyncTask<Void, Void, ExJSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ExJSONObject doInBackground(Void... params) {
			// Runs on a background thread. All view updates wait for onPostExecute on the main
			// thread.
			return getHomePageData();
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			processGetDataResult(result);
			super.onPostExecute(result);
		}

	}

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		// Every entry depends on teacherId. The two profile entries fall back to LoginActivity
		// directly, and the rest use Window.openLogin.
		switch (v.getId()) {
		case R.id.rl_integrity:
			if(null != teacherId){
				Intent intent = new Intent(context, HomeEditPageActivity.class);
				intent.putExtra("teacherId", teacherId);
				startActivity(intent);
			}else{
				startActivity(new Intent(context,LoginActivity.class));
			}
			break;
		case R.id.container_comein_home:
			if(null != teacherId){
				Intent intent = new Intent(context, HomeEditPageActivity.class);
				intent.putExtra("teacherId", teacherId);
				startActivity(intent);
			}else{
				startActivity(new Intent(context,LoginActivity.class));
			}
			break;
		// Reopens MainActivity with "sign" set to "class" here and "mess" for messages. Both carry
		// the host's extras (teacherId, userId, account).
		case R.id.class_btn:// 我的课程
			if (null != teacherId) {
				Intent intent = new Intent(context,
						MainActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("sign", "class");
				startActivity(intent);
			} else {
				Window.openLogin(context);
			}
			break;
			case R.id.message_btn:// 信鸽消息
			if (null != teacherId) {
				Intent intent = new Intent(context,
						MainActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("sign", "mess");
				startActivity(intent);
			} else {
				Window.openLogin(context);
			}
			break;
		case R.id.sheqv_btn:// 进入杉课圈
			if (null != teacherId) {
				Intent sheQvIntent = new Intent(context,
						SheQvActivity.class);
				sheQvIntent.putExtra("teacherId", teacherId);
				startActivity(sheQvIntent);
			} else {
				Window.openLogin(context);
			}
			break;
		case R.id.txt_in_teacher_home:// 进入名师空间
			if(null!=teacherId){
				Window.openTeacherHome(context,teacherId);
			}else{
				Window.openLogin(context);
			}
			break;
		case R.id.btn_xjj:// 打开学金街
			if (null != teacherId) {
				Intent xjjIntent = new Intent(context,
						XjjActivity.class);
				xjjIntent.putExtra("teacherId", teacherId);
				startActivity(xjjIntent);
			} else {
				Window.openLogin(context);
			}
			break;
		case R.id.photos_home:// 更多图片
			if(null!=teacherId){
				Intent intent = new Intent(context,
						HomePhotoActivity.class);
				intent.putExtra("teacherId", teacherId);
				startActivity(intent);
			} else {
				Window.openLogin(context);
			}
			break;
		case R.id.btn_sds:// 打开sds
			if(null!=teacherId){
				Intent sdsIntent = new Intent(context, SdsActivity.class);
				sdsIntent.putExtra("teacherId", teacherId);
				startActivity(sdsIntent);
			} else {
				Window.openLogin(context);
			}
			break;
		case R.id.video_home:// 更多视频
			if(null!=teacherId){
				Intent intent = new Intent(context,
				HomeVideoActivity.class);
				intent.putExtra("teacherId", teacherId);
				startActivity(intent);
			} else {
				Window.openLogin(context);
			}
			break;

		}
	}

	@Override
	public void onStart() {
		// Runs on every start, so the adapter and dots are rebuilt and the data is fetched again
		// each time. A failure in either step produces one toast.
		try {
			initAdv();
			loadDataAndRefreshPage();
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(context, "获取数据异常");
		}
		// Opens SplashActivity only while splashFlag is false, then sets the flag so later starts
		// skip it. On a first launch initViews has already set the flag and shown
		// FirstAdvActivity.
		if(!MainActivity.splashFlag){
			Intent intent = new Intent(getActivity(),
					SplashActivity.class);
			startActivity(intent);
			MainActivity.splashFlag = true;
		}
		
		// 通过定时器定时滚动图片，每隔5秒 单位是秒
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		// shutdown stops further runs of the periodic task, so the carousel does not advance while
		// the fragment is stopped.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * 执行轮播图切换任务
	 * 
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps the page with modulo the banner count, so three banners run 0, 1, 2, 0.
				// The Handler message then applies the new page.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}

		}
	}

}

/*
 * Builds the teacher home screen: an auto-playing ad carousel, two statistics text views, a donut
 * progress view placed over a card image, and tiles that open other screens. The statistics and
 * progress values are fetched with Http, with this fragment as listener, in initData, in onResume
 * and whenever the fragment is shown again. onSuccess routes each reply by its request code. The
 * progress view is sized and positioned from the card image's measured size on the first layout
 * pass.
 */
package com.selririx.android.lapp.control.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.comment.CommentFragment;
import com.selririx.android.lapp.control.finduser.FindTeacherFragment;
import com.selririx.android.lapp.control.wallet.WalletFragment;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.circleprogress.DonutProgress;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.imageindicator.CircleFlowIndicator;
import com.selririx.android.lib.imageindicator.ViewFlow;
import com.selririx.android.lib.utils.DensityUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.activity.HomeEditPageActivity;
import com.selririx.old.activity.SheQvActivity;
import com.selririx.old.activity.SubjectConfigActivity;
import com.selririx.old.adapter.AdvAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeFragment extends BaseFragment implements
		View.OnClickListener, OnRequestListener {
	
	/**
	 * 评价页面跳转
	 */
	private static final int REQUEST_CODE_COMMENT = 30;
	
	/**
	 * 首页广告
	 */
	private ViewFlow advView;
	private CircleFlowIndicator advCircle;
	
	/**
	 * 找学生
	 */
	private LinearLayout home_b_zxdt;
	
	/**
	 * 我的钱包
	 */
	private LinearLayout home_b_wdqb;
	
	/**
	 * 我的评价
	 */
	private LinearLayout home_b_wdpj;
	
	/**
	 * 我的社区
	 */
	private LinearLayout home_b_sqjl;
	
	/**
	 * 完善资料
	 */
	private RelativeLayout home_b_wszl;
	
	/**
	 * 查看课程
	 */
	private RelativeLayout home_b_ckth;
	
	private Handler handler = new Handler();
	
	/**
	 * 教学时长
	 */
	private TextView classTime;
	
	/**
	 * 学员数
	 */
	private TextView studentCount;
	
	private UserEntity user;
	
	private DonutProgress ziliao_progress;
	
	private LinearLayout item_layout;
	
	private ImageView card_img;

	/**
	 * Fraction of the card image height used as the progress view's top margin; for a 300 px tall
	 * image, top = round(57.18) = 57.
	 */
	private float yRatio = 0.19061583f;
	
	/**
	 * Side length of the square progress view, as a fraction of the card image height; for 300 px,
	 * round(136.36) = 136.
	 */
	private float sizeRatio = 0.45454547f;
	/**
	 * 0 means the card image has not been measured yet; it also guards the layout listener.
	 */
	private int imgWidth = 0;
	
	private int imgHeight = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(),
					R.string.page_init_error);
		}
	}
	
	private void initView() {
		user=app.getCurrentUser();
		
		advView = (ViewFlow) f(R.id.home_adv);
		advCircle = (CircleFlowIndicator) f(R.id.home_adv_viewflowindic);

		home_b_zxdt = fL(R.id.home_b_zxdt);
		home_b_zxdt.setOnClickListener(this);
		
		home_b_wdqb = fL(R.id.home_b_wdqb);
		home_b_wdqb.setOnClickListener(this);
		
		home_b_wdpj = fL(R.id.home_b_wdpj);
		home_b_wdpj.setOnClickListener(this);
		
		item_layout = fL(R.id.item_layout);
		
		home_b_sqjl = fL(R.id.home_b_sqjl);
		home_b_sqjl.setOnClickListener(this);
		
		home_b_wszl = fR(R.id.home_b_wszl);
		home_b_wszl.setOnClickListener(this);
		
		classTime = fT(R.id.classTime);
		studentCount = fT(R.id.studentCount);
		
		home_b_ckth = fR(R.id.home_b_ckth);
		home_b_ckth.setOnClickListener(this);
		
		ziliao_progress = (DonutProgress) f(R.id.ziliao_progress);
		card_img = fI(R.id.card_img);
		// Only registers a listener; the sizing happens once layout has run.
		resetProgress();
	}

	/**
	 *  注意progress 是以 imageview 左侧为margin-left 的
	 */
	private void resetProgress() {
		ViewTreeObserver vto = card_img.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener stays registered and fires on every layout pass, so this check
					// limits sizing to the first pass that measures a non-zero width.
					if(imgWidth==0){
						imgWidth = card_img.getMeasuredWidth();
						imgHeight =  card_img.getMeasuredHeight();
						float fSize = imgHeight*sizeRatio;
						int pSize = Math.round(fSize);
						// Centres the progress view horizontally: a 600 px wide image with pSize
						// 136 gives left = (600 - 136) / 2 = 232.
						int left = (imgWidth-pSize)/2;
						int top = Math.round(imgHeight * yRatio);
						RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(pSize, pSize);
						l.setMargins(left, top, 0, 0);
						ziliao_progress.setLayoutParams(l);
					}
				}
			});
	}

	/**
	 * Gives every LinearLayout child of item_layout except the first the same height: (screen
	 * height minus 227 dp) / 3, minus the status bar height. For example, with 1920 px and 227 dp
	 * converting to 681 px, (1920 - 681) / 3 = 413, and a 75 px status bar leaves 338. A single
	 * LayoutParams instance is shared by all of these tiles.
	 */
	private void resetCardHeight() {
		List<LinearLayout> ts = new ArrayList<LinearLayout>();
		findCardLayout(ts);
		// item_layout needs at least one LinearLayout child; with none, subList(1, 0) throws.
		ts = ts.subList(1, ts.size());
		Rect frame = new Rect();
		MainActivity m = (MainActivity)activity;
		m.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int sHeight = getStatusBarHeight(activity);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		int perHeightPx = (heightPixels - DensityUtils.dip2px(activity, 227)) / 3;
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		l.height = perHeightPx - sHeight;
		for (Iterator iterator = ts.iterator(); iterator.hasNext();) {
			LinearLayout t = (LinearLayout) iterator.next();
			t.setLayoutParams(l);
			setImageSize(t);
		}
	}

	private void setImageSize(LinearLayout t) {
		if (t.getChildCount() == 0)
			return;
		View v = t.getChildAt(0);
		if (v instanceof ImageView) {
			ImageView i = (ImageView) v;
			Rect frame = new Rect();
			v.getWindowVisibleDisplayFrame(frame);
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			i.setLayoutParams(l);
		}
	}

	/**
	 * Reads the platform's internal status_bar_height dimension id by reflection and converts it
	 * to pixels; any failure is caught and yields 0.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight =0;
        try {
            // The dimension id is a static field, so the object created on the next line is only
            // used as the receiver for field.get.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

	private void findCardLayout(List<LinearLayout> list) {
		int count = item_layout.getChildCount();
		for(int i=0;i<count;i++){
			View child = item_layout.getChildAt(i);
			if(child instanceof LinearLayout){
				list.add((LinearLayout) child);
			}
		}
	}

	/**
	 * The ads load without the network. The other two calls send a request only when a current
	 * user exists.
	 */
	private void initData() {
		loadAdv();
		loadStatis();
		loadZiliaoProgress();
 	}

	private void loadZiliaoProgress() {
		user=app.getCurrentUser();
		if(user!=null){
			JSONObject params = new JSONObject();
			app.setAuth(params);
			params.put("teacherId", user.getTeacherId());
			Http.get(new Token(RequestTag.R_TEACHER_HOME_PAGE_T),Api.TEACHER_HOME_PAGE,params,this);
		}
	}

	/**
	 * 加载首页广告
	 */
	private void loadAdv(){
		advView.setAdapter(new AdvAdapter(activity));
		advView.setmSideBuffer(3);
		// Looks up the same indicator view as initView before attaching it to the carousel.
		advCircle = (CircleFlowIndicator) f(R.id.home_adv_viewflowindic);
		advView.setFlowIndicator(advCircle);
		advView.setTimeSpan(4500);
		advView.setSelection(3000); // 设置初始位置
		advView.startAutoFlowTimer(); // 启动自动播放
	}
	
	/**
	 * 页面统计
	 */
	private void loadStatis(){
		user=app.getCurrentUser();
		if(user!=null){
			JSONObject params = new JSONObject();
			app.setAuth(params);
			params.put("teacherId", user.getTeacherId());
			Http.get(new Token(RequestTag.TEACHER_STATIS),Api.TEACHER_STATIS,params,this);
		}
	}
	
	/**
	 * Showing the fragment again refetches statistics and progress. onResume also refetches, so
	 * both requests can be sent more than once.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			loadStatis();
			loadZiliaoProgress();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadStatis();
		loadZiliaoProgress();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//用户信息编辑
		case R.id.home_b_wszl:
			// Each tile acts only when app.ifLogin() returns false; otherwise the click does
			// nothing.
			if(!app.ifLogin()){
				Intent intent = new Intent(activity, HomeEditPageActivity.class);
				intent.putExtra("teacherId", app.getCurrentUser().getTeacherId()+"");
				startActivity(intent);
			}
			break;
		case R.id.home_b_ckth:
			//跳转至教师科目列表页面
			if (!app.ifLogin()) {
				Intent kmIntent = new Intent(getActivity(), SubjectConfigActivity.class);
				kmIntent.putExtra("teacherId", app.getCurrentUser().getTeacherId()+"");
				startActivity(kmIntent);
			}
			break;
		case R.id.home_b_wdpj:
			if (!app.ifLogin()) {
				app.openFragment(activity,CommentFragment.class.getName(),REQUEST_CODE_COMMENT);
			}
			break;
		//点击我的钱包	
		case R.id.home_b_wdqb:
			if (!app.ifLogin()) {
				app.openFragment(activity,WalletFragment.class.getName());
			}
			break;
		//找学生
		case R.id.home_b_zxdt:
			if (!app.ifLogin()) {
				app.openFragment(activity,FindTeacherFragment.class.getName());
			}
			break;
		//我的社区
		case R.id.home_b_sqjl:
			if(!app.ifLogin()){
				Intent sheQvIntent = new Intent(activity, SheQvActivity.class);
				sheQvIntent.putExtra("teacherId", app.getCurrentUser().getTeacherId()+"");
				startActivity(sheQvIntent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onStart(Token token) {
		
	}

	@Override
	public void onLoading(Token token, long total, long current,
			boolean isUploading) {
		
	}

	@Override
	public void onSuccess(Token token, String result) {
		// Replies carrying an errorCode leave the text views unchanged.
		if (token.requestCode == RequestTag.TEACHER_STATIS) {
			JSONObject rsjson = JSON.parseObject(result);
			if (!rsjson.containsKey("errorCode")) {
				classTime.setText(activity.getString(R.string.home_teaching_time)+rsjson.getIntValue("classTime")+" 小时");
				studentCount.setText(activity.getString(R.string.home_student)+rsjson.getIntValue("studentCount")+"人");
			}
		}
		
		if(token.requestCode==RequestTag.R_TEACHER_HOME_PAGE_T){
			JSONObject rsjson = JSON.parseObject(result);
			if (!rsjson.containsKey("errorCode")) {
				// The reply's execution value becomes the donut's progress.
				ziliao_progress.setProgress(rsjson.getIntValue("execution"));
			}
		}
	}

	/**
	 * Failures and auth errors are ignored, so the screen keeps its previous values.
	 */
	@Override
	public void onFailure(Token token, HttpException exp) {
	}

	@Override
	public void onAuthError(Token token) {
	}

}

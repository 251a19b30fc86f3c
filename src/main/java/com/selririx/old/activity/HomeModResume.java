/*
 * Edits one teaching-experience entry. initPage stores the teacher id, entry id, start and end
 * times and summary from the launching intent, and bindData shows them with the dates rewritten as
 * year/month/day text. Date pickers seeded from the original times replace the shown dates, and
 * saveResume validates the fields before SubmitDataTask posts them on a background thread. On a
 * zero errorCode the edited values are read back from the views and returned with RESULT_OK;
 * otherwise a retry toast keeps the screen open.
 */
package com.selririx.old.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

/**
 * 修改个人资料-教学经历
 */
public class HomeModResume extends BaseActivity {

	private TextView startTime, endTime;
	private EditText txtSummary;
	/**
	 * Seed values for the picker, filled by setDate. The month is zero-based, as DatePickerDialog
	 * expects.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Scratch values written by both picker callbacks. b_month is one-based, and b_date is the
	 * text put into the chosen view.
	 */
	private int b_year;
	private int b_month;
	private int b_day;
	private String b_date;
	private Bundle bundle;
	/**
	 * Original extras. sTime and eTime keep the server format and seed every picker opening, even
	 * after a new date was picked. careerId is posted as the entry id.
	 */
	private String teacherId,sTime,eTime,careerId,summary;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mod_resumes);
		try {
			initPage();
		} catch (Exception e) {
			Pop.popShort(this, "页面异常");
			e.printStackTrace();
		}
		bindData();
	}
    
	/* 初始化页面 */
	private void initPage() throws Exception {

		// 获取该教师ID
		bundle = getIntent().getExtras();
		teacherId = bundle.getString("teacherId");
		sTime = bundle.getString("startTime");
		eTime = bundle.getString("endTime");
		careerId = bundle.getString("careerId");
		summary = bundle.getString("summary");

		startTime = (TextView) findViewById(R.id.tv_start_time);
		endTime = (TextView) findViewById(R.id.tv_end_time);
		txtSummary = (EditText) findViewById(R.id.summary);
	}

	/* 绑定数据 */
	private void bindData() {
		startTime.setText(formatTime(sTime));
		endTime.setText(formatTime(eTime));
		txtSummary.setText(summary);
	}
	
	/* 格式化日期 */
	private String formatTime(String time){
		// Keeps the part before the first space and swaps the first two hyphens for 年 and 月, so
		// "yyyy-MM-dd HH:mm:ss" becomes "yyyy年MM月dd日".
		String date = time.split(" ")[0];
		date = date.replaceFirst("-", "年").replaceFirst("-", "月");
		return date + "日";
	}

	/* 点击设置开始时间 */
	public void onStartTimeClick(View v) {
		// Seeds the picker from the original start time, not the shown one, so reopening it after
		// a change starts again at the intent's value.
		setDate(sTime);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int myYear, int myMonth,
					int myDay) {
				b_year = myYear;
				// The listener gets a zero-based month, so 1 is added back and single digits are
				// padded. Month index 2 and day 5 give "03月05日".
				b_month = myMonth + 1;
				b_day = myDay;
				b_date = b_year + "年"
						+ (b_month < 10 ? "0" + b_month : b_month) + "月"
						+ (b_day < 10 ? "0" + b_day : b_day) + "日";
				startTime.setText(b_date);
			}
		}, year, month, day).show();
	}

	/* 点击设置结束时间 */
	public void onEndTimeClick(View v) {
		setDate(eTime);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int myYear, int myMonth,
					int myDay) {
				b_year = myYear;
				b_month = myMonth + 1;
				b_day = myDay;
				b_date = b_year + "年"
						+ (b_month < 10 ? "0" + b_month : b_month) + "月"
						+ (b_day < 10 ? "0" + b_day : b_day) + "日";
				endTime.setText(b_date);
			}
		}, year, month, day).show();
	}
	
	/* 设置默认日期 */
	private void setDate(String time){
		// Needs three numeric hyphen-separated pieces before the first space. The month drops by
		// one for the picker, so "-03-" gives 2.
		String[] times = time.split(" ")[0].split("-");
		year = Integer.parseInt(times[0]);
		month = Integer.parseInt(times[1]) - 1;
		day = Integer.parseInt(times[2]);
	}

	/* 保存经历信息 */
	@SuppressWarnings("deprecation")
	public void saveResume(View v) {

		// Checks run in order and stop at the first empty field, which gets the focus. The task
		// starts only when all three fields have text and a network is reported.
		if (startTime.getText().toString().length() == 0) {
			Pop.popShort(this, "请填写开始时间");
			startTime.requestFocus();
		} else if (endTime.getText().toString().length() == 0) {
			Pop.popShort(this, "请填写结束时间");
			endTime.requestFocus();
		} else if (txtSummary.getText().toString().length() == 0) {
			Pop.popShort(this, "请设置经历信息");
			txtSummary.requestFocus();
		} else {
			if (CommonUtils.isNetWorkConnected(this)) {
				new SubmitDataTask().execute();
			} else {
				Pop.popShort(this, "网络不可用");
			}
		}
	}
	
	/* 准备数据 */
	private String[] datas() {
		// Reverses the display format: "yyyy年MM月dd日" becomes "yyyy-MM-dd". This is the form that
		// is both posted and returned.
		String startTime_ = startTime.getText().toString().replace("年", "-")
				.replace("月", "-").replace("日", "");
		String endTime_ = endTime.getText().toString().replace("年", "-").replace("月", "-")
				.replace("日", "");
		String summary = txtSummary.getText().toString();
		return new String[] { startTime_, endTime_, summary };
	}

	/* 提交数据 */
	private ExJSONObject submitData() {
		// 准备数据
		String[] datas = datas();
		String sTime = datas[0];
		String eTime = datas[1];
		String summary = datas[2];

		// POST参数
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		param.putValue("beginTime", sTime);
		param.putValue("endTime", eTime);
		param.putValue("summary", summary);
		param.putValue("id", careerId);
		
		// Runs on the background thread from SubmitDataTask. An exception (including one from
		// setAuth) and a non-zero errorCode both end in null, which processResult treats as
		// failure.
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject object = http.PostJson(Api.modifyTeacherCareer(),param.toString());
			if (object.getInt("errorCode") == 0) {
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/* 处理结果 */
	private void processResult(ExJSONObject result){
		if (result == null) {
			Pop.popShort(HomeModResume.this, "服务器感冒了,请稍后重试");
		} else {
			Pop.popShort(HomeModResume.this, "保存成功");
			
			//准备数据
			String[] datas = datas();
			String sTime = datas[0];
			String eTime = datas[1];
			String summary = datas[2];
			
			// Carries the edited beginTime, endTime and summary plus the unchanged careerId back
			// to the starting activity through setResult.
			Intent data = new Intent();
			data.putExtra("beginTime", sTime);
			data.putExtra("endTime", eTime);
			data.putExtra("summary", summary);
			data.putExtra("careerId", careerId);
			this.setResult(RESULT_OK, data);
			finish();
		}
	}

	/* 异步提交 */
	class SubmitDataTask extends AsyncTask<Void, Void, ExJSONObject> {
		@Override
		protected void onPreExecute() {
			app.loading(HomeModResume.this);
			super.onPreExecute();
		}
		@Override
		protected ExJSONObject doInBackground(Void... params) {
			return submitData();
		}
		@Override
		protected void onPostExecute(ExJSONObject result) {
			app.closeLoading();
			processResult(result);
			super.onPostExecute(result);
		}
	}

	@Override
	public void back(View view) {
		finish();
	}

}

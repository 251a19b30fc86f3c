/*
 * Lets the user add one teaching-experience entry or one achievement entry, choosing the form from
 * the "sign" extra ("resume" or "cases"). That extra decides which layout is loaded and which view
 * fields get bound, so only one form's views and handlers have anything to work with. Date pickers
 * write dates as text like Y年03月05日. Each save handler checks its fields and the network, then
 * starts an AsyncTask that posts JSON in the background. The result goes back on the UI thread to
 * a process method, which returns the entry to the caller through setResult and finishes.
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
import android.widget.Toast;

import com.selririx.R;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomeAddResume extends BaseActivity {

	public static final int RESULT_CAREER = 1; // 教学经历结果码
	public static final int RESULT_CASES = 2; // 成果结果码

	/**
	 * Form selector read from the intent extras in initView; stays null when the extra is absent.
	 */
	private String sign;
	private String teacherId;
	private EditText editText;
	private Bundle bundle;
	private EditText caseContent;
	private TextView startTime,endTime,caseTitle,caseTime;
	/**
	 * Today's date from setDate, used as the picker's starting value; month is zero-based as
	 * Calendar returns it, which is what DatePickerDialog expects.
	 */
	private int year, month, day;
	/**
	 * Scratch values shared by all three picker callbacks; each callback overwrites them before
	 * formatting, so no picker depends on another's earlier choice.
	 */
	private int b_year, b_month, b_day;
	private String b_date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure during setup, such as missing extras, is caught here and only shown as a
		// toast, leaving the screen without the expected views.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(HomeAddResume.this,
					R.string.page_init_error);
		}
	}

	/*
	 * 初始化View
	 */
	private void initView() {
		// Must come before either setContentView call, because Android rejects window features
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getExtras returns null when the intent carries no extras, so the next line would throw
		// and fall into onCreate's catch.
		bundle = getIntent().getExtras();
		// 获取上一个页面传递过来的标示，分别为resume和cases
		sign = bundle.getString("sign");
		teacherId = bundle.getString("teacherId");
		// 根据不同的标示，来设置界面
		if ("resume".equals(sign)) {
			setContentView(R.layout.home_me_info_add_resumes);
			startTime = (TextView) findViewById(R.id.tv_start_time);
			endTime = (TextView) findViewById(R.id.tv_end_time);
			editText = (EditText) findViewById(R.id.edittext);
		} else if ("cases".equals(sign)) {
			setContentView(R.layout.home_me_info_add_cases);
			caseTitle=(TextView)findViewById(R.id.case_title);
			caseTime=(TextView)findViewById(R.id.case_time);
			caseContent = (EditText) findViewById(R.id.case_content);
		}
	}

	/*
	 * show日期选择控件
	 */
	public void onStartTimeClick(View v) {
		setDate();
		new DatePickerDialog(HomeAddResume.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int myYear,
							int myMonth, int myDay) {
						b_year = myYear;
						// The picker's month is zero-based, so one is added: myMonth 2 with myDay
						// 5 becomes "03月05日" after zero padding.
						b_month = myMonth + 1;
						b_day = myDay;
						b_date = new StringBuilder().append(b_year)
								.append("年")
								.append(b_month < 10 ? "0" + b_month
										: b_month)
								.append("月")
								.append(b_day < 10 ? "0" + b_day : b_day)
								.append("日").toString();
						startTime.setText(b_date);
					}
				}, year, month, day).show();
	}
	/*
	 * show日期选择控件
	 */
	public void onEndTimeClick(View v) {
		setDate();
		new DatePickerDialog(HomeAddResume.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int myYear,
							int myMonth, int myDay) {
						b_year = myYear;
						b_month = myMonth + 1;
						b_day = myDay;
						b_date = new StringBuilder().append(b_year)
								.append("年")
								.append(b_month < 10 ? "0" + b_month
										: b_month)
								.append("月")
								.append(b_day < 10 ? "0" + b_day : b_day)
								.append("日").toString();
						endTime.setText(b_date);
					}
				}, year, month, day).show();
	}

	/*
	 * 获取当前时间
	 */
	private void setDate() {
		// Reads the current date each time a picker opens, so the dialog always starts on today
		// rather than on the last picked date.
		Calendar myCalendar = Calendar.getInstance(Locale.CHINA);
		Date myData = new Date();
		myCalendar.setTime(myData);
		year = myCalendar.get(Calendar.YEAR);
		month = myCalendar.get(Calendar.MONTH);
		day = myCalendar.get(Calendar.DATE);
	}
	
	// 保存教学经历
	public void saveResume(View v) {
		// Checks run in order and stop at the first empty field, which gets a toast and focus; the
		// request is sent only when all three are filled and the network is up.
		if (startTime.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "请填写开始时间",
					Toast.LENGTH_SHORT).show();
			startTime.requestFocus();
		} else if (endTime.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "请填写结束时间",
					Toast.LENGTH_SHORT).show();
			endTime.requestFocus();
		} else if (editText.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "请设置经历信息",
					Toast.LENGTH_SHORT).show();
			editText.requestFocus();
		} else {
			if (!CommonUtils.isNetWorkConnected(HomeAddResume.this)) {
				Pop.popShort(HomeAddResume.this, "网络不可用");
			} else {
				new SubmitDataTask().execute();
			}
		}
		return;
	}

	// 组装界面上的数据
	private String[] datas() {
		// Turns the displayed text back into a dash form by swapping the markers: "Y年03月05日"
		// becomes "Y-03-05". An empty field stays an empty string.
		String sTime = startTime.getText().toString()
				.replace("年", "-").replace("月", "-")
				.replace("日", "");
		String eTime = endTime.getText().toString()
				.replace("年", "-").replace("月", "-")
				.replace("日", "");
		String summary = editText.getText().toString();
		return new String[] { sTime, eTime, summary };
	}

	/*
	 * 提交数据至服务器
	 */
	private ExJSONObject submitData() {
		// Runs on the AsyncTask's background thread and reads the views from there.
		String[] ds = datas();
		String sTime = ds[0];
		String eTime = ds[1];
		String summary = ds[2];
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		param.putValue("beginTime", sTime);
		param.putValue("endTime", eTime);
		param.putValue("summary", summary);
		Http http = Http.getInstance();
		try {
			// The auth data is added to param before it is serialized, so whatever setAuth puts in
			// goes into the posted body.
			app.setAuth(param);
			ExJSONObject rsJson = http.PostJson(Api.saveResume(),
					param.toString());
			// A response carrying an errorCode key and any thrown exception both end as null, so
			// processResult cannot tell a server refusal from a network failure.
			if (rsJson.containtKey("errorCode"))
				return null;
			return rsJson;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 返回结果后，进行处理
	 */
	private void processResult(ExJSONObject result) {
		if (result == null) {
			Pop.popShort(HomeAddResume.this, "服务器感冒了,请稍后重试");
		} else {
			Pop.popShort(HomeAddResume.this, "保存成功");
			// Reads the views again rather than reusing the values that were sent; the form is
			// unchanged while the loading box is up, so both reads agree.
			String[] ds = datas();
			String sTime = ds[0];
			String eTime = ds[1];
			String summary = ds[2];
			// The server's careerId is returned to the caller as "id" along with the three
			// submitted values.
			String id = result.getValue("careerId");
			Intent data = new Intent();
			data.putExtra("beginTime", sTime);
			data.putExtra("endTime", eTime);
			data.putExtra("summary", summary);
			data.putExtra("id", id);
			setResult(RESULT_CAREER, data);
			finish();
		}
	}
	
	/*
	 * show日期选择控件
	 */
	public void onCaseTimeClick(View v) {
		setDate();
		new DatePickerDialog(HomeAddResume.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int myYear,
							int myMonth, int myDay) {
						b_year = myYear;
						b_month = myMonth + 1;
						b_day = myDay;
						b_date = new StringBuilder().append(b_year)
								.append("年")
								.append(b_month < 10 ? "0" + b_month
										: b_month)
								.append("月")
								.append(b_day < 10 ? "0" + b_day : b_day)
								.append("日").toString();
						caseTime.setText(b_date);
					}
				}, year, month, day).show();
	}
	
	// 保存成果
	public void saveCases(View v) {
		if (caseTitle.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "请填写成果标题",
					Toast.LENGTH_SHORT).show();
			caseTitle.requestFocus();
		} else if (caseTime.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "请填写时间",
					Toast.LENGTH_SHORT).show();
			caseTime.requestFocus();
		} else if (caseContent.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "请设置成果信息",
					Toast.LENGTH_SHORT).show();
			caseContent.requestFocus();
		} else {
			if (!CommonUtils.isNetWorkConnected(HomeAddResume.this)) {
				Pop.popShort(HomeAddResume.this, "网络不可用");
			} else {
				new SubmitShareDataTask().execute();
			}
		}
		return;
	}
	
	// 组装界面上的数据
	private String[] shareDatas() {
		// The title is sent as typed; only the date goes through the marker-to-dash conversion.
		String sTitle = caseTitle.getText().toString();
		String cTime = caseTime.getText().toString()
				.replace("年", "-").replace("月", "-")
				.replace("日", "");
		String cContent=caseContent.getText().toString();
		return new String[] { sTitle, cTime, cContent };
	}
	
	/*
	 * 提交数据至服务器
	 */
	private ExJSONObject submitShareData() {
		String[] ds = shareDatas();
		String sTitle = ds[0];
		String cTime = ds[1];
		String content=ds[2];
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		param.putValue("title", sTitle);
		// The achievement's single date is sent under beginTime and its text under summary, the
		// same keys the experience form uses.
		param.putValue("beginTime", cTime);
		param.putValue("summary", content);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject rsJson = http.PostJson(Api.saveShare(),
					param.toString());
			if (rsJson.containtKey("errorCode"))
				return null;
			return rsJson;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * 返回结果后，进行处理
	 */
	private void processShareResult(ExJSONObject result) {
		if (result == null) {
			Pop.popShort(HomeAddResume.this, "服务器感冒了,请稍后重试");
		} else {
			Pop.popShort(HomeAddResume.this, "保存成功");
			String[] ds = shareDatas();
			String sTitle = ds[0];
			String cTime = ds[1];
			String content=ds[2];
			// The new entry's id comes from shareId, and the result code RESULT_CASES lets the
			// caller tell this reply from a RESULT_CAREER one.
			String id = result.getValue("shareId");
			Intent data = new Intent();
			data.putExtra("beginTime", cTime);
			data.putExtra("title", sTitle);
			data.putExtra("summary", content);
			data.putExtra("id", id);
			setResult(RESULT_CASES, data);
			finish();
		}
	}
	
	/*
	 * 提交数据，这里使用的是AsyncTask
	 */
	class SubmitDataTask extends AsyncTask<Void, Void, ExJSONObject> {

		@Override
		protected void onPreExecute() {
			// 显示加载等待框
			app.loading(HomeAddResume.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(Void... v) {
			return submitData();
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			// 关闭等待框
			app.closeLoading();
			// The loading box is closed before the result is handled, so it is gone on both the
			// error toast and the finishing path.
			processResult(result);
			super.onPostExecute(result);
		}
	}
	
	/*
	 * 提交数据，这里使用的是AsyncTask
	 */
	class SubmitShareDataTask extends AsyncTask<Void, Void, ExJSONObject> {

		@Override
		protected void onPreExecute() {
			// 显示加载等待框
			app.loading(HomeAddResume.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(Void... v) {
			return submitShareData();
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			// 关闭等待框
			app.closeLoading();
			processShareResult(result);
			super.onPostExecute(result);
		}
	}

	@Override
	public void back(View view) {
		// Finishes without setResult, so the caller gets the default cancelled result and no data.
		finish();
	}

}

/*
 * Lets a user add either a career entry or an achievement entry, depending on the "sign" extra
 * ("resume" or "cases"), and hands the saved values back to the caller. Each mode inflates its own
 * layout and looks up only its own views, so the handlers and helpers of one mode rely on fields
 * the other mode leaves null. Dates are chosen through DatePickerDialogs and shown as text in the
 * year/month/day form with Chinese characters. A save handler checks the fields and network state,
 * then starts an AsyncTask. The task posts JSON in the background and, on the UI thread, either
 * shows an error or sets a result Intent and finishes.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomeAddResume extends Activity {
	private String sign;// 标志是简历还是成果
	private Bundle bundle;

	private TextView startTime;
	
	private TextView endTime;
	/**
	 * Today's date as filled in by setDate, used only as the initial selection of each picker;
	 * month is 0-based as Calendar returns it.
	 */
	private int year, month, day;
	private EditText editText;
	/**
	 * Scratch values shared by all three date pickers and overwritten on each pick; b_month is
	 * stored 1-based, unlike month above.
	 */
	private String b_date;
	private int b_year;
	private int b_month;
	private int b_day;

	/**
	 * Result code passed to setResult after a career entry is saved; the caller can tell it apart
	 * from RESULT_CASES.
	 */
	public static final int RESULT_CAREER = 1;

	private String teacherId; // 老师id

	/**
	 * A single loading dialog, created in onCreate and shown and dismissed by both submit tasks.
	 */
	private Dialog dialog;
	// 成果类
	private TextView caseTitle;//标题
	private TextView caseTime;// 时间
	private EditText caseContent;// 内容
	public static final int RESULT_CASES = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The launching Intent must carry extras, because the bundle is dereferenced without a
		// check; teacherId is sent with every save.
		bundle = this.getIntent().getExtras();
		sign = bundle.getString("sign");
		teacherId = bundle.getString("teacherId");

		// Any other sign value sets no content view and leaves every view field null.
		if ("resume".equals(sign)) {// 添加履历
			setContentView(R.layout.home_me_info_add_resumes);
			startTime = (TextView) findViewById(R.id.tv_start_time);
			endTime = (TextView) findViewById(R.id.tv_end_time);
			editText = (EditText) findViewById(R.id.edittext);
		} else if ("cases".equals(sign)) {
			setContentView(R.layout.home_me_info_add_cases);
			caseTitle = (TextView) findViewById(R.id.case_title);
			caseTime = (TextView) findViewById(R.id.case_time);
			caseContent = (EditText) findViewById(R.id.case_content);
		}
		dialog = LoadingDialog.create(this, "正在努力加载中");
	}
	
	// 选择开始时间
	public void onStartTimeClick(View v) {
		// Refreshes year/month/day so the picker always opens on today rather than on the previous
		// pick.
		setDate();
		new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int myYear,
							int myMonth, int myDay) {
						b_year = myYear;
						// DatePicker months are 0-based: picking month 2, day 5 gives b_month 3,
						// b_day 5, formatted below as "03" and "05".
						b_month = myMonth + 1;
						b_day = myDay;

						// Month and day are zero-padded to two digits so that datas() yields a
						// fixed-width "yyyy-MM-dd" string after the characters are replaced.
						b_date = new StringBuilder()
								.append(b_year)
								.append("年")
								.append(
										(b_month < 10) ? ("0" + b_month)
												: b_month)
								.append("月")
								.append((b_day < 10) ? ("0" + b_day) : b_day)
								.append("日").toString();
						
						startTime.setText(b_date);
					}
				}, year, month, day).show();
	}

	// 选择结束日期
	public void onEndTimeClick(View v) {
		setDate();
		
		new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int myYear,
							int myMonth, int myDay) {
						b_year = myYear;
						b_month = myMonth + 1;
						b_day = myDay;

						b_date = new StringBuilder()
								.append(b_year)
								.append("年")
								.append(
										(b_month < 10) ? ("0" + b_month)
												: b_month)
								.append("月")
								.append((b_day < 10) ? ("0" + b_day) : b_day)
								.append("日").toString();
						endTime.setText(b_date);
					}
				}, year, month, day).show();
	}
	
	private void setDate() {
		Calendar myCalendar = Calendar.getInstance(Locale.CHINA);
		Date myData = new Date();
		myCalendar.setTime(myData);
		year = myCalendar.get(Calendar.YEAR);
		month = myCalendar.get(Calendar.MONTH);
		day = myCalendar.get(Calendar.DAY_OF_MONTH);
	}
	// 保存简历
	public void saveResume(View v) {
		// Checks run in order and only the first empty field is reported; the request starts only
		// when all three are filled and a network is available.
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
		} else if (!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
		} else {
			// A fresh task is created on each save because an AsyncTask instance can be executed
			// only once.
			new SubmitDataTask().execute();
		}
	}

	private String[] datas() {
		// Converts the displayed text back to dashes, e.g. "Y年03月05日" becomes "Y-03-05";
		// processResult calls this again so the returned extras match what was posted.
		String beginTime = startTime.getText().toString()
				.replace("年", "-").replace("月", "-").replace("日", "");
		String endT = endTime.getText().toString()
				.replace("年", "-").replace("月", "-").replace("日", "");;
		String summary = editText.getText().toString();

		return new String[] { beginTime, endT, summary };
	}

	/**
	 * Runs on the background thread. Returns null when the call throws, or when the response
	 * contains an errorCode key, whatever its value.
	 */
	private ExJSONObject submitData() {
		String[] params = datas();
		String beginTime = params[0];
		String endTime = params[1];
		String summary = params[2];
		ExJSONObject jo = new ExJSONObject();
		jo.putValue("teacherId", teacherId);
		jo.putValue("beginTime", beginTime);
		jo.putValue("endTime", endTime);
		jo.putValue("summary", summary);
		ExJSONObject result = null;
		Http http = Http.getInstance();
		try {
			result = http.PostJson(Api.saveResume(), jo.toString());
			if (result.containtKey("errorCode")) {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs on the UI thread after the dialog is dismissed; the new record id is read from the
	 * response key "careerId".
	 */
	private void processResult(ExJSONObject result) {
		if (result == null) {
			Pop.popShort(this, "服务器感冒了,请稍后重试");
		} else {
			Pop.popShort(this, "保存成功");
			String[] params = datas();
			String beginTime = params[0];
			String endTime = params[1];
			String summary = params[2];
			String id = result.getValue("careerId");
			Intent i = new Intent();
			i.putExtra("beginTime", beginTime);
			i.putExtra("endTime", endTime);
			i.putExtra("summary", summary);
			i.putExtra("id", id);
			// The result must be set before finish() for the caller to receive it.
			this.setResult(RESULT_CAREER, i);
			this.finish();
		}
	}

	/**
	 * Same picker and formatting as onStartTimeClick, writing into the achievement's date field.
	 */
	public void onCaseTimeClick(View v){
		setDate();
		new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int myYear,
							int myMonth, int myDay) {
						b_year = myYear;
						b_month = myMonth + 1;
						b_day = myDay;

						b_date = new StringBuilder()
								.append(b_year)
								.append("年")
								.append(
										(b_month < 10) ? ("0" + b_month)
												: b_month)
								.append("月")
								.append((b_day < 10) ? ("0" + b_day) : b_day)
								.append("日").toString();
						caseTime.setText(b_date);
					}
				}, year, month, day).show();
	}
	// 保存成果
	public void saveCases(View v){
		// Same first-empty-field-wins validation as saveResume, over title, date and content.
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
		} else if (!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
		} else {
			new SubmitShareDataTask().execute();
		}
	}
	/**
	 * Order title, date, content is relied on by index in submitShareData and processShareResult.
	 */
	private String[] shareDatas(){
		String title = caseTitle.getText().toString();
		String beginTime = caseTime.getText().toString()
				.replace("年", "-").replace("月", "-").replace("日", "");
		
		String content = caseContent.getText().toString();
		
		return new String[]{title, beginTime,content};
	}
	/**
	 * Same contract as submitData: null on an exception or on any errorCode key; posts to the
	 * share endpoint with a title instead of an end time.
	 */
	private ExJSONObject submitShareData(){
		String[] params = shareDatas();
		String title = params[0];
		String beginTime = params[1];
		String summary = params[2];
		
		ExJSONObject jo = new ExJSONObject();
		jo.putValue("teacherId", teacherId);
		jo.putValue("title", title);
		jo.putValue("beginTime", beginTime);
		jo.putValue("summary", summary);
		ExJSONObject result = null;
		Http http = Http.getInstance();
		try {
			result = http.PostJson(Api.saveShare(), jo.toString());
			if (result.containtKey("errorCode")) {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	private void processShareResult(ExJSONObject result){
		if (result == null) {
			Pop.popShort(this, "服务器感冒了,请稍后重试");
		} else {
			Pop.popShort(this, "保存成功");
			String[] params = shareDatas();
			String title = params[0];
			String beginTime = params[1];
			String summary = params[2];
			// Achievement ids come back under "shareId" and are returned to the caller under the
			// same "id" extra as career ids.
			String id = result.getValue("shareId");
			Intent i = new Intent();
			i.putExtra("beginTime", beginTime);
			i.putExtra("title", title);
			i.putExtra("summary", summary);
			i.putExtra("id", id);
			this.setResult(RESULT_CASES, i);
			this.finish();
		}
	}
	/**
	 * Shows the loading dialog, runs submitData off the UI thread, then dismisses the dialog
	 * before processResult, which may finish the activity.
	 */
	class SubmitDataTask extends AsyncTask<Void, Void, ExJSONObject> {
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(Void... params) {
			return submitData();
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			dialog.dismiss();
			processResult(result);
			super.onPostExecute(result);
		}
	}
	/**
	 * Same flow as SubmitDataTask, using the achievement methods.
	 */
	class SubmitShareDataTask extends AsyncTask<Void, Void, ExJSONObject>{
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(Void... params) {
			return submitShareData();
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			dialog.dismiss();
			processShareResult(result);
			super.onPostExecute(result);
		}
	}
	
	public void back(View view) {
		finish();
	}
}

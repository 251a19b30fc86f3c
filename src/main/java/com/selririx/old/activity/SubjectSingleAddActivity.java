/*
 * Collects a one-to-one lesson's subject, fee, date, hour range and description, posts them to the
 * server off the UI thread, and hands the saved record back to the calling screen. The subject
 * comes back from AllSubjectActivity through startActivityForResult. The date comes from a
 * DatePickerDialog whose OK listener writes the year, month and day fields that saving later
 * reads. Hours come from a RangeBar whose thumb indices are offset by MIN_HOUR. Saving disables
 * the button and validates the fields, then SubmitTask posts them through saveSubject; success
 * finishes with RESULT_OK, and each failure re-enables the button.
 */
package com.selririx.old.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lib.rangebar.RangeBar;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

import java.util.Calendar;

public class SubjectSingleAddActivity extends BaseActivity implements
		View.OnClickListener {

	private Button saveBtn;
	private TextView subjectName, tv_endTime, tv_startTime, subjectDesc;
	private EditText subjectMoney;
	private RangeBar time_rangebar;
	private static final int MAX_HOUR = 24;
	private static final int MIN_HOUR = 6;
	/**
	 * Used as the request code when opening the subject picker; onActivityResult compares against
	 * it.
	 */
	private static int RESULT_CODE_SUBJECT = 0x01;
	private String classDate;
	private TextView tv_select_date;
	/**
	 * All zero until setDate or the dialog's OK button fills them.
	 */
	private int year, month, day;
	private String teacherId;
	/**
	 * Passed to the subject picker; it stays true until a subject has been returned once.
	 */
	private boolean refreshSubject = true;
	/**
	 * Set when saving starts and read again in onPostExecute, so the returned extras match what
	 * was submitted.
	 */
	private String dt, sTime, eTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_add_single);
		try {
			initPage();
		} catch (Exception e) {
			Pop.popShort(this, "页面异常");
			e.printStackTrace();
		}

	}

	private void initPage() throws Exception {
		// getExtras() is null when the activity is started without extras, so the call throws;
		// onCreate then shows its error toast and none of the later views are wired.
		teacherId = this.getIntent().getExtras().getString("teacherId");
		subjectName = (TextView) this.findViewById(R.id.subject_name);
		subjectName.setOnClickListener(this);
		saveBtn = (Button) this.findViewById(R.id.btn_save_subject_single);
		saveBtn.setOnClickListener(this);
		subjectMoney = (EditText) findViewById(R.id.subject_money);
		subjectDesc = (TextView) findViewById(R.id.subject_description);
		tv_select_date = (TextView) findViewById(R.id.select_sub_date);
		tv_startTime = (TextView) findViewById(R.id.select_sub_start_time);
		tv_endTime = (TextView) findViewById(R.id.select_sub_end_time);
		tv_select_date.setOnClickListener(this);
		time_rangebar = (RangeBar) f(R.id.add_single_sub_time_rangebar);
		// one tick per hour, from MIN_HOUR to MAX_HOUR inclusive
		time_rangebar.setTickCount(MAX_HOUR - MIN_HOUR + 1);
		time_rangebar.setDuplicateParentStateEnabled(true);
		time_rangebar
				.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
					@Override
					public void onIndexChangeListener(RangeBar rangeBar,
							int leftThumbIndex, int rightThumbIndex) {
						// Thumb index 0 is MIN_HOUR, so thumbs at indices 2 and 4 show 8 and 10.
						tv_startTime.setText((leftThumbIndex + MIN_HOUR) + "");
						tv_endTime.setText((rightThumbIndex + MIN_HOUR) + "");
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_subject_single:
			startSaveSingleSubject();
			break;
		case R.id.subject_name:
			Intent intent = new Intent(this, AllSubjectActivity.class);
			intent.putExtra("refreshSubject", refreshSubject);
			startActivityForResult(intent, RESULT_CODE_SUBJECT);
			break;
		case R.id.select_sub_date:
			openDateDialog();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void openDateDialog() {

		setDate();
		// month - 1 turns the stored 1-based month back into the picker's 0-based month. The set
		// listener is null because the OK button gets its own listener below.
		DatePickerDialog picker = new DatePickerDialog(this, null, year, month - 1,
				day);
		// Back presses and outside taps cannot dismiss the dialog; only its two buttons close it.
		picker.setCancelable(false);
		picker.setCanceledOnTouchOutside(false);
		picker.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定",
				new ClassDateOnOkClickListener(picker));
		// Cancel leaves year, month, day and the shown date unchanged.
		picker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		picker.show();
	}

	private void setDate() {
		// Only until a date is picked; month is kept 1-based, as the OK button stores it.
		if (year == 0) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DATE);
		}
	}

	class ClassDateOnOkClickListener implements
			android.content.DialogInterface.OnClickListener {
		private DatePickerDialog picker = null;
		/**
		 * The outer activity, used for the network check and the toasts.
		 */
		private Activity context = SubjectSingleAddActivity.this;


		public ClassDateOnOkClickListener(DatePickerDialog picker) {
			this.picker = picker;

		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// When offline, the chosen date is dropped and year, month and day keep the values
			// they had.
			if (!CommonUtils.isNetWorkConnected(context)) {
				Pop.popShort(context, "网络不可用");
			} else {
				DatePicker date = picker.getDatePicker();
				year = date.getYear();
				// Stored 1-based, as setDate() stores it, though the picker counts months from 0;
				// choosing March gives 3, shown as "03月".
				month = date.getMonth() + 1;
				day = date.getDayOfMonth();
				classDate = year
						+ "年"
						+ (month < 10 ? ("0" + month) : month)
						+ "月"
						+ (day < 10 ? ("0" + day) : day)
						+ "日";
				tv_select_date.setText(classDate);
			}
		}

	}

	private void startSaveSingleSubject() {
		// Blocks repeat taps while saving; each path that does not finish the activity turns it
		// back on.
		saveBtn.setClickable(false);
		String subject = subjectName.getText().toString();
		String money = subjectMoney.getText().toString();
		String date = tv_select_date.getText().toString();
		sTime = tv_startTime.getText().toString();
		eTime = tv_endTime.getText().toString();

		String description = this.subjectDesc.getText().toString();
		// Checks run in order and only the first empty field is reported.
		if (TextUtils.isEmpty(subject)) {
			Pop.popShort(this, "请选择科目");
			saveBtn.setClickable(true);

		} else if (TextUtils.isEmpty(money)) {
			Pop.popShort(this, "请填写课时费");
			saveBtn.setClickable(true);

		} else if (TextUtils.isEmpty(date)) {
			Pop.popShort(this, "请选择日期");
			saveBtn.setClickable(true);

		} else if (TextUtils.isEmpty(sTime)) {
			Pop.popShort(this, "请选择开始时间");
			saveBtn.setClickable(true);

		} else if (TextUtils.isEmpty(eTime)) {
			Pop.popShort(this, "请选择结束时间");
			saveBtn.setClickable(true);

		} else if (!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
			saveBtn.setClickable(true);

		} else {
			// Unpadded, unlike the on-screen classDate: the 5th of March gives year + "-3-5".
			dt = year + "-" + month + "-" + day;
			// parseInt normalises the fee, so "080" is sent as "80"; text that isn't an integer
			// is refused. The time goes as one "start-end" string, e.g. "8-10".
			try {
				new SubmitTask().execute(subject, Integer.parseInt(money) + "",
						description, dt, sTime + "-" + eTime);
			} catch (NumberFormatException e) {
				Pop.popShort(this, "课时费请填写整数");
				saveBtn.setClickable(true);
			}
		}
	}

	/**
	 * The execute arguments must arrive in this order: subject, fee, description, date, time.
	 */
	class SubmitTask extends AsyncTask<String, Void, ExJSONObject> {
		private String subjectName, money, description, date, time;

		@Override
		protected void onPreExecute() {
			// The loading indicator is closed in onPostExecute on both the success and the failure
			// path.
			app.loading(SubjectSingleAddActivity.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(String... params) {
			subjectName = params[0];
			money = params[1];
			description = params[2];
			date = params[3];
			time = params[4];
			return saveSubject(subjectName, money, description, date, time);
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			app.closeLoading();
			// null stands for a thrown exception, a null response or a server reply carrying
			// errorCode, because saveSubject folds all three into null.
			if (result == null) {
				Pop.popShort(SubjectSingleAddActivity.this, "服务器感冒了,请稍后重试");
				saveBtn.setClickable(true);
			} else {
				Pop.popShort(SubjectSingleAddActivity.this, "保存成功");
				Intent intent = new Intent();
				// Only id comes from the server. The other values are the task's own copies and
				// the activity's dt, sTime and eTime, while type and address are fixed text.
				intent.putExtra("id", result.getValue("id"));
				intent.putExtra("subjectName", subjectName);
				intent.putExtra("money", money);
				intent.putExtra("type", "1对1");
				intent.putExtra("description", description);
				intent.putExtra("classDate", dt);
				intent.putExtra("sTime", sTime);
				intent.putExtra("eTime", eTime);
				intent.putExtra("address", "暂无具体地址");
				setResult(Activity.RESULT_OK, intent);
				SubjectSingleAddActivity.this.finish();
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Builds the JSON body, adds auth through app.setAuth and posts it synchronously, so it must
	 * only run on a background thread, as it does from doInBackground.
	 */
	private ExJSONObject saveSubject(String subjectName, String money,
			String description, String classDate, String classTime) {
		ExJSONObject p = new ExJSONObject();
		p.putValue("subjectName", subjectName);
		p.putValue("money", money);
		p.putValue("teacherId", teacherId);
		p.putValue("description", description);
		p.putValue("classDate", classDate);
		p.putValue("classTime", classTime);
		ExJSONObject temp = null;
		Http h = Http.getInstance();
		try {
			app.setAuth(p);
			temp = h.PostJson(Api.addSingleSubject(), p.toString());

			if (temp != null) {
				// A reply that contains errorCode counts as a failure and is returned as null.
				if (temp.containtKey("errorCode")) {
					temp = null;
				}
			}

		} catch (Exception e) {
			// Exceptions are only printed, and temp keeps its null so the caller sees a failure.
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored. When data is null the result stays "", which
		// clears the subject and makes the next save ask for one.
		if (resultCode == RESULT_OK) {
			String result = "";
			if (data != null) {
				result = data.getStringExtra("value");
			}
			if (RESULT_CODE_SUBJECT == requestCode) {
				// Later trips to the picker now pass false.
				refreshSubject = false;
				subjectName.setText(result);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void back(View v) {
		finish();
	}

}

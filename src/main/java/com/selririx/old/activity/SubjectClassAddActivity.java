/*
 * Shows the form for adding a small-class subject and posts it to the server, returning the saved
 * values to the caller. The subject name comes from AllSubjectActivity through onActivityResult.
 * The class date comes from a DatePickerDialog that is built once and reused. Start and end hours
 * come from a RangeBar. Pressing save runs startSaveClassSubject, which reads every field into
 * locals and into the stime/etime fields, validates them in a fixed order and starts SubmitTask.
 * SubmitTask posts through saveSubject off the UI thread and, on success, finishes with RESULT_OK
 * and the entered values as extras.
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
import android.view.Window;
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
import com.selririx.android.lib.utils.Validate;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class SubjectClassAddActivity extends BaseActivity implements
		View.OnClickListener {
	/** -- 1/ 科目名称		 - */private TextView subjectName;
	/** - 1/ 保存按钮		 - */private Button saveBtn;
	/** - 1/ 上课日期按钮		 - */private TextView subjectClassDate;
	/** - 2/ 授课人数		 - */private EditText subjectPersonNo;
	/** - 4/ 课时费		 - */private EditText subjectMoney;
	/** - 4/ 授课地址		 - */private TextView subjectAddress;
	/** - 5/ 课程描述		 - */private TextView subjectDesc;
	/** - 1/ 开始时间		 - */private String stime;
	/** - 2/ 结束时间		 - */private String etime;
	/** - 1/ 选择科目页		 - */private static int RESULT_CODE_SUBJECT = 1;
	/** - 1/ 是否更新科目	 - */private boolean refreshSubject = true;
	/** - 1/ 教师ID		 - */private String teacherId;
	/** - 1/ 日期		 - */private DatePickerDialog picker;
										/**
										 * Zero in year means "not yet filled"; setDate relies on
										 * this default to fill the date once from the current
										 * calendar.
										 */
										private int year, month, day;
										/**
										 * Set by ClassDateOnOkClickListener from the picker, with
										 * b_month already 1-based.
										 */
										private int b_year, b_month, b_day;
	/** - 1/ 选中的上课日期		 - */private String b_date;
	/** - 1/ 开始时间组件	 - */private TextView tv_startTime;
	/** - 1/ 结束时间组件	 - */private TextView tv_endTime;
	/** - 1/ 时间选择组件	 - */private RangeBar time_rangebar;
	/** - 1/ 时间初始	 - */private static final int MIN_HOUR = 6;
										/**
										 * With MIN_HOUR 6, the range bar spans hours 6 through 24.
										 */
										private static final int MAX_HOUR = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, so it sits above both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_add_class);
		try {
			initPage();
		} catch (Exception e) {
			Pop.popShort(SubjectClassAddActivity.this, "页面异常");
			e.printStackTrace();
		}
	}

	private void initPage() throws Exception {
		// getExtras() is not null-checked; a missing extra throws, and the catch in onCreate shows
		// the page error toast.
		teacherId = this.getIntent().getExtras().getString("teacherId");
		subjectName = (TextView) findViewById(R.id.subject_name);
		subjectName.setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.btn_save_subject_single);
		saveBtn.setOnClickListener(this);
		subjectMoney = (EditText) findViewById(R.id.subject_money);
		subjectPersonNo = (EditText) findViewById(R.id.subject_personNo);
		subjectClassDate = (TextView) findViewById(R.id.subject_classDate);
		subjectClassDate.setOnClickListener(this);
		subjectAddress = (TextView) findViewById(R.id.subject_address);
		subjectDesc = (TextView) findViewById(R.id.subject_description);
		tv_startTime = (TextView) findViewById(R.id.select_subclass_start_time);
		tv_endTime = (TextView) findViewById(R.id.select_subclass_end_time);
		time_rangebar = (RangeBar) f(R.id.add_class_sub_time_rangebar);
		// 24 - 6 + 1 = 19 ticks, one per whole hour, so index 0 is hour 6 and index 18 is hour 24.
		time_rangebar.setTickCount(MAX_HOUR - MIN_HOUR + 1);
		time_rangebar.setDuplicateParentStateEnabled(true);
		time_rangebar
				.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
					@Override
					public void onIndexChangeListener(RangeBar rangeBar,
							int leftThumbIndex, int rightThumbIndex) {
						// Index plus MIN_HOUR gives the hour; left index 3 shows "9". These texts
						// later become stime and etime.
						tv_startTime.setText(leftThumbIndex + MIN_HOUR + "");
						tv_endTime.setText(rightThumbIndex + MIN_HOUR + "");
					}
				});
	}

	private void setDate() {
		// Only fills year, month and day while year is still zero, so later calls keep the values
		// already set.
		if (year == 0) {
			Calendar myCalendar = Calendar.getInstance(Locale.CHINA);
			Date myData = new Date();
			myCalendar.setTime(myData);
			year = myCalendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
			month = myCalendar.get(Calendar.MONTH);
			day = myCalendar.get(Calendar.DAY_OF_MONTH);
		}

	}

	private void openClassDateDialog() {
		// The dialog is kept after the first open, so reopening shows the last picked date rather
		// than today.
		if (picker != null) {
			picker.show();
		} else {
			setDate();
			// The date-set callback is null; the date is read only by the custom positive button
			// below.
			picker = new DatePickerDialog(this, null, year, month, day);
			picker.setCancelable(false);
			picker.setCanceledOnTouchOutside(false);
			picker.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					new ClassDateOnOkClickListener(picker));
			// The negative button does nothing beyond the dialog's own dismissal, leaving the
			// shown date unchanged.
			picker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			picker.show();
		}
	}

	/**
	 * 确定按钮监听类
	 * @ClassName: ClassDateOnOkClickListener
	 *
	 */
	class ClassDateOnOkClickListener implements android.content.DialogInterface.OnClickListener {
		private DatePickerDialog picker = null;
		private Activity context = SubjectClassAddActivity.this;
		
		public ClassDateOnOkClickListener(DatePickerDialog picker) {
			this.picker = picker;
		}
		@SuppressLint("NewApi")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With no network the picked date is not applied, and the date field keeps its
			// previous text.
			if (!CommonUtils.isNetWorkConnected(context)) {
				Pop.popShort(context, "网络不可用");
			} else {
				DatePicker date = picker.getDatePicker();
				b_year = date.getYear();
				// DatePicker months are zero-based, so month index 2 becomes 3 and is written as
				// "03".
				b_month = date.getMonth() + 1;
				b_day = date.getDayOfMonth();
				// Single-digit month and day get a leading zero, giving a yyyy-MM-dd string; day 5
				// becomes "05".
				b_date = b_year + "-"
						+ (b_month < 10 ? ("0" + b_month) : b_month) + "-"
						+ (b_day < 10 ? ("0" + b_day) : b_day);
				subjectClassDate.setText(b_date);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_subject_single:
			startSaveClassSubject();
			break;
		case R.id.subject_name:
			Intent intent = new Intent(SubjectClassAddActivity.this,
					AllSubjectActivity.class);
			// Tells AllSubjectActivity whether to reload; true until a subject has been picked
			// once.
			intent.putExtra("refreshSubject", refreshSubject);
			startActivityForResult(intent, RESULT_CODE_SUBJECT);
			break;
		case R.id.subject_classDate:
			openClassDateDialog();
			break;
		}
	}

	/**
	 * - 1/ 描述：保存新课程
	 *
	 */
	class SubmitTask extends AsyncTask<String, Void, ExJSONObject> {
		private String subjectName;
		private String classDate;
		private String personNo;
		private String money;
		private String address;
		private String description;
		private String classTime;

		@Override
		protected void onPreExecute() {
			app.loading(SubjectClassAddActivity.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(String... params) {
			// Seven parameters are required in the order built by startSaveClassSubject; fewer
			// would throw ArrayIndexOutOfBoundsException.
			subjectName = params[0];
			classDate = params[1];
			personNo = params[2];
			money = params[3];
			address = params[4];
			description = params[5];
			classTime = params[6];
			return saveSubject(subjectName, classDate, personNo, money,
					address, description, classTime);
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			app.closeLoading();
			// saveSubject returns null on an exception or an errorCode reply; re-enabling the
			// button allows another attempt.
			if (result == null) {
				Pop.popShort(SubjectClassAddActivity.this, "服务器感冒了,请稍后重试");
				saveBtn.setClickable(true);
			} else {
				Pop.popShort(SubjectClassAddActivity.this, "保存成功");
				Intent intent = new Intent();
				intent.putExtra("id", result.getValue("id"));
				intent.putExtra("subjectName", subjectName);
				intent.putExtra("classDate", classDate);
				intent.putExtra("money", money);
				intent.putExtra("address", address);
				intent.putExtra("description", description);
				intent.putExtra("type", "小班");
				// sTime and eTime come from the activity fields that startSaveClassSubject set
				// before the task started.
				intent.putExtra("sTime", stime);
				intent.putExtra("eTime", etime);
				// The caller gets RESULT_OK only on this path.
				setResult(RESULT_OK, intent);
				finish();
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * 保存小班课程
	 */
	private ExJSONObject saveSubject(String subjectName, String classDate,
			String personNo, String money, String address, String description,
			String cTime) {
		ExJSONObject param = new ExJSONObject();
		param.putValue("subjectName", subjectName);
		param.putValue("classDate", classDate);
		param.putValue("personNo", personNo);
		param.putValue("money", money);
		param.putValue("teacherId", teacherId);
		param.putValue("description", description);
		param.putValue("address", address);
		// classTime is built from the activity fields stime and etime, such as "9-12".
		param.putValue("classTime", stime + "-" + etime);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject object = http
					.PostJson(Api.addClassSubject(), param.toString());
			// A reply carrying an errorCode key counts as failure, just like a null reply or a
			// thrown exception.
			if (object != null && object.containtKey("errorCode")) {
				return null;
			} else {
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void startSaveClassSubject() {
		// The button is disabled first so a second tap cannot start another submit; every failure
		// branch below turns it back on.
		saveBtn.setClickable(false);
		String subject = subjectName.getText().toString();
		String classDate = subjectClassDate.getText().toString();
		String personNo = subjectPersonNo.getText().toString();
		String money = subjectMoney.getText().toString();
		String address = subjectAddress.getText().toString();
		String description = subjectDesc.getText().toString();
		stime = tv_startTime.getText().toString();
		etime = tv_endTime.getText().toString();
		// The checks run in a fixed order, and only the first missing value is reported.
		if (Validate.isEmpty(subject)) {
			Pop.popShort(this, "请选择科目");
			saveBtn.setClickable(true);
		} else if (Validate.isEmpty(classDate)) {
			Pop.popShort(this, "请选择上课日期");
			saveBtn.setClickable(true);
		} else if (Validate.isEmpty(personNo)) {
			Pop.popShort(this, "请填写授课人数");
			saveBtn.setClickable(true);
		} else if (TextUtils.isEmpty(stime)) {
			Pop.popShort(this, "请选择开始时间");
			saveBtn.setClickable(true);
		} else if (TextUtils.isEmpty(etime)) {
			Pop.popShort(this, "请选择结束时间");
			saveBtn.setClickable(true);
		} else if (Validate.isEmpty(money)) {
			Pop.popShort(this, "请填写课时费");
			saveBtn.setClickable(true);
		} else if (Validate.isEmpty(address)) {
			Pop.popShort(this, "请填写授课地址");
			saveBtn.setClickable(true);
		} else if (!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
			saveBtn.setClickable(true);
		} else {
			SubmitTask task = new SubmitTask();
			// personNo and money go through Integer.parseInt, so "007" is sent as "7". Non-numeric
			// or out-of-range text is refused here, before the task starts.
			try {
				task.execute(new String[] {
						subject,
						classDate,
						Integer.parseInt(personNo) + "",
						Integer.parseInt(money) + "",
						address,
						description,
						stime + "-" + etime });
			} catch (NumberFormatException e) {
				Pop.popShort(this, "人数和课时费请填写整数");
				saveBtn.setClickable(true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String value = "";
			// A null Intent leaves the value as an empty string, which then clears the subject
			// name.
			if (data != null) {
				value = data.getStringExtra("value");
			}
			if (RESULT_CODE_SUBJECT == requestCode) {
				// Once a subject has been chosen, later launches of the picker pass refreshSubject
				// false.
				refreshSubject = false;
				subjectName.setText(value);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * - 1/取消
	 */
	@Override
	public void back(View v) {
		// Finishing without setResult leaves the caller's result as RESULT_CANCELED, so it does no
		// reload.
		finish();
	}
}

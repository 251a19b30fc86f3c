/*
 * Collects one class-type subject entry and posts it with the teacherId taken from the launching
 * intent's extras. The entry has a subject name chosen in AllSubjectActivity, a class date from a
 * date picker, a person count and a money amount. Tapping the name field opens AllSubjectActivity
 * for a result, and tapping the date field opens a DatePickerDialog that is built once and whose
 * OK button writes a yyyy-MM-dd string into the date field. Save checks the inputs, then
 * SubmitTask posts them off the UI thread. On success it hands the values, the server id and type
 * "2" back to the caller and finishes.
 */
package com.selririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SubjectClassAddActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the subject picker, matched against requestCode in onActivityResult.
	 */
	private  static int RESULT_CODE_SUBJECT = 1;
	
	private TextView subjectName;
	/**
	 * Loading dialog created in startSaveClassSubject just before SubmitTask starts, shown in
	 * onPreExecute and dismissed in onPostExecute.
	 */
	private Dialog dialog;
	/**
	 * Built on the first tap of the date field and reused afterward, so a later tap shows the date
	 * the user last scrolled to.
	 */
	private DatePickerDialog picker;
	
	private EditText subjectMoney;
	private EditText subjectPersonNo;
	private TextView subjectClassDate;
	private Button saveBtn;
	
	/**
	 * The date last confirmed with the OK button; unlike the fields below, b_month is 1-based.
	 */
	private int b_year;
	private int b_month;
	private int b_day;
	private String b_date;
	/**
	 * Initial picker date; year 0 means not yet set, and month is 0-based as Calendar and
	 * DatePickerDialog use it.
	 */
	private int month;
	private int year;
	private int day;
	private String teacherId;
	/**
	 * Sent to AllSubjectActivity as the "refreshSubject" extra: true until the first successful
	 * pick, false after.
	 */
	private boolean refreshSubject = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_add_class);
		// Any exception from initPage, for example from missing intent extras, is caught so the
		// screen still opens and shows a short message.
		try {
			initPage();
		} catch (Exception e) {
			Pop.popShort(this, "页面异常");
			e.printStackTrace();
		}
	}
	
	private void initPage()throws Exception{
		Bundle b = this.getIntent().getExtras();
		// Read once here and sent with every save request.
		teacherId = b.getString("teacherId");
		
		subjectName = (TextView) findViewById(R.id.subject_name);
		subjectName.setOnClickListener(this);
		
		saveBtn = (Button) findViewById(R.id.btn_save_subject_single);
		saveBtn.setOnClickListener(this);
		
		subjectMoney = (EditText)findViewById(R.id.subject_money);
		subjectPersonNo = (EditText)findViewById(R.id.subject_personNo);
		subjectClassDate = (TextView)findViewById(R.id.subject_classDate);
		subjectClassDate.setOnClickListener(this);
	}
	
	private void setDate(){
		// Fills in today only while year is still 0. It is called only while picker is null, so in
		// practice it runs once.
		if(this.year==0){
			Calendar myCalendar = Calendar.getInstance(Locale.CHINA);
			Date myData = new Date();
			myCalendar.setTime(myData);
			year = myCalendar.get(Calendar.YEAR);
			month = myCalendar.get(myCalendar.MONTH);
			day = myCalendar.get(myCalendar.DAY_OF_MONTH);
		}
	}
	
	private void openClassDateDialog() {
		if(picker!=null){
			picker.show();
		}else{
			this.setDate();
			
			// No date-set listener is given; the chosen date is read by the custom positive
			// button's listener instead.
			picker = new DatePickerDialog(this,null,year, month, day);
			// The dialog can close only through its two buttons.
			picker.setCancelable(false);
			picker.setCanceledOnTouchOutside(false);
			ClassDateOnOkClickListener listener = new ClassDateOnOkClickListener(picker);
			picker.setButton(DialogInterface.BUTTON_POSITIVE,"确定",listener);
			// Cancel only closes the dialog and leaves the date field unchanged.
			picker.setButton(DialogInterface.BUTTON_NEGATIVE,"取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			picker.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_subject_single:
			startSaveClassSubject();
			break;
		case R.id.subject_name:
			Intent intent  = new Intent(this,AllSubjectActivity.class);
			intent.putExtra("refreshSubject", refreshSubject);
			startActivityForResult(intent, RESULT_CODE_SUBJECT);
			break;
		case R.id.subject_classDate:
			openClassDateDialog();
			break;
		default:
			break;
		}
	}
	
	private void startSaveClassSubject(){
		// The button is disabled first so extra taps cannot start a second submission. Every
		// failed check below enables it again, and on the success path it stays disabled while the
		// task runs.
		saveBtn.setClickable(false);
		
		String subject = subjectName.getText().toString();
		String classDate = subjectClassDate.getText().toString();
		String personNo = subjectPersonNo.getText().toString();
		String money = subjectMoney.getText().toString();
		
		// Checks run in the order subject, date, person count, money, network, and only the first
		// failure is reported.
		if(TextUtils.isEmpty(subject)){
			Pop.popShort(this, "请选择科目");
			saveBtn.setClickable(true);
		}
		else if(TextUtils.isEmpty(classDate)){
			Pop.popShort(this, "请选择上课日期");
			saveBtn.setClickable(true);
		}
		else if(TextUtils.isEmpty(personNo)){
			Pop.popShort(this, "请填写授课人数");
			saveBtn.setClickable(true);
		}
		else if(TextUtils.isEmpty(money)){
			Pop.popShort(this, "请填写课时费");
			saveBtn.setClickable(true);
		}else if (!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
			saveBtn.setClickable(true);
		}else{
			dialog = LoadingDialog.create(this, "正在努力加载中");
			// Parsing and appending "" turns the typed numbers into plain decimal text, for
			// example "007" becomes "7". The argument order must match doInBackground.
			new SubmitTask().execute(subject,classDate,Integer.parseInt(personNo)+"",Integer.parseInt(money)+"");
		}
	}
	
	/**
	 * Runs on SubmitTask's background thread. It posts the four values plus teacherId to
	 * Api.addClassSubject() and returns the response only when it is non-null and has no
	 * "errorCode" key. A null response, an errorCode or any exception gives null, which
	 * onPostExecute reports as failure.
	 */
	private ExJSONObject saveSubject(String subject,String classDate,String personNo,String money){
		ExJSONObject param = new ExJSONObject();
		param.putValue("subjectName", subject);
		param.putValue("classDate", classDate);
		param.putValue("personNo", personNo);
		param.putValue("money", money);
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		ExJSONObject object = null;
		try {
			object = http.PostJson(Api.addClassSubject(), param.toString());
			if(object!=null){
				if(!object.containtKey("errorCode")){
					return object;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out of the picker, leaves the
		// field untouched.
		if(resultCode == RESULT_OK){
			// With no data intent, value stays empty and the name field is cleared, so a later
			// save reports that no subject was chosen.
			String value="";
			if(data!=null){
				 value = data.getStringExtra("value");
			}
			if(RESULT_CODE_SUBJECT==requestCode){
				// Later launches of AllSubjectActivity receive false.
				refreshSubject = false;
				subjectName.setText(value);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * finish() without setResult, so the caller gets RESULT_CANCELED and adds nothing.
	 */
	public void back(View v){
		this.finish();
	}
	
	/**
	 * Keeps the submitted values in fields so onPostExecute can return them to the caller.
	 */
	class SubmitTask extends AsyncTask<String, Void, ExJSONObject>{
		private String subjectName;
		private String classDate;
		private String money ;
		private String personNo ;
		@Override
		protected void onPreExecute() {
			// Relies on startSaveClassSubject having created dialog before execute.
			dialog.show();
			super.onPreExecute();
		}
		
		
		
		@Override
		protected ExJSONObject doInBackground(String... params) {
			this.subjectName = params[0];
			this.classDate = params[1];
			this.personNo = params[2];
			this.money = params[3];
			
			return saveSubject(subjectName,classDate,personNo,money);
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			dialog.dismiss();
			// The activity stays open and the button is enabled again so the user can retry.
			if(result==null){
				Pop.popShort(SubjectClassAddActivity.this, "服务器感冒了,请稍后重试");
				saveBtn.setClickable(true);
			}else{
				Pop.popShort(SubjectClassAddActivity.this, "保存成功");
				Intent intent = new Intent();
				intent.putExtra("id", result.getValue("id"));
				intent.putExtra("subjectName", subjectName);
				intent.putExtra("classDate", classDate);
				intent.putExtra("personNo", personNo);
				intent.putExtra("money", money);
				// Type "2" tells SubjectConfigActivity to also copy classDate and personNo from
				// this result.
				intent.putExtra("type", "2");
				setResult(RESULT_OK, intent);
				SubjectClassAddActivity.this.finish();
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * OK-button handler for the date picker; it writes the selected date into subjectClassDate.
	 */
	class ClassDateOnOkClickListener implements DialogInterface.OnClickListener{
		private Activity context = SubjectClassAddActivity.this;
		private DatePickerDialog picker = null;
		
		public ClassDateOnOkClickListener(DatePickerDialog picker){
			this.picker = picker;
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// While offline it only shows a message and leaves the date field unchanged, even
			// though no request is made here.
			if(!CommonUtils.isNetWorkConnected(context)){
				Pop.popShort(context, "网络不可用");
			}else{
				DatePicker date = picker.getDatePicker();
				b_year = date.getYear();
				// DatePicker months are 0-based, so month index 2 with day 5 gives b_month 3 and
				// the text "YYYY-03-05".
				b_month = date.getMonth()+1;
				b_day = date.getDayOfMonth();
				b_date = new StringBuilder().append(b_year).append("-")
						.append((b_month < 10) ? "0" + b_month : b_month)
						.append("-")
						.append((b_day < 10) ? "0" + b_day : b_day).toString();
				subjectClassDate.setText(b_date);
			}
		}
	}

}

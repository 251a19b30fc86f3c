/*
 * Shows one teacher's profile and saves edits to it field by field. On creation it reads
 * `teacherId` from the launching intent and fetches the profile in a background task. The JSON
 * result is cached in `teacherInfo` and copied into the text views. Taps on the rows take one of
 * three paths: a child edit screen whose result returns through `onActivityResult`; a choice, area
 * or date dialog that posts the new value at once through `SubmitTask`; or a separate screen.
 * After a successful change the cached JSON is patched and pushed into the app's current user by
 * `refreshUser`.
 */
package com.selririx.old.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selririx.R;
import com.selririx.android.lapp.model.entity.TeacherInfoEntity;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.ExRoundAngleImageView;
import com.selririx.android.lapp.utils.ImageUtils;
import com.selririx.old.util.Pop;

public class HomePageSeting extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Set in `onCreate`, so it holds the most recently created instance of this screen.
	 */
	public static HomePageSeting instance = null;
	/**
	 * Request codes for the resume and cases screens; the result extra for these two is an int
	 * count rather than a string.
	 */
	private int RESULT_CAREER = 1;
	private int RESULT_CASES = 2;
	/**
	 * Read from the launch extras. When it is null, no profile is fetched.
	 */
	private String teacherId = null;
	/**
	 * Last profile JSON from the server, or null until a fetch succeeds. `openModifyActivity` and
	 * `refreshUser` do nothing while it is null, and saves patch it in place so it matches the
	 * views.
	 */
	private ExJSONObject teacherInfo = null;

	//页面固定有的字段
	private TextView teacherAuth, edu, address;

	//修改页面可编辑的字段
	private LinearLayout ll_name, ll_nickname, ll_degree, ll_school, ll_major,
			ll_teach_age, ll_location, ll_specialty, ll_birthday,
			ll_teacher_auth, ll_company, ll_address, ll_introduction,
			ll_experience, ll_case;

	private TextView birthday, experience, cases, mName, mUniversity, mNickname;
	private TextView mMajor,mTeachAge,mCompany,mLocation,mIntroduction,mSpecialty;
	MyBroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();
	public ExRoundAngleImageView headImg;
	private TextView sexText;
	SharedPreferences share;

	/**
	 * Request codes handed to `startActivityForResult`; `onActivityResult` matches on them to pick
	 * which view and JSON key receive the returned value.
	 */
	private int RESULT_CODE_NAME = 3;
	private int RESULT_CODE_NICKNAME = 4;
	private int RESULT_CODE_SCHOOL = 5;
	private int RESULT_CODE_MAJOR = 6;
	private int RESULT_CODE_AGE = 7;
	private int RESULT_CODE_LOCATION = 8;
	private int RESULT_CODE_SPECIALTY = 9;
	private int RESULT_CODE_COMPANY = 10;
	private int RESULT_CODE_INTRO = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// `setContentView`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_me_info);
		teacherId = getIntent().getExtras().getString("teacherId");
		// A failure while binding views is only reported with a toast; the data load below still
		// runs.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(this, "初始化页面出错");
		}
		loadDataAndRegreshPage();
		
	}
	
	/**
	 * Does nothing when `teacherId` is null. Without a network it only shows a toast and starts no
	 * task.
	 */
	private void loadDataAndRegreshPage(){
		if (teacherId != null) {
			if (!CommonUtils.isNetWorkConnected(this)) {
				Pop.popShort(this, "网络不可用");
			} else {
				new GetDataTask().execute();
			}
		}
	}
	
	/**
	 * Shows the loading indicator on the UI thread, fetches in the background, then hides the
	 * indicator and fills the views back on the UI thread.
	 */
	class GetDataTask extends AsyncTask<Void, Void, ExJSONObject> {
		@Override
		protected void onPreExecute() {
			app.loading(HomePageSeting.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(Void... params) {
			return getPersonalData();
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			app.closeLoading();
			processGetDataResult(result);
			super.onPostExecute(result);
		}
	}

	
	/**
	 * Sends the teacher id plus whatever `app.setAuth` adds, as JSON. Returns null on an
	 * exception, a null response, or any response that carries an `errorCode` key at all, whatever
	 * its value.
	 */
	public ExJSONObject getPersonalData() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {
			this.app.setAuth(param);

			ExJSONObject object = http.GetJson(Api.teacherInfo(),
					param.toString());
			if (object != null && !object.containtKey("errorCode")) {
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Turns null or empty into the fixed placeholder text; for example `""` gives the placeholder
	 * and `"abc"` stays `"abc"`.
	 */
	private String fs(String str){
		return TextUtils.isEmpty(str)?"未设置":str;
	}
	
	/**
	 * A null result means the fetch failed and is reported with a toast. Otherwise the whole
	 * response becomes `teacherInfo`, so later edit screens read their starting values from it.
	 */
	private void processGetDataResult(ExJSONObject result) {
		if (result == null) {
			Pop.popShort(this, "获取数据异常");
		} else {
			teacherInfo = result;
			teacherAuth.setText(fs(result.getValue("status")));
			sexText.setText(fs(result.getValue("sex")));
			edu.setText(fs(result.getValue("degree")));
			address.setText(fs(result.getValue("teachingArea")));

			mName.setText(fs(result.getValue("name")));
			mNickname.setText(fs(result.getValue("nickName")));
			mUniversity.setText(fs(result.getValue("school")));
			mMajor.setText(fs(result.getValue("major")));
			mCompany.setText(fs(result.getValue("company")));
			mLocation.setText(fs(result.getValue("teachingLocation")));
			mIntroduction.setText(fs(result.getValue("intro")));
			mSpecialty.setText(fs(result.getValue("trait")));
			
			
			String avatar = result.getValue("avatar");
			if(!TextUtils.isEmpty(avatar)){
				// The avatar view is only set when the response names an avatar path, which is
				// appended to the `Api.avatar()` base.
				headImg.setImageBitmap(ImageUtils.getImageAsyn(Api.avatar()+avatar, true));
			}

			String birthdayStr = result.getValue("birthday");
			if(!TextUtils.isEmpty(birthdayStr)){
				// Keeps only the text before the first space, so a value with a time part shows as
				// the date alone.
				birthday.setText(birthdayStr.split(" ")[0]);
			}
			
			// The three counts are parsed as integers. Zero shows the placeholder; for example a
			// `careerCount` of 3 shows the set-prefix followed by 3 and the unit suffix.
			int age = Integer.parseInt(result.getValue("teachingAge"));
			mTeachAge.setText(age==0?"未设置":age+"");
			
			int careerCount = Integer.parseInt(result.getValue("careerCount"));
			experience.setText(careerCount==0?"未设置":"已设置"+careerCount+"条");
			
			int shareCount = Integer.parseInt(result.getValue("shareCount"));
			cases.setText(shareCount==0?"未设置":"已设置"+shareCount+"条");
		}
	}

	/**
	 * Looks up every view and makes this activity the click listener for the avatar, the sex row
	 * and each editable row, so one `onClick` switch routes all taps.
	 */
	public void initView() throws Exception {

		headImg = (ExRoundAngleImageView) findViewById(R.id.head_img);
		headImg.setOnClickListener(this);
		teacherAuth = (TextView) findViewById(R.id.teacher_auth);
		edu = (TextView) findViewById(R.id.m_edu);
		birthday = (TextView) findViewById(R.id.m_birthday);
		address = (TextView) findViewById(R.id.m_address);
		experience = (TextView) findViewById(R.id.m_experience);
		cases = (TextView) findViewById(R.id.m_case);
		
		mName = (TextView) findViewById(R.id.m_name);
		mNickname = (TextView) findViewById(R.id.m_nickname);
		mUniversity = (TextView) findViewById(R.id.m_university);
		mMajor = (TextView) findViewById(R.id.m_major);
		mTeachAge = (TextView) findViewById(R.id.m_teach_age);
		mCompany = (TextView) findViewById(R.id.m_company);
		mLocation = (TextView) findViewById(R.id.m_location);
		mIntroduction = (TextView) findViewById(R.id.m_introduction);
		mSpecialty = (TextView) findViewById(R.id.m_specialty);
		
		LinearLayout m_sex = (LinearLayout) findViewById(R.id.ll_sex);
		m_sex.setOnClickListener(this);
		sexText = (TextView) findViewById(R.id.m_sex);

		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
		ll_degree = (LinearLayout) findViewById(R.id.ll_degree);
		ll_school = (LinearLayout) findViewById(R.id.ll_school);
		ll_major = (LinearLayout) findViewById(R.id.ll_major);
		ll_teach_age = (LinearLayout) findViewById(R.id.ll_teach_age);
		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		ll_specialty = (LinearLayout) findViewById(R.id.ll_specialty);
		
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
		ll_teacher_auth = (LinearLayout) findViewById(R.id.ll_teacher_auth);
		ll_company = (LinearLayout) findViewById(R.id.ll_company);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_introduction = (LinearLayout) findViewById(R.id.ll_introduction);
		ll_experience = (LinearLayout) findViewById(R.id.ll_experience);
		ll_case = (LinearLayout) findViewById(R.id.ll_case);
		
		ll_name.setOnClickListener(this);
		ll_nickname.setOnClickListener(this);
		ll_degree.setOnClickListener(this);
		ll_school.setOnClickListener(this);
		ll_major.setOnClickListener(this);
		ll_teach_age.setOnClickListener(this);
		ll_location.setOnClickListener(this);
		ll_specialty.setOnClickListener(this);
		ll_birthday.setOnClickListener(this);
		ll_teacher_auth.setOnClickListener(this);
		ll_company.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_introduction.setOnClickListener(this);
		ll_experience.setOnClickListener(this);
		ll_case.setOnClickListener(this);
	}
	
	/**
	 * Only works after the profile has loaded. It passes the JSON key, its current value and the
	 * teacher id. The request code later tells `onActivityResult` which view to update.
	 */
	private void openModifyActivity(String field,int requestCode){
		if(teacherInfo!=null){
			Intent intent = new Intent(this, PersonalInfoEditActivity.class);
			intent.putExtra("field", field);
			intent.putExtra("value", teacherInfo.getValue(field));
			intent.putExtra("teacherId", teacherId);
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_img:
			Intent intent = new Intent(this, HomeDialogActivity.class);
			intent.putExtra("teacherId", teacherId);
			startActivity(intent);
			break;
		case R.id.ll_name:
			openModifyActivity("name", RESULT_CODE_NAME);
			break;
		case R.id.ll_nickname:
			openModifyActivity("nickName", RESULT_CODE_NICKNAME);
			break;
		case R.id.ll_birthday:
			openBirthdayDialog();
			break;
		case R.id.ll_sex:
			openDialog("sex", sexText);
			break;
		case R.id.ll_degree:
			openDialog("degree", edu);
			break;
		case R.id.ll_school:
			openModifyActivity("school", RESULT_CODE_SCHOOL);
			break;
		case R.id.ll_major:
			openModifyActivity("major", RESULT_CODE_MAJOR);
			break;
		case R.id.ll_teach_age:
			openModifyActivity("teachingAge", RESULT_CODE_AGE);
			break;
		case R.id.ll_teacher_auth:
			openDialog("status", teacherAuth);
			break;
		case R.id.ll_company:
			openModifyActivity("company", RESULT_CODE_COMPANY);
			break;
		case R.id.ll_location:
			openModifyActivity("teachingLocation", RESULT_CODE_LOCATION);
			break;
		case R.id.ll_address:
			openAreaDialog();
			break;
		case R.id.ll_introduction:
			Intent introIntent = new Intent(this, XjjActivity.class);
			introIntent.putExtra("sign", "intro");
			introIntent.putExtra("teacherId", teacherId);
			startActivityForResult(introIntent, RESULT_CODE_INTRO);
			break;
		case R.id.ll_experience:
			Intent resumem = new Intent(this, HomeResumes.class);
			resumem.putExtra("sign", "resume");
			resumem.putExtra("teacherId", teacherId);
			startActivityForResult(resumem, RESULT_CAREER);
			break;
		case R.id.ll_specialty:
			openModifyActivity("trait", RESULT_CODE_SPECIALTY);
			break;
		case R.id.ll_case:
			Intent cases = new Intent(this, HomeResumes.class);
			cases.putExtra("sign", "cases");
			cases.putExtra("teacherId", teacherId);
			startActivityForResult(cases, RESULT_CASES);
			break;
		}

	}
	/**
	 * Last picked birthday parts and the formatted string sent to the server.
	 */
	private int b_year,b_month,b_day;
	private String b_date;
	/**
	 * Handles the picker's OK button. It reads the picker state directly instead of using a
	 * date-set callback.
	 */
	class BirthdayOnOkClickListener implements DialogInterface.OnClickListener{

		private DatePickerDialog picker = null;
		
		private Activity context = HomePageSeting.this;
		
		public BirthdayOnOkClickListener(DatePickerDialog picker) {
			this.picker = picker;
		}

		@SuppressLint("NewApi") @Override
		public void onClick(DialogInterface dialog, int which) {
			if (!CommonUtils.isNetWorkConnected(context)) {
				Pop.popShort(context, "网络不可用");
			} else {
				DatePicker date = picker.getDatePicker();
				b_year = date.getYear();
				// The picker's month is zero-based, so one is added. Month and day below 10 get a
				// leading zero, so month index 2 and day 7 become `-03-07`.
				b_month = date.getMonth()+1;
				b_day = date.getDayOfMonth();
				b_date = b_year+"-"+((b_month<10)?"0"+b_month:b_month)+"-"+((b_day<10)?"0"+b_day:b_day);
				SubmitTask task = new SubmitTask();
				task.t = birthday;
				task.execute("birthday", b_date);
			}
		}
	}
	
	
	/**
	 * `setDate` must run first so the picker opens on the stored birthday or the defaults. The
	 * dialog cannot be dismissed by back or an outside touch, only by its two buttons; Cancel
	 * saves nothing.
	 */
	private void openBirthdayDialog(){
		setDate();
		DatePickerDialog picker = new DatePickerDialog(this, null, year, month, day);
		picker.setCancelable(false);
		picker.setCanceledOnTouchOutside(false);
		picker.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new BirthdayOnOkClickListener(picker));
		picker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		picker.show();
	}
	
	/**
	 * Shows the area list as a multi-choice dialog with nothing preselected; `boolArr` mirrors the
	 * checkbox states.
	 */
	private void openAreaDialog(){

		Builder builder = new AlertDialog.Builder(this);
		final String[] datas = getResources().getStringArray(R.array.area);
		final boolean[] boolArr = new boolean[datas.length];
		builder.setMultiChoiceItems(datas, boolArr, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				boolArr[which] = isChecked;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			Activity context = HomePageSeting.this;
			@Override
			public void onClick(DialogInterface d, int which) {
				if (CommonUtils.isNetWorkConnected(context)) {
					SubmitTask task = new SubmitTask();
					task.t = address;
					String areas = "";
					// Joins the checked labels with commas and drops the trailing comma. For
					// example, checking the first and third entries gives `"A,C"` for labels A, B,
					// C. With nothing checked, an empty string is submitted.
					for(int i=0;i<datas.length;i++){
						if(boolArr[i]){
							areas = areas + datas[i]+",";
						}
					}
					if(areas.length()>0){
						areas = areas.substring(0, areas.length()-1);
					}
					task.execute("teachingArea", areas);
				} else {
					Pop.popShort(context, "网络不可用");
					app.closeLoading();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Picks the string array for the field. An unrecognized type leaves the list empty. The chosen
	 * label text itself becomes the saved value.
	 */
	private void openDialog(String type, TextView t) {
		Builder builder = new AlertDialog.Builder(this);
		String[] datas = new String[] {};
		DialogClick click = new DialogClick();
		click.t = t;
		if ("sex".equals(type)) {
			datas = getResources().getStringArray(R.array.sex);
		} else if ("teachingArea".equals(type)) {
			datas = getResources().getStringArray(R.array.area);
		} else if ("degree".equals(type)) { // 学历
			datas = getResources().getStringArray(R.array.edu);
		} else if ("status".equals(type)) { // 教师认证
			datas = getResources().getStringArray(R.array.auth);
		}
		click.field = type;
		click.datas = datas;
		builder.setItems(datas, click);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Submits `datas[which]` for the configured field and writes it into `t` on success; the
	 * dialog is closed in both branches.
	 */
	class DialogClick implements DialogInterface.OnClickListener {
		public TextView t;
		public String field;
		public String[] datas;
		private Activity context = HomePageSeting.this;
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (!CommonUtils.isNetWorkConnected(context)) {
				Pop.popShort(context, "网络不可用");
				dialog.dismiss();
			} else {
				SubmitTask task = new SubmitTask();
				task.t = t;
				task.execute(field, datas[which]);
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Expects exactly two params, field then value. They are kept on the task so `onPostExecute`
	 * can apply them. `t` must be set before `execute` and names the view that shows the new
	 * value.
	 */
	class SubmitTask extends AsyncTask<String, Void, ExJSONObject> {
		public TextView t;
		private String field;
		private String value;

		@Override
		protected void onPreExecute() {
			app.loading(HomePageSeting.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(String... params) {
			field = params[0];
			value = params[1];
			return submitData(field, value);
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			processSubmitResult(result,field,value,t);
			app.closeLoading();
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts the single changed field plus the teacher id under the key `"id"`. Only a response
	 * whose `errorCode` equals `"0"` counts as success; everything else, including an exception,
	 * yields null.
	 */
	private ExJSONObject submitData(String field, String value) {
		ExJSONObject param = new ExJSONObject();
		param.putValue(field, value);
		param.putValue("id", teacherId);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject object = http.PostJson(Api.editTeacherInfo(), param.toString());
			if ("0".equals(object.getValue("errorCode"))) {
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On success it updates the view and the cached JSON with the value that was sent, not a value
	 * read back from the server, then syncs the current user.
	 */
	private void processSubmitResult(ExJSONObject result,String field,String value,TextView t) {
		if (result == null) {
			Pop.popShort(this, "服务器感冒了,请稍后重试");
		} else {
			Pop.popShort(this, "保存成功");
			t.setText(value);
			if(teacherInfo!=null){
				teacherInfo.putValue(field, value);
			}
			refreshUser();
		}
	}
	
	/**
	 * Round-trips the cached JSON through text into a `TeacherInfoEntity` and stores it on the
	 * current user, so other screens see the edit.
	 */
	private void refreshUser(){
		if(teacherInfo!=null){
			UserEntity user = this.app.getCurrentUser();
			// The entity derives the display name again from the edited name and nickName.
			teacherInfo.remove("displayName");
			TeacherInfoEntity te = JSON.toJavaObject(JSON.parseObject(teacherInfo.toString()), TeacherInfoEntity.class);
			user.setTeacherInfo(te);
			this.app.refreshCurrentUser(user);
		}
	}

	/**
	 * Ignores any result other than `RESULT_OK`. String results come from the `"value"` extra,
	 * which falls back to empty when no intent returns. The resume and cases screens return an int
	 * count under the same key instead, defaulting to 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			String value = "";
			if(data!=null){
				value = data.getStringExtra("value");
			}

			if (RESULT_CODE_NAME == requestCode) { //姓名
				mName.setText(value);
				teacherInfo.putValue("name", value);
				
			} else if (RESULT_CODE_NICKNAME == requestCode) { //昵称
				mNickname.setText(value);
				teacherInfo.putValue("nickName", value);
				
			} else if (RESULT_CODE_SCHOOL == requestCode) { //毕业院校
				mUniversity.setText(value);
				teacherInfo.putValue("school", value);
				
			} else if (RESULT_CODE_MAJOR == requestCode) { //专业
				mMajor.setText(value);
				teacherInfo.putValue("major", value);
				
			} else if (RESULT_CODE_AGE == requestCode) { //教龄
				mTeachAge.setText(value);
				teacherInfo.putValue("teachingAge", value);
				
			} else if (RESULT_CODE_LOCATION == requestCode) { //授课地点
				mLocation.setText(value);
				teacherInfo.putValue("teachingLocation", value);
				
			} else if (RESULT_CODE_COMPANY == requestCode) { //所在机构
				mCompany.setText(value);
				teacherInfo.putValue("company", value);
				
			} else if (RESULT_CODE_SPECIALTY == requestCode) { //教师特点
				mSpecialty.setText(value);
				teacherInfo.putValue("trait", value);
				
			} else if (RESULT_CAREER == requestCode) { //教师简历
				int careerCount = data.getIntExtra("value",0);
				experience.setText(careerCount==0?"未设置":"已设置"+careerCount+"条");
				
			} else if (RESULT_CASES == requestCode) { //教学心得
				int shareCount = data.getIntExtra("value",0);
				cases.setText(shareCount==0?"未设置":"已设置"+shareCount+"条");
				
			} else if (RESULT_CODE_INTRO == requestCode) {
				mIntroduction.setText(value);
			}
			// Runs after every accepted result, so the current user is resynced even when only a
			// count changed.
			refreshUser();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Initial picker values; `month` is zero-based, as `DatePickerDialog` expects.
	 */
	private int year,month,day;
	/**
	 * Defaults are year 1980, month index 0 and day 1. A stored birthday is cut at its first space
	 * and split on `-`; a month part of `05` becomes index 4. The parts are parsed as integers, so
	 * the value is expected in year-month-day form.
	 */
	private void setDate(){
		this.year = 1980;
		this.month = 0;
		this.day = 1;
		if(teacherInfo!=null){//birthday
			String bir = teacherInfo.getValue("birthday");
			if(!TextUtils.isEmpty(bir)){
				if(bir.indexOf(" ")!=-1){
					bir = bir.split(" ")[0];
				}
				String[] ds = bir.split("-");
				this.year = Integer.parseInt(ds[0]);
				this.month = Integer.parseInt(ds[1])-1;
				this.day = Integer.parseInt(ds[2]);
			}
		}
	}

	/**
	 * Unregistering is attempted only when the receiver's result code is nonzero, and any
	 * exception from it is swallowed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (broadcastReceiver.getResultCode() != 0) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * Copies the `"sex_value"` extra of a received broadcast into the sex text view.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			sexText.setText(intent.getExtras().getString("sex_value"));
		}
	}

}

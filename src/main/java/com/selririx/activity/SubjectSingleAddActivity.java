/*
 * Collects one single-type subject entry and posts it with the teacherId taken from the launching
 * intent's extras. The entry is a subject name chosen in AllSubjectActivity and a typed money
 * amount. Save checks both values and the network, then SubmitTask posts them off the UI thread.
 * On success it returns the server id, name, money and type "1" to the caller and finishes; on
 * failure it keeps the screen open so the user can retry.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;

public class SubjectSingleAddActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Request code for the subject picker, matched in onActivityResult.
	 */
	private  static int RESULT_CODE_SUBJECT = 1;
	
	private TextView subjectName;
	private EditText subjectMoney;
	private Dialog dialog;
	private Button saveBtn;
	private String teacherId;
	/**
	 * Sent to AllSubjectActivity as "refreshSubject"; it becomes false after the first successful
	 * pick.
	 */
	private boolean refreshSubject = true;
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
	
	private void initPage()throws Exception{
		Bundle b = this.getIntent().getExtras();
		// Read once here and sent with every save request.
		teacherId = b.getString("teacherId");
		subjectName = (TextView) findViewById(R.id.subject_name);
		subjectName.setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.btn_save_subject_single);
		saveBtn.setOnClickListener(this);
		subjectMoney = (EditText) findViewById(R.id.subject_money);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_subject_single:
			startSaveSingleSubject();
			break;
		case R.id.subject_name:
			Intent intent  = new Intent(this,AllSubjectActivity.class);
			intent.putExtra("refreshSubject", refreshSubject);
			startActivityForResult(intent, RESULT_CODE_SUBJECT);
			break;
		default:
			break;
		}
	}
	
	private void startSaveSingleSubject(){
		// The button is disabled first to block a second submission. Each failed check enables it
		// again, and it stays disabled while the task runs.
		saveBtn.setClickable(false);
		String subject = subjectName.getText().toString();
		String money = subjectMoney.getText().toString();
		if(TextUtils.isEmpty(subject)){
			Pop.popShort(this, "请选择科目");
			saveBtn.setClickable(true);
		} else if(TextUtils.isEmpty(money)){
			Pop.popShort(this, "请填写课时费");
			saveBtn.setClickable(true);
		}else if (!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
			saveBtn.setClickable(true);
		}else{
			dialog = LoadingDialog.create(this, "正在努力加载中");
			// Parsing and appending "" turns the typed money into plain decimal text, so "050" is
			// sent as "50".
			new SubmitTask().execute(subject,Integer.parseInt(money)+"");
		}
	}
	
	/**
	 * Runs on SubmitTask's background thread. It returns the response only when it is non-null and
	 * has no "errorCode" key; otherwise it returns null, including after any exception.
	 */
	private ExJSONObject saveSubject(String subject,String money){
		ExJSONObject param = new ExJSONObject();
		param.putValue("subjectName", subject);
		param.putValue("money", money);
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		ExJSONObject object = null;
		try {
			object = http.PostJson(Api.addSingleSubject(), param.toString());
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
		if(resultCode == RESULT_OK){
			// With no data intent the name field is cleared, so a later save reports that no
			// subject was chosen.
			String value="";
			if(data!=null){
				 value = data.getStringExtra("value");
			}
			if(RESULT_CODE_SUBJECT==requestCode){
				refreshSubject = false;
				subjectName.setText(value);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Closes without setResult, so the caller gets RESULT_CANCELED and adds nothing.
	 */
	public void back(View v){
		this.finish();
	}
	
	class SubmitTask extends AsyncTask<String, Void, ExJSONObject>{
		private String subjectName;
		private String money ;
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}
		
		
		
		@Override
		protected ExJSONObject doInBackground(String... params) {
			// The order must match the execute call: subject first, then money.
			this.subjectName = params[0];
			this.money = params[1];
			return saveSubject(subjectName,money);
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			dialog.dismiss();
			// The activity stays open and the save button is enabled again for a retry.
			if(result==null){
				Pop.popShort(SubjectSingleAddActivity.this, "服务器感冒了,请稍后重试");
				saveBtn.setClickable(true);
			}else{
				Pop.popShort(SubjectSingleAddActivity.this, "保存成功");
				Intent intent = new Intent();
				intent.putExtra("id", result.getValue("id"));
				intent.putExtra("subjectName", subjectName);
				intent.putExtra("money", money);
				// Type "1" marks a single entry, so SubjectConfigActivity copies no class date or
				// person count for it.
				intent.putExtra("type", "1");
				setResult(RESULT_OK, intent);
				SubjectSingleAddActivity.this.finish();
				super.onPostExecute(result);
			}
		}
	}

}

/*
 * Loads a teacher's intro text by id into an edit box when the screen opens, and posts the edited
 * text back when the save button is pressed. Each network call runs in an AsyncTask whose
 * doInBackground calls getTeacherIntro or submitData and whose onPostExecute updates the UI. Both
 * tasks share the dialog field. It must be given a new loading dialog before execute, because
 * onPreExecute shows it. The save button is made unclickable on each click and clickable again on
 * every path that does not finish the activity.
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

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;

public class XjjActivity extends Activity{
	
	private EditText txt_grjj;
	private Button saveGrjj;
	
	//dialog弹框
	private Dialog dialog;
	
	//教师id
	private String teacherId;
	
	//标记变量，不为空时返回保存结果
	private String sign = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xjj);
		// getExtras returns null when the launching Intent carries no extras, so callers must pass
		// at least teacherId.
		Bundle bundle = this.getIntent().getExtras();
		teacherId = bundle.getString("teacherId");
		// Any non-null sign makes a successful save hand the text back to the caller through
		// setResult.
		if (bundle.containsKey("sign")) {
			sign = bundle.getString("sign");
		}
		txt_grjj = (EditText) this.findViewById(R.id.txt_grjj);
		//保存修改
		saveGrjj = (Button) this.findViewById(R.id.btn_save_grjj);
		saveGrjj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks a second submit while this one is pending.
				saveGrjj.setClickable(false);
				String value = txt_grjj.getText().toString();
				if (TextUtils.isEmpty(value)) {
					Pop.popShort(XjjActivity.this, "简介不能为空");
					saveGrjj.setClickable(true);
				}else{
					/*
					 * 验证网络是否可用
					 */
					if(!CommonUtils.isNetWorkConnected(XjjActivity.this)) {
						Pop.popShort(XjjActivity.this, "网络不可用");
						// dialog is still null if no task has started; otherwise this dismisses
						// the previous loading dialog.
						if (dialog != null) {
							dialog.dismiss();
						}
						saveGrjj.setClickable(true);
					}else {
						//加载等待框
						dialog = LoadingDialog.create(XjjActivity.this, "正在提交服务器");
						new SubmitTask().execute(value);
					}
				}
			}
		});
		//初始化
		this.loadData();
	}
	
	private void loadData() {
		// Without an id nothing is fetched, and the box keeps the layout's initial content.
		if (teacherId == null) {
			return;
		}
		/*
		 * 验证网络是否可用
		 */
		if(!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
			if (dialog != null) {
				dialog.dismiss();
			}
		}else {
			//加载等待框
			dialog = LoadingDialog.create(this, "正在提交服务器");
			new GetDataTask().execute();
		}
	}

	
	/**
	 * 初始化数据
	 * @return
	 */
	private ExJSONObject getTeacherIntro() {
		ExJSONObject p_data = new ExJSONObject();
		p_data.putValue("id", teacherId);
		Http http = Http.getInstance();
		try {
			ExJSONObject rs = http.GetJson(Api.getTeacherIntro(), p_data.toString());
			// A load succeeds whenever the reply has no errorCode key at all, unlike submitData,
			// which needs errorCode to equal "0". Null covers both a rejected reply and an
			// exception.
			if (rs != null && !rs.containtKey("errorCode")) {
				return rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 提交数据
	 * @param value
	 * @return
	 */
	private ExJSONObject submitData(String value) {
		ExJSONObject p_data = new ExJSONObject();
		p_data.putValue("id", teacherId);
		p_data.putValue("intro", value);
		Http http = Http.getInstance();
		try {
			ExJSONObject rs = http.PostJson(Api.modifyTeacherIntro(), p_data.toString());
			// Only the exact string "0" means success; any other code, or anything thrown by the
			// request, yields null.
			if (rs != null && "0".equals(rs.getString("errorCode"))) {
				return rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 处理提交业务结果
	 * @param rs
	 * @param value
	 */
	private void processSubmitResult(ExJSONObject rs,String value) {
		// A null result re-enables the button so the user can retry; success finishes the activity
		// instead.
		if (rs == null) {
			Pop.popShort(XjjActivity.this, "服务器感冒了,请稍后重试");
			saveGrjj.setClickable(true);
		}else{
			Pop.popShort(XjjActivity.this, "保存成功");
			if (sign != null) {
				Intent rsIntent = new Intent();
				rsIntent.putExtra("value", value);
				// The result is set before finish so the caller receives RESULT_OK with the saved
				// text under "value".
				XjjActivity.this.setResult(RESULT_OK, rsIntent);
			}
			finish();
		}
	}
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * 初始化数据
	 */
	class GetDataTask extends AsyncTask<Void, Void, ExJSONObject> {

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(Void... params) {
			return getTeacherIntro();
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			dialog.dismiss();
			if (result == null) {
				Pop.popShort(XjjActivity.this, "服务器感冒了,请稍后重试");
			}else{
				//填充控件
				txt_grjj.setText(result.getValue("intro"));
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * 提交数据
	 */
	class SubmitTask extends AsyncTask<String, Void, ExJSONObject> {
		private String value;
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(String... params) {
			// Kept in the task so onPostExecute can pass the submitted text to
			// processSubmitResult.
			value = params[0];
			return submitData(value);
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			// processSubmitResult may already have called finish; the dialog is still dismissed
			// afterwards.
			processSubmitResult(result,value);
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
}

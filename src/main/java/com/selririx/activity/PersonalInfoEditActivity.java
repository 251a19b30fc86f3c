/*
 * Edits one teacher profile field named by the "field" extra and sends the new value to the
 * server, returning it to the caller on success. onCreate reads the extras "field", "teacherId"
 * and "value", and uses fieldMap for both the title label and the input length limit. The save
 * click validates the text and checks the network, then SubmitTask runs submitData off the UI
 * thread and hands its result to processSubmitResult on the UI thread. The save button is disabled
 * for the whole attempt and re-enabled on each failure path.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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
import com.selririx.android.lib.utils.Validate;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfoEditActivity extends Activity {

	private EditText editField;
	private String field;
	private TextView txtTitle;
	/**
	 * Holds two kinds of keys: a field name maps to its display label, and the field name plus
	 * "_length" maps to its maximum length as a string.
	 */
	Map<String, String> fieldMap = new HashMap<String, String>();
	private String teacherId;
	Bundle bundle;
	private Button btnSave;
	private Dialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_baseinfo_edit);
		initFieldMap();
		editField = (EditText) findViewById(R.id.edit_my_baseinfo_field);
		txtTitle = (TextView) findViewById(R.id.txt_my_baseinfo_title);
		btnSave = (Button) findViewById(R.id.btn_my_save_baseinfo);

		bundle = getIntent().getExtras();
		field = bundle.getString("field");
		teacherId = bundle.getString("teacherId");
		editField.setText(bundle.getString("value"));
		txtTitle.setText("设置" + fieldMap.get(field));

		// Example: field "school" looks up "school_length", giving "90", so at most 90 characters
		// can be typed. "field" must be one of the names put in initFieldMap, otherwise parseInt
		// receives null and throws.
		int maxLength = Integer.parseInt(fieldMap.get(field + "_length"));
		editField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		// Together with the length of 2, this limits teaching age input to digits 0 to 99.
		if ("teachingAge".equals(field))
			editField.setInputType(InputType.TYPE_CLASS_NUMBER);
		btnSave.setOnClickListener(new SaveInfoHandle());
	}

	class SaveInfoHandle implements View.OnClickListener {

		private Activity context = PersonalInfoEditActivity.this;

		@Override
		public void onClick(View v) {
			// Created here but only shown in SubmitTask.onPreExecute and dismissed in
			// onPostExecute, so the shared field must be set before the task starts.
			dialog = LoadingDialog.create(context, "正在提交服务器");
			// Blocks repeated taps while an attempt is in progress; each branch that does not
			// start SubmitTask turns it back on.
			btnSave.setClickable(false);
			String value = editField.getText().toString();
			if (Validate.isEmpty(value)) {
				Pop.popShort(context, fieldMap.get(field) + "不能为空");
				btnSave.setClickable(true);
			} else {
				if ("teachingAge".equals(field)) {
					int age = Integer.parseInt(value);
					if (age < 0) {
						Pop.popShort(context, "教龄必须大于0");
						btnSave.setClickable(true);
						return;
					}
					// Rewrites the parsed number so leading zeros are dropped, e.g. "07" is sent
					// as "7".
					value = age + "";
				}
				if (!CommonUtils.isNetWorkConnected(context)) {
					Pop.popShort(context, "网络不可用");
					btnSave.setClickable(true);
				} else {
					new SubmitTask().execute(value);
				}
			}
		}

	}

	class SubmitTask extends AsyncTask<String, Void, ExJSONObject> {

		/**
		 * Kept from doInBackground so onPostExecute can pass the submitted text back to the
		 * caller.
		 */
		private String value;

		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(String... params) {
			value = params[0];
			return submitData(value);
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			dialog.dismiss();
			processSubmitResult(result, value);
			super.onPostExecute(result);
		}

	}

	/**
	 * Runs on the background thread. It posts {field: value, "id": teacherId} as JSON and returns
	 * the response only when errorCode is "0"; any other code or any exception gives null, which
	 * processSubmitResult treats as failure.
	 */
	private ExJSONObject submitData(String value) {

		ExJSONObject param = new ExJSONObject();
		param.putValue(field, value);
		param.putValue("id", teacherId);
		Http http = Http.getInstance();
		String url = Api.editTeacherInfo();
		try {
			ExJSONObject object = http.PostJson(url, param.toString());
			if ("0".equals(object.getValue("errorCode")))
				return object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void processSubmitResult(ExJSONObject result, String value) {
		// Null covers both a server-side error code and a failed request, so the user sees one
		// generic retry message and can save again.
		if (result == null) {
			Pop.popShort(PersonalInfoEditActivity.this, "服务器感冒了,请稍后重试");
			btnSave.setClickable(true);
		} else {
			Pop.popShort(PersonalInfoEditActivity.this, "保存成功");
			Intent rsIntent = new Intent();
			// The caller reads the saved text from the "value" extra of the RESULT_OK result.
			rsIntent.putExtra("value", value);
			setResult(RESULT_OK, rsIntent);
			finish();
		}
	}

	private void initFieldMap() {
		fieldMap.put("name", "姓名");
		fieldMap.put("nickName", "昵称");
		fieldMap.put("school", "院校");
		fieldMap.put("major", "专业");
		fieldMap.put("company", "单位");
		fieldMap.put("teachingAge", "教龄");
		fieldMap.put("teachingLocation", "授课地点");
		fieldMap.put("trait", "教学特点");
		fieldMap.put("name_length", "30");
		fieldMap.put("nickName_length", "30");
		fieldMap.put("school_length", "90");
		fieldMap.put("major_length", "100");
		fieldMap.put("company_length", "200");
		fieldMap.put("teachingAge_length", "2");
		fieldMap.put("teachingLocation_length", "100");
		fieldMap.put("trait_length", "100");
	}

	public void back(View v) {
		finish();
	}
}

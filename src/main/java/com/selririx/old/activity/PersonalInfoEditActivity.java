/*
 * Lets the user edit one teacher profile field: the launching Intent's extras give the field key,
 * the teacher id and the current text, and fieldMap supplies the title and maximum length. Tapping
 * save checks the input, then SubmitTask posts the field and id to the server off the UI thread.
 * On success the new text goes back to the caller with RESULT_OK and the activity finishes. The
 * save button is disabled on each tap and re-enabled on every failing path.
 */
package com.selririx.old.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.utils.ViewUtils;
import com.selririx.android.lib.utils.DensityUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.android.lib.utils.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改自己的基本信息窗口
 * 
 */
public class PersonalInfoEditActivity extends BaseActivity {

	Bundle bundle;
	private Button btnSave;

	private EditText editField;

	private String field;

	private TextView txtTitle;

	private String teacherId;

	/**
	 * Holds two kinds of entries: the display label under the field key, and the maximum length as
	 * a string under field + "_length", e.g. "teachingAge" gives "教龄" and "teachingAge_length"
	 * gives "2".
	 */
	Map<String, String> fieldMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_baseinfo_edit);

		try {
			// Must run before the lookups below, because both the title and the length filter read
			// fieldMap.
			initFieldMap();

			editField = (EditText) findViewById(R.id.edit_my_baseinfo_field);
			txtTitle = (TextView) findViewById(R.id.txt_my_baseinfo_title);
			btnSave = (Button) findViewById(R.id.btn_my_save_baseinfo);

			bundle = this.getIntent().getExtras();
			field = bundle.getString("field");
			teacherId = bundle.getString("teacherId");
			editField.setText(bundle.getString("value"));
			txtTitle.setText("设置" + fieldMap.get(field));

			// 设置长度
			int maxLength = Integer
					.parseInt(fieldMap.get(field + "_length"));
			// If field is not one of the keys set in initFieldMap, the lookup above returns null
			// and parseInt throws, so control jumps to the catch and no filter or click listener
			// is set.
			editField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });

			// A numeric keyboard together with the length of 2 keeps typed teaching ages within
			// two digits.
			if ("teachingAge".equals(field)) {
				editField.setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			// Only trait is multi-line: a fixed height of 300px, 5dp margins converted to pixels,
			// and text anchored top-left.
			if ("trait".equals(field)) {
				editField.setSingleLine(false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 300);
				int margin = DensityUtils.dip2px(this, 5);
				params.setMargins(margin, margin, margin, margin);
				editField.setGravity(Gravity.TOP | Gravity.LEFT);
				editField.setLayoutParams(params);
			}

			ViewUtils.editTextFocus(editField);
			btnSave.setOnClickListener(new SaveInfoHandle());

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}

	}

	/***
	 * 提交数据到服务器
	 * 
	 * @param value
	 * @return 服务器返回的json对象
	 */
	private ExJSONObject submitData(String value) {
		// The body carries the edited value under the field's own key plus the id, e.g. field
		// "school" gives {"school": value, "id": teacherId}, and it passes through app.setAuth
		// before posting.
		ExJSONObject param = new ExJSONObject();
		param.putValue(field, value);
		param.putValue("id", teacherId);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject rs = http.PostJson(Api.editTeacherInfo(), param.toString());
			// Only errorCode "0" counts as success; any other code or an exception returns null.
			if ("0".equals(rs.getValue("errorCode"))) {
				return rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/***
	 * 根据提交结果处理
	 * 
	 * @param rs
	 * @param value
	 */
	private void processSubmitResult(ExJSONObject rs, String value) {
		// A null result covers both a rejected request and a failed call, and re-enabling the
		// button lets the user retry.
		if (rs == null) {
			Pop.popShort(PersonalInfoEditActivity.this, "服务器感冒了,请稍后重试");
			btnSave.setClickable(true);
		} else {
			Intent rsIntent = new Intent();
			// The saved text is returned under "value", the same key the caller used to pass the
			// starting text.
			rsIntent.putExtra("value", value);
			this.setResult(Activity.RESULT_OK, rsIntent);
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
		// 字段对应的长度
		fieldMap.put("name_length", "30");
		fieldMap.put("nickName_length", "30");
		fieldMap.put("school_length", "90");
		fieldMap.put("major_length", "100");
		fieldMap.put("company_length", "200");
		fieldMap.put("teachingAge_length", "2");
		fieldMap.put("teachingLocation_length", "100");
		fieldMap.put("trait_length", "100");
	}

	@Override
	public void back(View v) {
		finish();
	}

	class SaveInfoHandle implements View.OnClickListener {

		private Activity context = PersonalInfoEditActivity.this;

		@Override
		public void onClick(View v) {
			// Disabled first to block repeated taps; every early exit below re-enables it, while
			// on the submit path it stays disabled until processSubmitResult.
			btnSave.setClickable(false);
			String value = editField.getText().toString();
			// 各字段的验证

			// 各字段都不能为空
			if (Validate.isEmpty(value)) {
				Pop.popShort(context, fieldMap.get(field) + "不能为空");
				btnSave.setClickable(true);
			} else {
				// 教龄的验证
				if ("teachingAge".equals(field)) {
					int teachingAge = Integer.parseInt(value);
					if (teachingAge < 0) {
						Pop.popShort(context, "教龄必须大于0");
						btnSave.setClickable(true);
						return;
					} else {
						// Normalises the number before sending, e.g. "05" parses to 5 and is
						// submitted as "5".
						value = String.valueOf(teachingAge);
					}
				}

				// 当网络不可用时
				if (!CommonUtils.isNetWorkConnected(context)) {
					Pop.popShort(context, "网络不可用");
					btnSave.setClickable(true);
				} else {// 提交服务器
					new SubmitTask().execute(value);
				}
			}
		}

	}

	/***
	 * 提交服务器的task
	 * 
	 */
	class SubmitTask extends AsyncTask<String, Void, ExJSONObject> {

		/**
		 * Stored here because onPostExecute receives only the result, yet processSubmitResult also
		 * needs the submitted text.
		 */
		private String value;

		@Override
		protected void onPreExecute() {
			// The loading indicator shows before the background work and is closed in
			// onPostExecute before the result is handled.
			app.loading(PersonalInfoEditActivity.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(String... params) {
			value = params[0];
			return submitData(value);
		}

		@Override
		protected void onPostExecute(ExJSONObject rs) {
			app.closeLoading();
			processSubmitResult(rs, value);
			super.onPostExecute(rs);
		}

	}

}

/*
 * Lets a teacher load and edit a profile introduction. The teacher id and an optional sign come
 * from the intent extras. One background task fetches the current text into the edit box, and Save
 * posts the edited text in a second task. Network calls run in doInBackground, while toasts, the
 * loading dialog and view updates run on the UI thread. The Save button stays unclickable during a
 * submit and is made clickable again on each failure path.
 */
package com.selririx.old.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selririx.R;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

public class XjjActivity extends BaseActivity {

	private Button saveGrjj;

	private EditText txt_grjj;
	private String teacherId;
	/**
	 * Stays null unless the caller put a "sign" extra. Only then does a successful save hand the
	 * saved text back through setResult; without it the activity finishes with no result data.
	 */
	private String sign = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xjj);
		// initPage must run first because loadData needs the teacherId it reads. Any exception
		// from either, such as an intent with no extras, is caught and shown as a page-init error
		// toast instead of crashing the activity.
		try {
			initPage();
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}
	}

	private void initPage() {
		Bundle bundle = getIntent().getExtras();
		teacherId = bundle.getString("teacherId");
		if (bundle.containsKey("sign")) {
			sign = bundle.getString("sign");
		}
		txt_grjj = (EditText) this.findViewById(R.id.txt_grjj);
		saveGrjj = (Button) this.findViewById(R.id.btn_save_grjj);
		saveGrjj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap can't start another SubmitTask. Each branch
				// that doesn't submit makes it clickable again, and processSubmitResult handles
				// the outcome of a submit.
				saveGrjj.setClickable(false);
				String intro = txt_grjj.getText().toString();
				if (TextUtils.isEmpty(intro)) {
					Pop.popShort(XjjActivity.this, "简介不能为空");
					saveGrjj.setClickable(true);
				} else if (!CommonUtils.isNetWorkConnected(XjjActivity.this)) {
					Pop.popShort(XjjActivity.this, "网络不可用");
					saveGrjj.setClickable(true);
				} else {
					new SubmitTask().execute(intro);
				}
			}

		});
	}

	private void loadData() {
		// With no teacherId nothing is fetched and the box stays empty.
		if (teacherId != null) {
			if (!CommonUtils.isNetWorkConnected(this)) {
				Pop.popShort(XjjActivity.this, "网络不可用");
			} else {
				new GetDataTask().execute();
			}
		}
	}

	private ExJSONObject getTeacherIntro() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("id", teacherId);
		Http http = Http.getInstance();
		try {
			// Auth values go into param before it is serialized, so they are sent in the request
			// body.
			app.setAuth(param);
			ExJSONObject object = http.GetJson(Api.getTeacherIntro(),
					param.toString());
			// A reply counts as success whenever containtKey finds no errorCode. A null reply and
			// any exception both lead to null.
			if (object != null && !object.containtKey("errorCode")) {
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private ExJSONObject submitData(String value) {
		ExJSONObject param = new ExJSONObject();
		param.putValue("id", teacherId);
		param.putValue("intro", value);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject object = http.PostJson(Api.modifyTeacherIntro(),
					param.toString());
			// Unlike the fetch, a save succeeds only when errorCode equals "0". Anything else,
			// including a missing errorCode, returns null.
			if (object != null && "0".equals(object.getString("errorCode"))) {
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void processSubmitResult(ExJSONObject result, String value) {
		if (result == null) {
			Pop.popShort(XjjActivity.this, "服务器感冒了,请稍后重试");
			saveGrjj.setClickable(true);
		} else {
			Pop.popShort(XjjActivity.this, "保存成功");
			if (sign != null) {
				Intent rsIntent = new Intent();
				rsIntent.putExtra("value", value);
				setResult(RESULT_OK, rsIntent);
			}
			finish();
		}
	}

	@Override
	public void back(View v) {
		finish();
	}

	class GetDataTask extends AsyncTask<Void, Void, ExJSONObject> {

		@Override
		protected void onPreExecute() {
			app.loading(XjjActivity.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(Void... params) {
			return getTeacherIntro();
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			app.closeLoading();
			if (result == null) {
				Pop.popShort(XjjActivity.this, "服务器感冒了,请稍后重试");
			} else {
				txt_grjj.setText(result.getValue("intro"));
				Editable et = txt_grjj.getText();
				// Moves the cursor after the loaded text so typing continues at the end.
				Selection.setSelection(et, et.length());
				super.onPostExecute(result);
			}
		}
	}

	class SubmitTask extends AsyncTask<String, Void, ExJSONObject> {
		private String value;

		@Override
		protected void onPreExecute() {
			app.loading(XjjActivity.this);
			super.onPreExecute();
		}

		@Override
		protected ExJSONObject doInBackground(String... params) {
			// Kept in a field so onPostExecute can pass the submitted text to processSubmitResult.
			// AsyncTask makes the write in doInBackground visible there.
			value = params[0];
			return submitData(value);
		}

		@Override
		protected void onPostExecute(ExJSONObject result) {
			processSubmitResult(result, value);
			app.closeLoading();
			super.onPostExecute(result);
		}
	}
}

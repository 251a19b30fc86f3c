/*
 * Edits one experience-sharing entry with a title, a single date and a summary. initPage stores
 * the intent extras, bindData shows them with the date as year/month/day text, and a date picker
 * seeded from the original date can replace it. saveCases validates title, date and summary, then
 * SubmitDataTask posts them with the share id on a background thread. A zero errorCode returns the
 * edited values with RESULT_OK and closes the screen; otherwise a retry toast keeps it open.
 */
package com.selririx.old.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.android.lib.utils.Validate;

/**
 * 修改个人资料-经验分享
 */
public class HomeModShare extends BaseActivity {

	private EditText txtSummary,txtTitle;
	private TextView txtStartTime;
	private int year;
	private int month;
	private int day;
	/**
	 * Written only by the picker callback. b_month is one-based.
	 */
	private int b_year;
	private int b_month;
	private int b_day;
	private String b_date;
	private Bundle bundle;
	/**
	 * Original extras. sTime stays in server format and seeds every picker opening. shareId is
	 * posted as id and handed back unchanged.
	 */
	private String teacherId,sTime,title,shareId,summary;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mod_share);
		try {
			initPage();
		} catch (Exception e) {
			Pop.popShort(this, "页面异常");
			e.printStackTrace();
		}
		bindData();
	}

	/* 初始化页面 */
	private void initPage() throws Exception {

		// 获取该教师ID
		bundle = getIntent().getExtras();
		teacherId = bundle.getString("teacherId");
		sTime = bundle.getString("startTime");
		title = bundle.getString("title");
		shareId = bundle.getString("shareId");
		summary = bundle.getString("summary");

		txtStartTime = (TextView) findViewById(R.id.case_time);
		txtTitle = (EditText) findViewById(R.id.case_title);
		txtSummary = (EditText) findViewById(R.id.case_content);
	}

	/* 绑定数据 */
	private void bindData() {
		txtStartTime.setText(formatTime(sTime));
		txtTitle.setText(title);
		txtSummary.setText(summary);
	}
	
	/* 格式化日期 */
	private String formatTime(String time){
		// Drops everything after the first space and turns the first two hyphens into 年 and 月, so
		// "yyyy-MM-dd HH:mm" becomes "yyyy年MM月dd日".
		String date = time.split(" ")[0];
		date = date.replaceFirst("-", "年").replaceFirst("-", "月");
		return date + "日";
	}

	/* 点击设置开始时间 */
	public void onCaseTimeClick(View v) {
		setDate(sTime);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int myYear, int myMonth,
					int myDay) {
				b_year = myYear;
				// The picker's month is zero-based, hence +1. Values under 10 get a leading zero
				// so datas() can turn the text back into "yyyy-MM-dd".
				b_month = myMonth + 1;
				b_day = myDay;
				b_date = b_year + "年"
						+ (b_month < 10 ? "0" + b_month : b_month) + "月"
						+ (b_day < 10 ? "0" + b_day : b_day) + "日";
				txtStartTime.setText(b_date);
			}
		}, year, month, day).show();
	}
	
	/* 设置默认日期 */
	private void setDate(String time){
		// Needs three numeric hyphen-separated pieces before the first space. The month drops by
		// one because the picker counts months from zero.
		String[] times = time.split(" ")[0].split("-");
		year = Integer.parseInt(times[0]);
		month = Integer.parseInt(times[1]) - 1;
		day = Integer.parseInt(times[2]);
	}

	/* 保存分享信息 */
	public void saveCases(View v) {
		// Title and summary go through Validate.isEmpty, while the date only checks length. The
		// first failing check shows its toast, takes focus and stops the save.
		if (Validate.isEmpty(txtTitle.getText().toString())) {
			Pop.popShort(this, "请填写成果标题");
			txtTitle.requestFocus();
		} else if (txtStartTime.getText().toString().length() == 0) {
			Pop.popShort(this, "请填写开始时间");
			txtStartTime.requestFocus();
		} else if (Validate.isEmpty(txtSummary.getText().toString())) {
			Pop.popShort(this, "请设置经历信息");
			txtSummary.requestFocus();
		} else {
			if (CommonUtils.isNetWorkConnected(this)) {
				new SubmitDataTask().execute();
			} else {
				Pop.popShort(this, "网络不可用");
			}
		}
	}
	
	/* 准备数据 */
	private String[] datas() {
		// Only the date is converted back, by replacing 年 and 月 with hyphens and dropping 日. Title
		// and summary are sent as typed.
		String startTime_ = txtStartTime.getText().toString().replace("年", "-")
				.replace("月", "-").replace("日", "");
		String title = txtTitle.getText().toString();
		String summary = txtSummary.getText().toString();
		return new String[] { startTime_, title, summary };
	}

	/* 提交数据 */
	private ExJSONObject submitData() {
		// 准备数据
		String[] datas = datas();
		String sTime = datas[0];
		String title = datas[1];
		String summary = datas[2];

		// POST参数
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		param.putValue("beginTime", sTime);
		param.putValue("title", title);
		param.putValue("summary", summary);
		param.putValue("id", shareId);
		
		// Runs on the background thread. An exception or a non-zero errorCode both yield null,
		// which processResult reports as a server error.
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject object = http.PostJson(Api.modifyTeacherShare(),param.toString());
			if (object.getInt("errorCode") == 0) {
				return object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/* 处理结果 */
	private void processResult(ExJSONObject result){
		if (result == null) {
			Pop.popShort(HomeModShare.this, "服务器感冒了,请稍后重试");
		} else {
			Pop.popShort(HomeModShare.this, "保存成功");
			
			//准备数据
			String[] datas = datas();
			String sTime = datas[0];
			String title = datas[1];
			String summary = datas[2];
			
			// Hands the edited beginTime, title and summary plus the same shareId back to the
			// starting activity before finishing.
			Intent data = new Intent();
			data.putExtra("beginTime", sTime);
			data.putExtra("title", title);
			data.putExtra("summary", summary);
			data.putExtra("shareId", shareId);
			this.setResult(RESULT_OK, data);
			finish();
		}
	}

	/* 异步提交 */
	class SubmitDataTask extends AsyncTask<Void, Void, ExJSONObject> {
		@Override
		protected void onPreExecute() {
			app.loading(HomeModShare.this);
			super.onPreExecute();
		}
		@Override
		protected ExJSONObject doInBackground(Void... params) {
			return submitData();
		}
		@Override
		protected void onPostExecute(ExJSONObject result) {
			app.closeLoading();
			processResult(result);
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void back(View view) {
		finish();
	}

}

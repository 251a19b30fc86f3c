/*
 * Lets the user edit one shared case, made of a date, a title and a body, and saves it to the
 * server. initPage reads the entry, its shareId and the teacher id from the launch extras, and
 * bindData fills the fields, showing the date in year-month-day character form. Tapping the date
 * opens a picker seeded from the original value. saveCases checks the input and the network, then
 * SubmitDataTask posts the form off the UI thread behind a loading dialog. A reply with errorCode
 * 0 returns the edited values to the caller with RESULT_OK and closes the screen; any other
 * outcome leaves it open with an error message.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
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
import com.selririx.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;
import com.selririx.android.lib.utils.Validate;

public class HomeModShare extends Activity {
    private String teacherId;
    private TextView txtStartTime;
    private EditText txtTitle;
    private EditText txtSummary;
    /**
     * Raw date from the extras, expected as yyyy-MM-dd optionally followed by a space and a time.
     */
    private String sTime;
    private String title;
    /**
     * Id of the case being modified; posted as id and returned as shareId.
     */
    private String shareId;
    private String summary;
    private int year;
    private int month;
    private int day;
    /**
     * Written by the picker listener before the label is rebuilt; year, month and day above hold
     * only the picker's starting date.
     */
    private int b_year;
    private int b_month;
    private int b_day;
    private String b_date;
    private Dialog dialog;
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mod_share);
        try {
            initPage();
        } catch (Exception e) {
            Pop.popShort(this, "页面异常");
            e.printStackTrace();
        }
        bindData();
    }

    /**
     * Description: 初始化页面 <br>
     * 
     */
    private void initPage() throws Exception {
        bundle = this.getIntent().getExtras();
        teacherId = bundle.getString("teacherId");
        sTime = bundle.getString("startTime");
        title = bundle.getString("title");
        shareId = bundle.getString("shareId");
        summary = bundle.getString("summary");
        txtStartTime = (TextView) findViewById(R.id.case_time);
        txtTitle = (EditText) findViewById(R.id.case_title);
        txtSummary = (EditText) findViewById(R.id.case_content);
        dialog = LoadingDialog.create(this, "正在努力加载中");
    }

    /**
     * Description: 绑定控件属性 <br>
     * 
     */
    private void bindData() {
        txtStartTime.setText(formatTime(sTime));
        txtTitle.setText(title);
        txtSummary.setText(summary);
    }

    /**
     * Description: 显示时间显示法 <br>
     * 
     * @param time
     * @return
     */
    private String formatTime(String time) {
        // Drops any time after the first space, swaps the first two hyphens for the year and month
        // characters, then appends the day character, turning yyyy-MM-dd into yyyy年MM月dd日.
        String s = time.split(" ")[0];
        return new StringBuilder(s.replaceFirst("-", "年").replaceFirst("-", "月"))
                .append("日").toString();
    }

    /**
     * Description: 开始时间选择点击事件 <br>
     * 
     * @param v
     */
    public void onCaseTimeClick(View v) {
        setDate(sTime);
        // register the date listener
        new DatePickerDialog(this, new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int myYear, int myMonth,
                    int myDay) {
                b_year = myYear;
                // Picker months are zero-based: picking the third month gives 2, which is stored
                // as 3 and shown padded as 03.
                b_month = myMonth + 1;
                b_day = myDay;
                b_date = new StringBuilder(String.valueOf(b_year))
                        .append("年")
                        .append(b_month < 10 ? "0" + b_month : b_month)
                        .append("月").append(b_day < 10 ? "0" + b_day : b_day)
                        .append("日").toString();
                txtStartTime.setText(b_date);

            }
        }, year, month, day).show();
    }

    /**
     * Description: 设置日期 <br>
     * 
     * @param time
     */
    private void setDate(String time) {
        // Parses yyyy-MM-dd into the picker seed; the month is lowered by one to match
        // DatePickerDialog's zero-based months.
        String[] ts = time.split(" ")[0].split("-");
        this.year = Integer.parseInt(ts[0]);
        this.month = Integer.parseInt(ts[1]) - 1;
        this.day = Integer.parseInt(ts[2]);
    }

    public void saveCases(View v) {
        // Title and summary go through Validate.isEmpty, while the date label is checked by
        // length; the first failing field is reported and focused, and the network is checked only
        // after all fields pass.
        if (Validate.isEmpty(txtTitle.getText().toString())) {
            Pop.popShort(this, "请设置经历信息");
            txtTitle.requestFocus();
        } else if (txtStartTime.getText().toString().length() == 0) {
            Pop.popShort(this, "请填写开始时间");
            txtStartTime.requestFocus();
        } else if (Validate.isEmpty(txtSummary.getText().toString())) {
            Pop.popShort(this, "请设置经历信息");
            txtSummary.requestFocus();
        } else if (!(CommonUtils.isNetWorkConnected(this))) {
            Pop.popShort(this, "网络不可用");
        } else {
            new SubmitDataTask().execute();
        }
    }

    class SubmitDataTask extends AsyncTask<Void, Void, ExJSONObject> {

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected ExJSONObject doInBackground(Void... params) {
            return submitData();
        }

        @Override
        protected void onPostExecute(ExJSONObject result) {
            dialog.dismiss();
            processResult(result);
            super.onPostExecute(result);
        }

    }

    /**
     * Index 0 is the date mapped back to yyyy-MM-dd by turning the year and month characters into
     * hyphens and dropping the day character; index 1 is the title and index 2 the summary.
     */
    private String[] datas() {
        return new String[] {
                txtStartTime.getText().toString().replace("年", "-").replace("月", "-")
                        .replace("日", ""), txtTitle.getText().toString(),
                txtSummary.getText().toString() };
    }

    private ExJSONObject submitData() {
        String[] ds = datas();
        String sTime = ds[0];
        String title = ds[1];
        String summary = ds[2];
        ExJSONObject param = new ExJSONObject();
        param.putValue("teacherId", teacherId);
        param.putValue("beginTime", sTime);
        param.putValue("title", title);
        param.putValue("summary", summary);
        param.putValue("id", shareId);
        Http http = Http.getInstance();
        try {
            ExJSONObject object = http.PostJson(Api.modifyTeacherShare(),
                    param.toString());
            // Any reply without errorCode 0, or any exception during the post, ends as null and
            // produces the retry message in processResult.
            if (object.getInt("errorCode") == 0) {
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void processResult(ExJSONObject result) {
        if (result == null) {
            Pop.popShort(this, "服务器感冒了,请稍后重试");
        } else {
            Pop.popShort(this, "保存成功");
            // Reads the fields again to send the saved values to the caller under beginTime,
            // title, summary and shareId.
            String[] ds = datas();
            String sTime = ds[0];
            String title = ds[1];
            String summary = ds[2];
            Intent data = new Intent();
            data.putExtra("beginTime", sTime);
            data.putExtra("title", title);
            data.putExtra("summary", summary);
            data.putExtra("shareId", shareId);
            this.setResult(Activity.RESULT_OK, data);
            finish();
        }

    }
    /**
     * Closes without saving and without setting a result.
     */
    public void back(View view) {
        this.finish();
    }
}

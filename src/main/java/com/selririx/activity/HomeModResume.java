/*
 * Lets the user edit one career entry, made of a start date, an end date and a summary, and saves
 * it to the server. initPage reads the entry and teacher id from the launch extras, and bindData
 * shows the dates in year-month-day character form. Tapping a date opens a picker seeded from the
 * original value, and the picked date overwrites the shown text. saveResume checks the fields and
 * the network, then SubmitDataTask posts the form on a background thread and hands the reply to
 * processResult on the UI thread. On success the activity returns the edited values to its caller
 * with RESULT_OK and closes.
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

public class HomeModResume extends Activity {
    private String teacherId;
    private TextView startTime;
    private TextView endTime;
    private EditText txtSummary;
    /**
     * Raw date strings from the extras, expected as yyyy-MM-dd optionally followed by a space and
     * a time; formatTime and setDate both split on that layout.
     */
    private String sTime;
    private String eTime;
    private String careerId;
    private String summary;
    /**
     * Seed date for the picker, filled by setDate; month is zero-based as DatePickerDialog
     * expects.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Scratch values written by whichever picker listener fires last; the start and end pickers
     * share them.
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
        setContentView(R.layout.mod_resumes);
        try {
            initPage();
        } catch (Exception e) {
            Pop.popShort(this, "页面异常");
            e.printStackTrace();
        }
        // Called outside the try, so it runs even after initPage has failed and reported it.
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
        eTime = bundle.getString("endTime");
        careerId = bundle.getString("careerId");
        summary = bundle.getString("summary");
        startTime = (TextView) findViewById(R.id.tv_start_time);
        endTime = (TextView) findViewById(R.id.tv_end_time);
        txtSummary = (EditText) findViewById(R.id.summary);
        dialog = LoadingDialog.create(this, "正在努力加载中");
    }

    /**
     * Description: 绑定控件属性 <br>
     * 
     */
    private void bindData() {
        startTime.setText(formatTime(sTime));
        endTime.setText(formatTime(eTime));
        txtSummary.setText(summary);
    }

    /**
     * Description: 显示时间显示法 <br>
     * 
     * @param time
     * @return
     */
    private String formatTime(String time) {
        // Keeps only the part before the first space, replaces the first two hyphens with the year
        // and month characters and appends the day character, so yyyy-MM-dd hh:mm:ss becomes
        // yyyy年MM月dd日 with the digits kept as given.
        String s = time.split(" ")[0];
        return new StringBuilder(s.replaceFirst("-", "年").replaceFirst("-", "月"))
                .append("日").toString();
    }


    /**
     * Description: 开始时间选择点击事件 <br>
     * 
     * @param v
     */
    public void onStartTimeClick(View v) {
        // The picker starts on the date passed in at launch, not on one picked earlier in this
        // session.
        setDate(sTime);
        // register the date listener
        new DatePickerDialog(this, new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int myYear, int myMonth,
                    int myDay) {
                b_year = myYear;
                // DatePicker months run 0 to 11, so 1 is added; a picked month of 2 and day 5 are
                // written as 03 and 05 by the padding below.
                b_month = myMonth + 1;
                b_day = myDay;
                b_date = new StringBuilder(String.valueOf(b_year))
                        .append("年")
                        .append(b_month < 10 ? "0" + b_month : b_month)
                        .append("月").append(b_day < 10 ? "0" + b_day : b_day)
                        .append("日").toString();
                startTime.setText(b_date);

            }
        }, year, month, day).show();
    }


    /**
     * Description: 结束时间选择 <br>
     * 
     * @param v
     */
    public void onEndTimeClick(View v) {
        setDate(eTime);
        // register the date listener
        new DatePickerDialog(this, new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int myYear, int myMonth,
                    int myDay) {
                b_year = myYear;
                b_month = myMonth + 1;
                b_day = myDay;
                b_date = new StringBuilder(String.valueOf(b_year))
                        .append("年")
                        .append(b_month < 10 ? "0" + b_month : b_month)
                        .append("月").append(b_day < 10 ? "0" + b_day : b_day)
                        .append("日").toString();
                endTime.setText(b_date);

            }
        }, year, month, day).show();
    }


    /**
     * Description: 设置日期 <br>
     * 
     * @param time
     */
    private void setDate(String time) {
        // Reverses the picker's month shift: a month part of 03 parses to 3 and is stored as 2.
        String[] ts = time.split(" ")[0].split("-");
        this.year = Integer.parseInt(ts[0]);
        this.month = Integer.parseInt(ts[1]) - 1;
        this.day = Integer.parseInt(ts[2]);
    }

    public void saveResume(View v) {

        // Checks run in order and stop at the first failure, which is reported and focused; the
        // network check comes last, so input errors are reported even when offline.
        if (startTime.getText().toString().length() == 0) {
            Pop.popShort(this, "请填写开始时间");
            startTime.requestFocus();
        } else if (endTime.getText().toString().length() == 0) {
            Pop.popShort(this, "请填写结束时间");
            endTime.requestFocus();
        } else if (txtSummary.getText().toString().length() == 0) {
            Pop.popShort(this, "请设置经历信息");
            txtSummary.requestFocus();
        } else if (!(CommonUtils.isNetWorkConnected(this))) {
            Pop.popShort(this, "网络不可用");
        } else {
            new SubmitDataTask().execute();
        }
    }

    /**
     * The loading dialog is shown before and dismissed after the request, both on the UI thread;
     * only submitData runs in the background.
     */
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
     * Turns the shown dates back into server form by mapping the year and month characters to
     * hyphens and dropping the day character, so yyyy年MM月dd日 becomes yyyy-MM-dd; index 2 is the
     * summary.
     */
    private String[] datas() {
        return new String[] {
                startTime.getText().toString().replace("年", "-").replace("月", "-")
                        .replace("日", ""),
                endTime.getText().toString().replace("年", "-").replace("月", "-")
                        .replace("日", ""),
                txtSummary.getText().toString() };
    }

    private ExJSONObject submitData() {
        String[] ds = datas();
        String sTime = ds[0];
        String eTime = ds[1];
        String summary = ds[2];
        ExJSONObject param = new ExJSONObject();
        param.putValue("teacherId", teacherId);
        param.putValue("beginTime", sTime);
        param.putValue("endTime", eTime);
        param.putValue("summary", summary);
        param.putValue("id", careerId);
        Http http = Http.getInstance();
        try {
            ExJSONObject object = http.PostJson(Api.modifyTeacherCareer(),
                    param.toString());
            // Only a reply with errorCode 0 counts as success; any other code, or any exception
            // from the request or parsing, yields null.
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
            // Re-reads the fields to pass the saved values back under the keys beginTime, endTime,
            // summary and careerId.
            String[] ds = datas();
            String sTime = ds[0];
            String eTime = ds[1];
            String summary = ds[2];
            Intent data = new Intent();
            data.putExtra("beginTime", sTime);
            data.putExtra("endTime", eTime);
            data.putExtra("summary", summary);
            data.putExtra("careerId", careerId);
            this.setResult(Activity.RESULT_OK, data);
            finish();
        }

    }
    public void back(View view) {
        this.finish();
    }

}

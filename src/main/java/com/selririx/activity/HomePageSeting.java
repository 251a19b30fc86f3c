/*
 * Shows a teacher's profile and lets the user edit it. onCreate reads teacherId from the intent
 * and binds the views, then GetDataTask fetches the profile off the UI thread, fills the views and
 * caches the JSON in teacherInfo. Edits take one of three paths. Text fields open an editor
 * activity for a result, and onActivityResult writes the returned value into the view and the
 * cache. Choice fields and birthday pick a value in a dialog and post it through SubmitTask, which
 * sets the bound TextView once the server accepts it. The dialog and loadDialog fields must be
 * created before a task's onPreExecute shows them.
 */
package com.selririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.ExRoundAngleImageView;
import com.selririx.android.lapp.utils.ImageUtils;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;
import com.selririx.old.activity.HomeResumes;

/**
 * 个人信息编辑
 */
public class HomePageSeting extends Activity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; every code in this
     * class must stay distinct, since one value picks one branch there.
     */
    private int RESULT_CAREER = 1;
    private int RESULT_CASES = 2;

    /**
     * Sent as "teacherId" when loading and as "id" when saving; when null, loadDataAndRegreshPage
     * does nothing.
     */
    private String teacherId = null;
    /**
     * Last profile fetched from the server; null until a fetch succeeds. While null,
     * openModifyActivity does nothing and setDate falls back to its default date.
     */
    private ExJSONObject teacherInfo = null;

    private int RESULT_CODE_NAME = 3;
    private int RESULT_CODE_NICKNAME = 4;
    private int RESULT_CODE_SCHOOL = 5;
    private int RESULT_CODE_MAJOR = 6;
    private int RESULT_CODE_AGE = 7;
    private int RESULT_CODE_LOCATION = 8;
    private int RESULT_CODE_SPECIALTY = 9;
    private int RESULT_CODE_COMPANY = 10;
    private int RESULT_CODE_INTRO = 11;
    /**
     * Static handle to the current screen, assigned in onCreate.
     */
    public static HomePageSeting instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_me_info);

        // Needs the launching intent to carry an extras bundle; if the "teacherId" key is absent,
        // teacherId stays null and no data is loaded.
        teacherId = getIntent().getExtras().getString("teacherId");
        // View-binding failures are reported with a toast instead of ending onCreate, and loading
        // still runs afterwards.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            Pop.popShort(HomePageSeting.this, "初始化页面出错");
        }

        // Must come after initView, because processGetDataResult writes into the views bound
        // there.
        loadDataAndRegreshPage();
    }

    /**
     * Creates the shared spinner before the task starts, because GetDataTask.onPreExecute shows
     * it. With no network only a toast appears, and the spinner is created but never shown.
     */
    private void loadDataAndRegreshPage() {
        if (teacherId != null) {
            dialog = LoadingDialog.create(this, "正在努力加载数据...");
            if (!CommonUtils.isNetWorkConnected(this)) {
                Pop.popShort(this, "网络不可用");
            } else {
                new GetDataTask().execute();
            }
        }
    }

    /**
     * Runs on GetDataTask's background thread as a blocking call to the teacher-info endpoint,
     * with {"teacherId": id} as the body string. A null reply, a reply holding "errorCode" and any
     * exception all return null, so the caller treats them as one failure.
     */
    public ExJSONObject getPersonalData() {
        ExJSONObject param = new ExJSONObject();
        param.putValue("teacherId", teacherId);
        Http http = Http.getInstance();

        try {
            ExJSONObject object = http.GetJson(Api.teacherInfo(), param.toString());
            if (object == null || object.containtKey("errorCode")) {
                return null;
            } else {
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Placeholder for missing values: fs(null) and fs("") both give "未设置", while fs("Li") gives
     * "Li".
     */
    private String fs(String value) {
        if (TextUtils.isEmpty(value)) {
            return "未设置";
        }

        return value;
    }

    /**
     * Runs on the UI thread. Caching the result lets the edit paths pre-fill current values, and
     * each text view falls back to the placeholder through fs.
     */
    private void processGetDataResult(ExJSONObject result) {
        if (result == null) {
            Pop.popShort(this, "获取数据异常");
            return;
        }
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

        // The avatar value is a file name appended to Api.avatar(); when it is empty, the layout's
        // default image stays.
        String avatar = result.getValue("avatar");
        if (!TextUtils.isEmpty(avatar)) {
            headImg.setImageBitmap(ImageUtils.getImageAsyn(Api.avatar() + avatar, true));
        }

        // Only the part before the first space is shown, so "1985-03-07 00:00:00" displays as
        // "1985-03-07".
        String birthdayStr = result.getValue("birthday");
        if (!TextUtils.isEmpty(birthdayStr)) {
            birthday.setText(birthdayStr.split(" ")[0]);
        }

        // Teaching age and the two counts are read as integers, and zero shows the placeholder;
        // for example, careerCount 3 shows "已设置3条".
        int age = Integer.parseInt(result.getValue("teachingAge"));
        mTeachAge.setText(age == 0 ? "未设置" : age + "");

        int careerCount = Integer.parseInt(result.getValue("careerCount"));
        experience.setText(careerCount == 0 ? "未设置" : "已设置" + careerCount + "条");

        int shareCount = Integer.parseInt(result.getValue("shareCount"));
        cases.setText(shareCount == 0 ? "未设置" : "已设置" + shareCount + "条");
    }

    /**
     * Binds every view filled by processGetDataResult and makes this activity the click listener
     * for the avatar and each row; the view ids are what onClick switches on.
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
        // Kept as a local because only its listener is needed; its id is still matched in onClick.
        LinearLayout ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_sex.setOnClickListener(this);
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
     * Opens the editor with the field key, its cached value and teacherId; the request code later
     * decides which view and key onActivityResult updates. Before a successful load, a tap does
     * nothing.
     */
    private void openModifyActivity(String field, int requestCode) {
        if (teacherInfo != null) {
            Intent intent = new Intent(this, PersonalInfoEditActivity.class);
            intent.putExtra("field", field);
            intent.putExtra("value", teacherInfo.getValue(field));
            intent.putExtra("teacherId", teacherId);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Each row goes to one of three paths: the generic editor, a choice dialog that submits
     * straight away, or a dedicated activity for intro, careers or cases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar screen is started without a result, so the image here is not refreshed
            // when the user comes back.
            case R.id.head_img:
                Intent intent = new Intent(HomePageSeting.this, HomeDialogActivity.class);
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
                // Choice dialogs receive the TextView to update only after the server confirms the
                // change.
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
                Intent introIntent = new Intent(HomePageSeting.this, XjjActivity.class);
                introIntent.putExtra("sign", "intro");
                introIntent.putExtra("teacherId", teacherId);
                startActivityForResult(introIntent, RESULT_CODE_INTRO);
                break;
            case R.id.ll_experience:
                // Careers and cases share HomeResumes and differ only in the "sign" extra and the
                // request code.
                Intent resumem = new Intent(HomePageSeting.this, HomeResumes.class);
                resumem.putExtra("sign", "resume");
                resumem.putExtra("teacherId", teacherId);
                startActivityForResult(resumem, RESULT_CAREER);
                break;
            case R.id.ll_specialty:
                openModifyActivity("trait", RESULT_CODE_SPECIALTY);
                break;
            case R.id.ll_case:
                Intent cases = new Intent(HomePageSeting.this, HomeResumes.class);
                cases.putExtra("sign", "cases");
                cases.putExtra("teacherId", teacherId);
                startActivityForResult(cases, RESULT_CASES);
                break;
        }
    }

    /**
     * setDate supplies the initial date. The date-set listener is null because the positive button
     * is replaced by BirthdayOnOkClickListener, and the dialog is made non-cancelable so only its
     * buttons close it.
     */
    private void openBirthdayDialog() {
        setDate();
        DatePickerDialog picker = new DatePickerDialog(this, null, year, month, day);
        picker.setCancelable(false);
        picker.setCanceledOnTouchOutside(false);

        picker.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                new BirthdayOnOkClickListener(picker));
        // Cancel does nothing beyond the dialog's own dismissal on a button press.
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        picker.show();
    }

    /**
     * Reads the picker when the user confirms and submits the date as the "birthday" field.
     */
    class BirthdayOnOkClickListener implements DialogInterface.OnClickListener {
        private DatePickerDialog picker = null;
        private Activity context = HomePageSeting.this;

        public BirthdayOnOkClickListener(DatePickerDialog picker) {
            this.picker = picker;
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!CommonUtils.isNetWorkConnected(context)) {
                Pop.popShort(context, "网络不可用");
            } else {
                DatePicker date = picker.getDatePicker();
                // DatePicker months are zero-based, hence the +1 (setDate does the reverse); year
                // 1990, month index 2, day 5 becomes "1990-03-05".
                b_year = date.getYear();
                b_month = date.getMonth() + 1;
                b_day = date.getDayOfMonth();

                // yyyy-MM-dd with zero-padded month and day
                b_date = b_year + "-" + (b_month < 10 ? ("0" + b_month) : b_month) + "-"
                        + (b_day < 10 ? ("0" + b_day) : b_day);

                // loadDialog must be set before the task runs, since SubmitTask.onPreExecute shows
                // it. Setting task.t to the birthday view makes processSubmitResult also store the
                // value in teacherInfo.
                loadDialog = LoadingDialog.create(context, "正在提交服务器");
                SubmitTask task = new SubmitTask();
                task.t = birthday;
                task.execute("birthday", b_date);
            }
        }
    }

    /**
     * Clickable row containers, assigned in initView.
     */
    private LinearLayout ll_name, ll_nickname, ll_degree, ll_school, ll_major, ll_teach_age;
    private LinearLayout ll_location, ll_specialty, ll_birthday, ll_teacher_auth, ll_company;
    private LinearLayout ll_address, ll_introduction, ll_experience, ll_case;

    private TextView teacherAuth;
    private TextView sexText;
    private TextView edu;
    private TextView birthday;
    private TextView address;
    private TextView experience;
    private TextView cases;

    private TextView mName, mNickname, mUniversity, mMajor, mTeachAge, mCompany;
    private TextView mLocation, mIntroduction, mSpecialty;
    public ExRoundAngleImageView headImg;

    /**
     * Multi-choice area picker. boolArr starts all false on each opening, so earlier choices are
     * not pre-checked, and the item listener keeps it in step with the checkboxes.
     */
    private void openAreaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                    loadDialog = LoadingDialog.create(context, "正在提交服务器");
                    SubmitTask task = new SubmitTask();
                    task.t = address;

                    // join the checked areas with commas
                    String areas = "";
                    for (int i = 0; i < datas.length; i++) {
                        if (boolArr[i]) {
                            areas += datas[i] + ",";
                        }
                    }
                    // Drops the trailing comma: checking the first and third of "A","B","C" gives
                    // "A,C," and then "A,C". With nothing checked, an empty string is submitted.
                    if (areas.length() > 0) {
                        areas = areas.substring(0, areas.length() - 1);
                    }
                    task.execute("teachingArea", areas);
                    d.dismiss();
                } else {
                    Pop.popShort(context, "网络不可用");
                    d.dismiss();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The type both picks the string array and becomes the field key that is submitted. An
     * unmatched type leaves an empty list.
     */
    private void openDialog(String type, TextView t) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String[] datas = new String[0];
        DialogClick click = new DialogClick();
        click.t = t;

        if ("sex".equals(type)) {
            datas = getResources().getStringArray(R.array.sex);
        } else if ("teachingArea".equals(type)) {
            datas = getResources().getStringArray(R.array.area);
        } else if ("degree".equals(type)) {
            datas = getResources().getStringArray(R.array.edu);
        } else if ("status".equals(type)) {
            datas = getResources().getStringArray(R.array.auth);
        }
        click.field = type;
        click.datas = datas;

        builder.setItems(datas, click);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * which indexes the datas array set by openDialog, and the chosen entry is posted under field.
     */
    class DialogClick implements DialogInterface.OnClickListener {
        public TextView t;
        public String[] datas;
        public String field;
        private Activity context = HomePageSeting.this;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!CommonUtils.isNetWorkConnected(context)) {
                Pop.popShort(context, "网络不可用");
                dialog.dismiss();
            } else {
                loadDialog = LoadingDialog.create(context,
                        "正在提交服务器");
                SubmitTask task = new SubmitTask();
                task.t = t;
                task.execute(field, datas[which]);
                dialog.dismiss();
            }
        }
    }

    /**
     * Fetches the profile off the UI thread; the dialog field must already exist, since
     * onPreExecute shows it.
     */
    class GetDataTask extends AsyncTask<Void, Void, ExJSONObject> {
        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected ExJSONObject doInBackground(Void... params) {
            return getPersonalData();
        }

        @Override
        protected void onPostExecute(ExJSONObject result) {
            // The spinner is dismissed before the result is applied, so any toast shows without
            // it.
            dialog.dismiss();
            processGetDataResult(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Parts of the most recently confirmed birthday, written only by BirthdayOnOkClickListener.
     */
    private String b_date;
    private int b_year;
    private int b_month;
    private int b_day;

    /**
     * Submission spinner, replaced by a new dialog on each path just before that path starts a
     * SubmitTask.
     */
    private Dialog loadDialog;

    /**
     * Posts one field, called as execute(field, value). t is the view updated on success and must
     * be assigned before execute.
     */
    class SubmitTask extends AsyncTask<String, Void, ExJSONObject> {
        public TextView t;
        private String field;
        private String value;

        @Override
        protected void onPreExecute() {
            loadDialog.show();
            super.onPreExecute();
        }

        @Override
        protected ExJSONObject doInBackground(String... params) {
            // The value is kept in a field so onPostExecute can display it; the text shown comes
            // from the submitted value, not from the server reply.
            field = params[0];
            value = params[1];
            return submitData(field, value);
        }

        @Override
        protected void onPostExecute(ExJSONObject result) {
            processSubmitResult(result, value, t);
            loadDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Background POST of {field: value, "id": teacherId}. Only an errorCode equal to the string
     * "0" counts as success; any other reply or an exception returns null.
     */
    private ExJSONObject submitData(String field, String value) {
        ExJSONObject param = new ExJSONObject();
        param.putValue(field, value);
        param.putValue("id", teacherId);

        Http http = Http.getInstance();
        try {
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
     * On success the submitted value goes into the view. Only birthday is also written to
     * teacherInfo, which lets setDate pre-fill the newly saved date the next time the picker
     * opens.
     */
    private void processSubmitResult(ExJSONObject result, String value, TextView t) {
        if (result == null) {
            Pop.popShort(HomePageSeting.this, "服务器感冒了,请稍后重试");
        } else {
            Pop.popShort(HomePageSeting.this, "保存成功");
            t.setText(value);
            if (t.getId() == R.id.m_birthday && teacherInfo != null) {
                teacherInfo.putValue("birthday", value);
            }
        }
    }

    /**
     * Acts only on RESULT_OK, and value defaults to "" when no data intent comes back. Text fields
     * update both the view and teacherInfo, while careers and cases read an int count under the
     * same "value" key.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String value = "";
            if (data != null) {
                value = data.getStringExtra("value");
            }

            if (RESULT_CODE_NAME == requestCode) {
                mName.setText(value);
                teacherInfo.putValue("name", value);
            } else if (RESULT_CODE_NICKNAME == requestCode) {
                mNickname.setText(value);
                teacherInfo.putValue("nickName", value);
            } else if (RESULT_CODE_SCHOOL == requestCode) {
                mUniversity.setText(value);
                teacherInfo.putValue("school", value);
            } else if (RESULT_CODE_MAJOR == requestCode) {
                mMajor.setText(value);
                teacherInfo.putValue("major", value);
            } else if (RESULT_CODE_AGE == requestCode) {
                mTeachAge.setText(value);
                teacherInfo.putValue("teachingAge", value);
            } else if (RESULT_CODE_LOCATION == requestCode) {
                mLocation.setText(value);
                teacherInfo.putValue("teachingLocation", value);
            } else if (RESULT_CODE_COMPANY == requestCode) {
                mCompany.setText(value);
                teacherInfo.putValue("company", value);
            } else if (RESULT_CODE_SPECIALTY == requestCode) {
                mSpecialty.setText(value);
                teacherInfo.putValue("trait", value);
            } else if (RESULT_CAREER == requestCode) {
                // Uses the same count format as processGetDataResult, e.g. 2 shows "已设置2条".
                int careerCount = data.getIntExtra("value", 0);
                experience.setText(careerCount == 0 ? "未设置" : "已设置" + careerCount + "条");
            } else if (RESULT_CASES == requestCode) {
                int shareCount = data.getIntExtra("value", 0);
                cases.setText(shareCount == 0 ? "未设置" : "已设置" + shareCount + "条");
            } else if (RESULT_CODE_INTRO == requestCode) {
                // The intro is shown but not written into teacherInfo.
                mIntroduction.setText(value);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Initial date for the birthday picker, with a zero-based month as DatePicker expects.
     */
    private int year, month, day;

    /**
     * Defaults to 1 January 1980 (month index 0). Otherwise it parses "yyyy-MM-dd" after dropping
     * any time part, so "1985-03-07 00:00:00" gives year 1985, month 2, day 7.
     */
    private void setDate() {
        year = 1980;
        month = 0;
        day = 1;

        if (teacherInfo != null) {
            String bir = teacherInfo.getValue("birthday");
            if (!TextUtils.isEmpty(bir)) {
                if (bir.indexOf(" ") != -1) {
                    bir = bir.split(" ")[0];
                }
                String[] ds = bir.split("-");
                year = Integer.parseInt(ds[0]);
                month = Integer.parseInt(ds[1]) - 1;
                day = Integer.parseInt(ds[2]);
            }
        }
    }

    /**
     * Spinner for the initial fetch, separate from the submission spinner.
     */
    private Dialog dialog;

    SharedPreferences share;

    /**
     * Copies an incoming "sex_value" extra into the sex view.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String sexValue = intent.getExtras().getString("sex_value");
            sexText.setText(sexValue);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so teardown still finishes.
        try {
            if (broadcastReceiver.getResultCode() != Activity.RESULT_CANCELED) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The public signature with a View parameter lets it be bound as a click handler; it simply
     * closes the screen.
     */
    public void back(View view) {
        finish();
    }
}

/*
 * Lets the user pick a subject and an hour span on one day, then hands the result back to the
 * calling activity as a WeekViewEvent. initView reads the date, start hour, end hour and optional
 * subject name from the host activity's intent extras. It uses them to place the range bar thumbs
 * and fill the hour labels, and the range bar listener then keeps those labels in step with the
 * thumbs. Tapping the course row opens a subject chooser whose "value" result lands in
 * onActivityResult. Submitting reads the hours back from the labels, not the bar, and returns the
 * event under "aNewWeekViewEvent" together with the checkbox state as "useAMonth".
 */
package com.selririx.android.lapp.control.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lib.flatbutton.FButton;
import com.selririx.android.lib.rangebar.RangeBar;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.weekview.WeekViewEvent;

import java.util.Calendar;

public class CreateScheduleFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Hours 6 to 24 map onto range bar indices 0 to 18. MIN_HOUR converts an index into an hour
     * and an hour into the stored scale; UNUSER_HOUR holds the same 6 and converts an hour into an
     * index.
     */
    private static final int MAX_HOUR = 24;
    private static final int MIN_HOUR = 6;
    /**
     * When the start and end hours arrive equal, the end defaults to this many hours later, capped
     * at MAX_HOUR.
     */
    private static final int DEFAULT_ADD_TIME = 2;
    private static final int UNUSER_HOUR = 6;
    private static final int REQUEST_SELECT_SUBJECT = 1;
    private RelativeLayout choose_course;
    private TextView subject_name;
    private RangeBar time_rangebar;
    private TextView time_date;
    private TextView start_hour;
    private TextView end_hour;
    private FButton kb_submit;
    /**
     * Month is 1-based as passed in the extras. hour minus 6 becomes a thumb index, so an hour
     * below 6 would give a negative index.
     */
    private int year,month,date,hour,endHour;
    private String name;
    private Bundle bundle;
    private CheckBox use_for;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_create,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any failure during setup, such as absent extras leaving bundle null, is printed and
        // reported with a toast instead of ending the page.
        try{
            initView();} catch (Exception e){
            e.printStackTrace();
            ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
        }
    }

    @SuppressWarnings("deprecation")
	private void initView() {
        // Bundle.getInt yields 0 for an absent key and getString yields null, so a missing name
        // leaves the subject label empty.
        bundle = activity.getIntent().getExtras();
        year = bundle.getInt("Schedule_Year");
        month = bundle.getInt("Schedule_Month");
        date = bundle.getInt("Schedule_Day");
        hour = bundle.getInt("Schedule_Hour");
        endHour = bundle.getInt("Schedule_endHour");
        name = bundle.getString("Schedule_Name");
        time_rangebar = (RangeBar) f(R.id.time_rangebar);
        // One tick per whole hour from 6 to 24 inclusive: 24 - 6 + 1 = 19 ticks.
        time_rangebar.setTickCount(MAX_HOUR - MIN_HOUR +1);
        time_rangebar.setDuplicateParentStateEnabled(true);
        time_rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				// Index to clock hour: a left thumb at index 3 shows 9.
				start_hour.setText(leftThumbIndex + MIN_HOUR + "");
				end_hour.setText(rightThumbIndex + MIN_HOUR + "");
			}
		});
        time_date = fT(R.id.time_date);
        time_date.setHint(time_date.getHint() + " " + year + "-" + month + "-" + date);
        start_hour = fT(R.id.start_hour);
        end_hour = fT(R.id.end_hour);
        start_hour.setText(hour + "");
        // Equal hours come from a tap on a single cell. Hour 9 gives an end of 11 and indices 3
        // and 5, while hour 23 would pass 24, so its end is clamped to 24 at index 18.
        if(hour == endHour){
            if(MAX_HOUR - hour < DEFAULT_ADD_TIME){
                end_hour.setText(MAX_HOUR + "");
                time_rangebar.setThumbIndices(hour - UNUSER_HOUR, MAX_HOUR - UNUSER_HOUR);
            } else {
                end_hour.setText((hour + DEFAULT_ADD_TIME)+ "");
                time_rangebar.setThumbIndices(hour - UNUSER_HOUR,hour + DEFAULT_ADD_TIME -UNUSER_HOUR);
            }
        } else {
            end_hour.setText(endHour + "");
            time_rangebar.setThumbIndices(hour - UNUSER_HOUR,endHour -UNUSER_HOUR);
        }
        choose_course = fR(R.id.choose_course);
        choose_course.setOnClickListener(this);
        subject_name = fT(R.id.subject_name);
        // Only a passed name, as when editing, pre-fills the subject; otherwise the label stays
        // empty and createKb refuses to submit until one is chosen.
        if(!TextUtils.isEmpty(name)){
        	subject_name.setText(name);
        }
        kb_submit = (FButton) f(R.id.kb_submit);
        kb_submit.setOnClickListener(this);
        use_for = (CheckBox) f(R.id.use_for);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_course:
                // The chooser's result comes back with REQUEST_SELECT_SUBJECT and is read in
                // onActivityResult.
                app.openFragment(activity,BaseCourseFragmeng.class.getName(),REQUEST_SELECT_SUBJECT);
                break;
            case R.id.kb_submit:
            		// 设置不可点击防止多次提交
            		kb_submit.setEnabled(false);
            		createKb();
                break;
        }
    }

    /**
     * 提交课程表信息
     */
    public void createKb(){
        // Each rejection re-enables the submit button that onClick disabled, so the user can
        // correct the input and try again.
        if(TextUtils.isEmpty(subject_name.getText())){
            ToastUtils.makeTextCenterShort(activity,"请选择科目");
            kb_submit.setEnabled(true);
        } else {
            // The hours come from the labels, which initView and the range bar listener only ever
            // fill with plain integers, so parseInt has digits to read.
            int startHour = Integer.parseInt(start_hour.getText() + "");
            int endHour = Integer.parseInt(end_hour.getText() + "");
            if(startHour == endHour){
                ToastUtils.makeTextCenterShort(activity,"请选择一个时间段");
                kb_submit.setEnabled(true);
            } else{
                // 从界面上获取数据
                WeekViewEvent event = createWeekViewEvent(subject_name.getText() + "",startHour,endHour);
                Intent data = new Intent();
                data.putExtra("aNewWeekViewEvent", event);
                data.putExtra("useAMonth", use_for.isChecked());
                // The caller reads the event and the flag from these extras once this activity
                // finishes.
                activity.setResult(Activity.RESULT_OK , data);
                activity.finish();
            }
        }
    }

    /**
     * Builds the event in the stored hour scale, which is the clock hour minus MIN_HOUR, so 8 to
     * 10 becomes hours 2 to 4 on the given date. Calendar months are 0-based, hence month - 1 for
     * the 1-based month from the extras. Minutes are zeroed, but seconds and milliseconds keep the
     * current time's values. The id is the current time in milliseconds, and the colour follows
     * the subject name.
     */
    public WeekViewEvent createWeekViewEvent(String subName,int leftHour,int rightHour){
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, leftHour- MIN_HOUR);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.YEAR, year);
        startTime.set(Calendar.MONTH, month - 1);
        startTime.set(Calendar.DAY_OF_MONTH, date);
        // The end is cloned from the start, so it shares the date and minute and only its hour
        // differs.
        Calendar endTime = (Calendar) startTime.clone();
        endTime.set(Calendar.HOUR_OF_DAY, rightHour - MIN_HOUR);
        endTime.set(Calendar.MONTH, month - 1);
        WeekViewEvent mEvent = new WeekViewEvent(System.currentTimeMillis(), subName, startTime,
                endTime);
        mEvent.setColor(app.getSubjectColor(subName));
        return mEvent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a non-empty value replaces the subject; a result without data leaves the current
        // one.
        if(requestCode == REQUEST_SELECT_SUBJECT && data != null){
            String value = data.getStringExtra("value");
            if(!TextUtils.isEmpty(value)){
                subject_name.setText(value);
            }
        }
    }
}

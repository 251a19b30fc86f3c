/*
 * Shows the user's timetable in a WeekView and keeps it in a JSON object keyed by "year_l_month",
 * saved to preferences under a per-user key. WeekView pulls each month through onMonthChange,
 * which parses that month's stored list. Tapping an empty cell starts CreateScheduleFragment, and
 * its result is drawn on one day or on 30 days in a row. Each drawn day's events are rebuilt from
 * hour sections grouped by name in refreshWeekViewEvents, getSectionData and renewEvent. Tapping
 * or long-pressing an event opens a menu whose choice either reopens the creator to edit it or
 * deletes it; the map is then saved and the view refreshed.
 */
package com.selririx.android.lapp.control.schedule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selririx.R;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.ContextMenuActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lib.alert.SweetAlertDialog;
import com.selririx.android.lib.common.ExButton;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.utils.Section;
import com.selririx.android.lib.utils.SectionUtils;
import com.selririx.android.lib.utils.ShareUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.weekview.WeekView;
import com.selririx.android.lib.weekview.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleFragment extends BaseFragment implements
		WeekView.EventClickListener, WeekView.MonthChangeListener,
		WeekView.EventLongPressListener, View.OnClickListener,
		WeekView.EmptyViewClickListener {
	private WeekView mWeekView;
	private SweetAlertDialog alert;
	private String sendKey;
	private int id = 20000;

	/**
	 * Holds each month's events as a JSON string, or as an empty list placed by onMonthChange. A
	 * change must be put back here and then saved by saveScheduleMessage to persist.
	 */
	private JSONObject map = new JSONObject();
	private List<String> keys = new ArrayList<String>();

	/**
	 * Set in initView; getUserScheduleFData and saveScheduleMessage both need it, which is why
	 * initView runs first in onActivityCreated.
	 */
	private String kb_data_key;

	private ExButton toToday;

	private static final int SCHEDULE_TRUN_TO_CREATE = 10;

	private static final int SCHEDULE_TRUN_TO_MODIFY = 11;
	private static final int REQUEST_CODE_OPTIONS = 12;

	/**
	 * Event last tapped, kept by openMenu so the menu result can act on it; edit and delete find
	 * it in storage by name and start and end times.
	 */
	private WeekViewEvent editEvent;
	private String editKey = "";
	/**
	 * Events are stored at clock hour minus 6, so 6 is added back when an event is handed to the
	 * creator for editing.
	 */
	private static final int UNUSER_HOUR = 6;
	private String[] options = {"编辑课程","删除课程"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_schedule, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initView();
			getUserScheduleFData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		mWeekView = (WeekView) getActivity().findViewById(R.id.kb_weekview);
		mWeekView.setOnEventClickListener(this);
		mWeekView.setMonthChangeListener(this);
		mWeekView.setEventLongPressListener(this);
		mWeekView.setEmptyViewClickListener(this);
		toToday = (ExButton) getActivity().findViewById(R.id.to_today);
		toToday.setOnClickListener(this);
		// For user id 42 this gives "l_schedule_data_key_42".
		kb_data_key = "l_schedule_data_key_#userId".replaceAll("#userId",
				app.getCurrentUser().getId() + "");
	}

	public void getUserScheduleFData() {
		 map = JSON.parseObject(ShareUtils.getString(activity, kb_data_key));
		 // When parsing yields null, a fresh empty object takes its place.
		 if(map == null){
		 map = new JSONObject();
		 }
	}

	/**
	 * 动态加载，自动运行
	 */
	@Override
	public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
		Log.e("MyTag", newYear + "_l_" + newMonth);
		String key = newYear + "_l_" + newMonth;
		// A month seen for the first time gets an empty list so toEvent has something to parse;
		// the key has the same format as key(), so months written by draw are found here.
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<WeekViewEvent>());
		}
		return toEvent(key);
	}

	/**
	 * 点击事件,打开菜单
	 */
	@Override
	public void onEventClick(WeekViewEvent event, RectF eventRect) {
		openMenu(event);
	}

	/**
	 * 长按事件,创建菜单
	 */
	@Override
	public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
		openMenu(event);
	}
	/**
	 * 数据转换成可迭代的list
	 */
	private List<WeekViewEvent> toEvent(String key) {
		// The value is re-parsed on every call, so callers get a fresh list and must put it back
		// into map to keep their changes.
		return JSON.parseArray(map.getString(key), WeekViewEvent.class);
	}

	@Override
	public void onClick(View arg0) {
		mWeekView.goToToday();
	}

	@Override
	public void onEmptyViewClicked(Calendar time) {
		// The tapped cell's date and hour go to the creator as both start and end, so it proposes
		// a two-hour span. The month is made 1-based for the extras.
		final int year = time.get(Calendar.YEAR);
		final int month = time.get(Calendar.MONTH) + 1;
		final int date = time.get(Calendar.DATE);
		final int hour = time.get(Calendar.HOUR_OF_DAY);
		Intent intent = createFragment(year,month,date,hour,hour,null);
		// Started from the fragment, so the result returns to this onActivityResult with
		// SCHEDULE_TRUN_TO_CREATE.
		startActivityForResult(intent, SCHEDULE_TRUN_TO_CREATE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SCHEDULE_TRUN_TO_CREATE) {
				WeekViewEvent newEvent = (WeekViewEvent) data
						.getSerializableExtra("aNewWeekViewEvent");
				// An absent flag counts as true, which fills 30 days.
				Boolean useAMonth = data.getBooleanExtra("useAMonth", true);
				draw(newEvent,useAMonth);
			}
			if (requestCode == SCHEDULE_TRUN_TO_MODIFY) {
				WeekViewEvent newEvent = (WeekViewEvent) data
						.getSerializableExtra("aNewWeekViewEvent");
				modifyItem(newEvent);
			}
			if(REQUEST_CODE_OPTIONS == requestCode){
				String value = data.getStringExtra("value");
				// The first option edits: stored hours are shifted back by UNUSER_HOUR, so stored
				// 2 to 4 reopens the creator at 8 to 10 with the name pre-filled. Any other value
				// deletes.
				if(value.equals(options[0])){
					Calendar time = editEvent.getStartTime();
					final int year = time.get(Calendar.YEAR);
					final int month = time.get(Calendar.MONTH) + 1;
					final int date = time.get(Calendar.DATE);
					final int hour = time.get(Calendar.HOUR_OF_DAY)+UNUSER_HOUR;
					final int endHour = editEvent.getEndTime().get(Calendar.HOUR_OF_DAY)+UNUSER_HOUR;
					Intent intent = createFragment(year,month,date,hour,endHour,editEvent.getName());
					startActivityForResult(intent, SCHEDULE_TRUN_TO_MODIFY);
				} else {
					deleteItem();
				}
			}
		}
	}
	
	/**
	 * Packs the inputs under the extra names that CreateScheduleFragment reads, and puts that
	 * fragment's class name under fragment_classname for MainFragmentActivity.
	 */
	private Intent createFragment(int year,int month,int date,int hour,int endHour,String name){
		Intent intent = new Intent(activity,MainFragmentActivity.class);
		intent.putExtra("Schedule_Hour",hour);
		intent.putExtra("Schedule_Year", year);
		intent.putExtra("Schedule_Month", month);
		intent.putExtra("Schedule_Day", date);
		intent.putExtra("Schedule_endHour", endHour);
		intent.putExtra("Schedule_Name", name);
		intent.putExtra("fragment_classname", CreateScheduleFragment.class.getName());
		return intent;
	}

	/**
	 * 修改课程
	 */
	private void modifyItem(WeekViewEvent modEvent){
		// The edited event is looked up in its original month. The replacement is added as it is,
		// without the overlap splitting that draw applies.
		String key = key(editEvent.getStartTime());
		List<WeekViewEvent> olist = toEvent(key);
		WeekViewEvent event = findView(olist,editEvent);
		olist.remove(event);
		olist.add(modEvent);	
		map.put(key, JSON.toJSONString(olist));
		saveScheduleMessage();
		mWeekView.notifyDatasetChanged();
	}

	/**
	 * Matches on name and on exact start and end instants, with ids playing no part, and returns
	 * the first match or null.
	 */
	private WeekViewEvent findView(List<WeekViewEvent> olist,WeekViewEvent view){
		for(WeekViewEvent event : olist){
			if(event.getName().equals(view.getName()) 
				&& event.getStartTime()
					.getTimeInMillis() == view.getStartTime().getTimeInMillis() 
				&& event.getEndTime()
					.getTimeInMillis() == view.getEndTime().getTimeInMillis()){
				return event;
			}
		}
		return null;
	}
	/**
	 * 删除课程
	 */
	private void deleteItem(){
		String key = key(editEvent.getStartTime());
		List<WeekViewEvent> olist = toEvent(key);
		olist.remove(findView(olist,editEvent));
		map.put(key, JSON.toJSONString(olist));
		saveScheduleMessage();
		mWeekView.notifyDatasetChanged();
	}

	private String key(Calendar c) {
		// 1-based month, as WeekView passes to onMonthChange: March 2016 gives "2016_l_3".
		return c.get(Calendar.YEAR) + "_l_" + (c.get(Calendar.MONTH) + 1);
	}

	public void draw(WeekViewEvent newEvent,Boolean useAMonth) {
		// For a start on the 20th of a 31-day month, useAMonth covers days 20 to 31 (12 days)
		// under that month's key and days 1 to 18 under the next month's key.
		int useDays = useAMonth ? 30 : 1;
		Calendar startTime = newEvent.getStartTime();
		Calendar endTime = newEvent.getEndTime();
		String subName = newEvent.getName();
		List<WeekViewEvent> eventList = null;
		for (int i = 0; i < useDays; i++) {
			// The incoming event's own calendars move forward one day after the first pass, so
			// newEvent is changed by this method. Each stored copy gets clones.
			startTime.add(Calendar.DAY_OF_MONTH, (i == 0) ? 0 : 1);
			endTime.add(Calendar.DAY_OF_MONTH, (i == 0) ? 0 : 1);
			String newKey = key(startTime);
			// The list is reloaded from map on each pass, so it includes whatever earlier passes
			// stored for the same month.
			if (map.containsKey(newKey)) {
				eventList = toEvent(newKey);
			} else {
				// 新月份不能沿用上个月的列表
				eventList = null;
			}
			if (eventList == null) {
				eventList = new ArrayList<WeekViewEvent>();
			}
			WeekViewEvent event = new WeekViewEvent();
			event.setStartTime((Calendar)startTime.clone());
			event.setEndTime((Calendar)endTime.clone());
			event.setName(subName);
			refreshWeekViewEvents(eventList, event);
		}
		// The view refresh and the single save come after every day has been written into map.
		mWeekView.notifyDatasetChanged();
		saveScheduleMessage();
	}
	
	private void saveScheduleMessage(){
		ShareUtils.save(activity, kb_data_key, map.toJSONString());
	}

	

	/**
	 * 拆分时间段，重建列表
	 */
	public void refreshWeekViewEvents(List<WeekViewEvent> events,
			WeekViewEvent newEvent) {
		// Lists are per month, so matching the day of month alone picks out the events that share
		// the new event's day.
		int newDay = newEvent.getStartTime().get(Calendar.DAY_OF_MONTH);
		String key = key(newEvent.getStartTime());
		if (events.size() != 0) {
			List<WeekViewEvent> dayEvents = new ArrayList<>();
			for (WeekViewEvent w : events) {
				if (w.getStartTime().get(Calendar.DAY_OF_MONTH) == newDay) {
					dayEvents.add(w);
				}
			}
			// That day's events are replaced by renewEvent's output, which includes the new
			// event's name; events on other days pass through unchanged.
			events.removeAll(dayEvents);
			events.addAll(renewEvent(dayEvents, newEvent));
			map.put(key, JSON.toJSONString(events));
		} else {
			// An empty month needs no splitting, so the event is stored as given with its subject
			// colour.
			events.add(newEvent);
			newEvent.setColor(app.getSubjectColor(newEvent.getName()));
			map.put(key, JSON.toJSONString(events));
		}
	}

	

	/**
	 * 按事件名整理时间段：新事件的时间段合并，其它事件去除与新事件重复的时间段
	 */
	private Map<String, List<Section>> getSectionData(List<WeekViewEvent> weeks,
			WeekViewEvent newWeek) {
		// Example in stored hours: existing Math 2–4, Math 6–7 and Art 3–5, with a new Math 3–5.
		// Math collects 3–5, 2–4 and 6–7 and goes through mergeSec. Art's sections are split, have
		// deleteRepeatSection applied against Math's split sections, and are merged again.
		Map<String, List<Section>> dMap = new HashMap<String, List<Section>>();
		String key;
		String newKey = newWeek.getName();
		// Only HOUR_OF_DAY is read, so minutes play no part in the sections.
		int s = newWeek.getStartTime().get(Calendar.HOUR_OF_DAY);
		int e = newWeek.getEndTime().get(Calendar.HOUR_OF_DAY);
		List<Section> nSecs = new ArrayList<>();
		nSecs.add(new Section(s, e));
		dMap.put(newKey, nSecs);
		for (WeekViewEvent week : weeks) {
			key = week.getName();
			s = week.getStartTime().get(Calendar.HOUR_OF_DAY);
			e = week.getEndTime().get(Calendar.HOUR_OF_DAY);
			List<Section> secs = null;
			// Events with the new event's name join its list and are merged with it rather than
			// cut by it.
			if (!dMap.containsKey(key)) {
				secs = new ArrayList<>();
			} else {
				secs = dMap.get(key);
			}
			dMap.put(key, secs);
			secs.add(new Section(s, e));
		}
		List<Section> oSecs = dMap.get(newKey);
		Section ss[] = new Section[oSecs.size()];
		ss = oSecs.toArray(ss);
		oSecs = SectionUtils.mergeSec(ss);
		dMap.put(newKey, oSecs);
		
		// The keys are copied first so the loop can write results back into dMap while walking
		// them.
		Object[] ks = dMap.keySet().toArray();
		for(Object obj : ks){
			if(!obj.equals(newKey)){
				List<Section> oList = SectionUtils.splitSection(dMap.get(obj));
				// oList itself is passed and the call's result is not used, so any removal must
				// happen inside oList to take effect. A name left with no sections gets an empty
				// list and yields no event.
				SectionUtils.deleteRepeatSection(SectionUtils.splitSection(oSecs),oList);
				Section oss[] = new Section[oList.size()];
				oss = oList.toArray(oss);
				if(oss.length != 0){
					dMap.put(obj+"", SectionUtils.mergeSec(oss));
				} else {
					dMap.put(obj+"", new ArrayList<Section>());
				}
			}
		}
		return dMap;
	}
	/**
	 * 切割原有列表，重建新事件
	 */
	public List<WeekViewEvent> renewEvent(List<WeekViewEvent> weeks,
			WeekViewEvent newWeek) {
		List<WeekViewEvent> rsList = new ArrayList<>();
		Map<String, List<Section>> dMap = getSectionData(weeks, newWeek);
		// baseTime is the new event's own start calendar and is moved to each section's hours, so
		// newWeek's start time stays changed afterward. setTime gives each event its own copy.
		Calendar baseTime = newWeek.getStartTime();
		for (Object key : dMap.keySet()) {
			List<Section> sList = dMap.get(key);
			for (Section sec : sList) {
				WeekViewEvent week = new WeekViewEvent();
				week.setName(key + "");
				baseTime.set(Calendar.HOUR_OF_DAY, sec.x);
				Calendar sTime = Calendar.getInstance();
				sTime.setTime(baseTime.getTime());
				week.setStartTime(sTime);
				baseTime.set(Calendar.HOUR_OF_DAY, sec.y);
				Calendar eTime = Calendar.getInstance();
				eTime.setTime(baseTime.getTime());
				week.setEndTime(eTime);
				// The id is the current time in milliseconds at creation, and the colour follows
				// the name.
				week.setId(System.currentTimeMillis());
				week.setColor(app.getSubjectColor(week.getName()));
				rsList.add(week);
			}
		}
		return rsList;
	}

	/**
	 * Started from the host activity with REQUEST_CODE_OPTIONS. The title shows the name with the
	 * start date formatted as "M/d E".
	 */
	private void openMenu(WeekViewEvent event) {		
		editEvent = event;
		Intent intent = new Intent(activity,
				ContextMenuActivity.class);
		intent.putExtra("items", options);
		String title = event.getName()+"（"+
				DateUtils.dateToString(event.getStartTime().getTime(), "M/d E")+"）";
		intent.putExtra("title", title);
		activity.startActivityForResult(intent, REQUEST_CODE_OPTIONS);
	}
}

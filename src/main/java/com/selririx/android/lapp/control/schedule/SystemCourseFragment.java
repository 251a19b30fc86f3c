/*
 * Shows the subjects returned by app.getSystemSubjects() grouped by group name, and returns the
 * name of a tapped subject to the calling activity. initView reads the list, substitutes an empty
 * list for null, builds the group map and gives that map to SysSubjectAdapter together with a
 * click listener. The listener sends the tapped row's name text back as the "value" extra with
 * RESULT_OK and finishes the activity. Any exception during setup is printed and shown as a
 * page_init_error toast.
 */
package com.selririx.android.lapp.control.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.model.adapter.SysSubjectAdapter;
import com.selririx.android.lapp.model.entity.ScheduleSubjectEntity;
import com.selririx.android.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SystemCourseFragment extends BaseFragment {

	private SysSubjectAdapter adapter;
	private List<ScheduleSubjectEntity> dataList; // 系统课程数据源
	
	/** key：组名 value:课程列表 */
	private Map<String, List<ScheduleSubjectEntity>> sMap = new LinkedHashMap<String, List<ScheduleSubjectEntity>>();
	
	/**
	 * Guards initData so it runs once per fragment instance; initView is not guarded, so the list
	 * and map are rebuilt on every onActivityCreated.
	 */
	private boolean isLoad = false;
	
	private ListView subject_list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_schedule_course_system, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initView();
			if(!isLoad){
				initData();
				isLoad = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}
	
	private void initView(){
		dataList = app.getSystemSubjects();
		if(dataList == null){  // 用户没有系统课程,数据放入空集合
			dataList = new ArrayList<ScheduleSubjectEntity>();
		}
		// 将列表数据转换为map
		toGroupMap();
		subject_list = fList(R.id.subject_list);
		// The adapter receives sMap itself, so toGroupMap must fill it before this line.
		adapter = new SysSubjectAdapter(sMap, activity, new SubjectItemClick());
		subject_list.setAdapter(adapter);
	}
	
	private void initData(){
		
	}

	/** 课程列表 转map */
	private void toGroupMap(){
		// Example: subjects A (group "Math"), B ("Art"), C ("Math") give {"Math": [A, C], "Art":
		// [B]}, with groups in first-seen order because sMap is a LinkedHashMap.
		List<ScheduleSubjectEntity> sList = null;
		// Clearing first stops a repeated initView from appending every subject a second time.
		sMap.clear();
		for (ScheduleSubjectEntity subject : dataList) {
			
			if(!sMap.containsKey(subject.getGroupName())){   //if has not the group
				sList = new ArrayList<ScheduleSubjectEntity>();
				sMap.put(subject.getGroupName(), sList);
			} else {
				sList = sMap.get(subject.getGroupName());
			}
			sList.add(subject);
		}
	}
	
	class SubjectItemClick implements SysSubjectAdapter.OnSubjectItemClickListener{
		@Override
		public void click(View v) {
			// Only the text shown in the row's name view is returned, not the entity, so the
			// caller receives a plain string.
			TextView nameView = (TextView) v.findViewById(R.id.name);
			Intent intent = new Intent();
			intent.putExtra("value", nameView.getText().toString());
			// The result is set before finish() so that it is delivered to the activity that
			// started this one.
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
	
	
}

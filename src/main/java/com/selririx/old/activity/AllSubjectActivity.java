/*
 * Lists subjects grouped by group name and returns the picked subject's name to the caller as the
 * "value" extra with RESULT_OK. On start it reads subjects through app.getSystemSubjects; when
 * none exist it shows an EmptyView footer whose reload callback waits one second and then runs
 * GetSubjectTask. That task fetches the subject list over HTTP, stores the JSON under
 * "l_system_course" with ShareUtils, and reads the subjects through app again before building the
 * grouped adapter.
 */
package com.selririx.old.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.model.adapter.SysSubjectAdapter;
import com.selririx.android.lapp.model.adapter.SysSubjectAdapter.OnSubjectItemClickListener;
import com.selririx.android.lapp.model.entity.ScheduleSubjectEntity;
import com.selririx.android.lib.common.EmptyView;
import com.selririx.android.lib.common.EmptyView.OnloadData;
import com.selririx.old.Constant;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.android.lib.utils.ShareUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 所有课程列表
 *
 */
public class AllSubjectActivity extends BaseActivity {
	private ListView subjectView;
	private List<ScheduleSubjectEntity> dataList;
	//无数据时显示的页面
	private EmptyView emptyView;
	private SysSubjectAdapter adapter;
	/**
	 * Group name to its subjects; a LinkedHashMap keeps groups in the order they are first seen.
	 */
	private Map<String, List<ScheduleSubjectEntity>> sMap = new LinkedHashMap<String, List<ScheduleSubjectEntity>>();
	/**
	 * Created with the activity, so the delayed reload is posted to the thread that built it.
	 */
	private Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_subject);
		try{
			initPage();
			initData();
		}catch(Exception e){
			e.printStackTrace();
			Pop.popShort(this, Constant.PAGE_ERROR);
		}
	}

	private void initPage()throws Exception{
		subjectView=(ListView) findViewById(R.id.subject_list);
		emptyView=new EmptyView(this, new LoadSubjectData());
		emptyView.setTip(R.string.no_subject);
	}
	
	
	@SuppressLint("NewApi")
	private void initData(){
		//把课程取出来
		dataList=app.getSystemSubjects();
		// Null and an empty list are handled alike: both show the empty view.
		if(dataList==null||dataList.size()==0){
			subjectView.addFooterView(emptyView);
			// A footer shows only in a list with an adapter: an empty one until the reload.
			subjectView.setAdapter(new SysSubjectAdapter(null, this, new SubjectItemClick()));
		}else{
			toGroupMap();
			adapter=new SysSubjectAdapter(sMap, this, new SubjectItemClick());
			subjectView.setAdapter(adapter);
		}
	}
	
	//按分组名归类课程
	private void toGroupMap() {
		// Appends each subject to its group's list, creating the list at the group's first
		// subject. For groups A, B, A the map becomes A with the first and third subjects, then B
		// with the second.
		List<ScheduleSubjectEntity> sList = null;
		for (ScheduleSubjectEntity s : dataList) {
			if (!sMap.containsKey(s.getGroupName())) {
				sList = new ArrayList<ScheduleSubjectEntity>();
				sMap.put(s.getGroupName(), sList);
			} else {
				sList = sMap.get(s.getGroupName());
			}
			sList.add(s);
		}
	}
	
	
	
	
	//点击事件
	class SubjectItemClick implements OnSubjectItemClickListener{
		@Override
		public void click(View v) {
			// Returns the text shown in the row's name view, not an id.
			TextView t=(TextView) v.findViewById(R.id.name);
			Intent intent=new Intent();
			intent.putExtra("value", t.getText());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	
	//选择课程并返回
	public void selectSubject(View v){
		// Same result as SubjectItemClick.click, for a view passed in directly.
		TextView name=(TextView) v.findViewById(R.id.name);
		Intent intent=new Intent();
		intent.putExtra("value", name.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * 获取课程列表
	 * @return 课程列表JSON字符串
	 */
	private String getSubject(){
		ExJSONObject rsJson=new ExJSONObject();
		Http http=Http.getInstance();
		try {
			rsJson=http.GetJson(Api.getSubject(), Constant.STRING_NULL);
			// A response carrying an errorCode key counts as failure, as does any exception; both
			// give null.
			if(rsJson.containtKey("errorCode"))
				return null;
			return rsJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void back(View v) {
		finish();
	}

	
	class LoadSubjectData implements OnloadData{
		/**
		 * Waits 1000 ms, then starts the task from the handler.
		 */
		@Override
		public void loadData() {
			//延迟执行load方法
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					(new GetSubjectTask()).execute();
				}
			}, 1000);
		}
	}
	
	class GetSubjectTask extends AsyncTask<Void,Void,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return getSubject();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result, or a list still empty after saving, calls emptyView.stop and leaves
			// the footer in place.
			if(result==null)
				emptyView.stop();
			else{
				// Saved before the list is read again through app.getSystemSubjects on the next
				// line.
				ShareUtils.save(AllSubjectActivity.this, "l_system_course", result);
				dataList=app.getSystemSubjects();
				if(dataList==null||dataList.size()==0){
					emptyView.stop();
				}else{
					// The footer is removed before the real adapter is set, so the empty view no
					// longer shows once data exists.
					subjectView.removeFooterView(emptyView);
					toGroupMap();
					adapter=new SysSubjectAdapter(sMap, AllSubjectActivity.this, new SubjectItemClick());
					subjectView.setAdapter(adapter);
					super.onPostExecute(result);
				}
			}
		}
	}
}

/*
 * Lets a teacher mark which morning, afternoon and evening slots of each day are taken, one week
 * at a time, and uploads the result. onCreate loads the teacher's entries through getKeshi into
 * keshiList, which then serves as the working copy. Grid taps edit it through setKeshiList, week
 * changes redraw from it via setGrid and convertKeshi, and saveKeshi posts it. onClick shifts
 * currentDate, then fillDateWeek must update the header and arrow before setGrid rebuilds the
 * adapter.
 */
package com.selririx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.adapter.KeshiAdapter;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.util.DateUtil;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.Pop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeshiEditGridActivity extends Activity implements View.OnClickListener{
	private String teacherId;			//老师id
	private TextView dateWeek;  //顶部日期显示

	private GridView keshiGrid; //课时表格显示

	private TextView upZhou;//上一周时间显示
	private TextView nextZhou;//下一周时间显示

	private Date currentDate;//显示的时间

	/**
	 * Seven labels for each period, in order, so grid position p belongs to period p / 7 and to
	 * day p % 7 of the week, which matches the index the click handler computes.
	 */
	private String[] durations = {"上","上","上","上","上","上","上","下","下","下","下","下","下","下","晚","晚","晚","晚","晚","晚","晚"};
	private JSONArray keshi;
	private List<JSONObject> keshiList;
	/**
	 * 7*24*3600 = 604800 still fits in an int, and the trailing 1000L widens the product to a
	 * long, giving 604800000.
	 */
	private Long days7_time = 7*24*3600*1000L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_keshi_edit);
		currentDate = new Date();
		keshiList = new ArrayList<JSONObject>();
		try {
			teacherId = getIntent().getExtras().getString("teacherId");
			ExJSONObject rsJson = getKeshi();
			if (rsJson != null) {
				keshi = rsJson.getJSONArray("keshi");
				for (int i = 0; i < keshi.length(); i++) {
					JSONObject kj = keshi.getJSONObject(i);
					// Tagging each loaded entry with teacherId gives it the same fields as entries
					// added by setKeshiList, so the whole list can be posted as is.
					kj.put("teacherId", teacherId);
					keshiList.add(kj);
				}
			}else{
				keshi = new JSONArray();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			keshi = new JSONArray();
		}

		keshiGrid = (GridView)findViewById(R.id.grid_keshi);
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < durations.length; i++) {
			aList.add(durations[i]);
		}

		// The first draw uses the server array and the current week; later redraws go through
		// setGrid, which builds from keshiList instead.
		KeshiAdapter adapter = new KeshiAdapter(aList,this,keshi,DateUtil.getCurrentWeekDate());
		keshiGrid.setAdapter(adapter);

		keshiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long row) {
				List<Date> dList = DateUtil.getWeekDate(currentDate);
				// 表格按周排列，换算成该周中的日期下标
				int index = Integer.parseInt((row+1)%7+"");
				if (index==0) {
					index = 6;
				}else{
					index = index -1;
				}
				// Only days not before today can be toggled.
				if (DateUtil.dateToString(dList.get(index), "yyyy-MM-dd").compareTo(DateUtil.dateToString(new Date(), "yyyy-MM-dd")) >= 0) {
					TextView t = (TextView)v.findViewById(R.id.keshi_duration);
					LinearLayout c = (LinearLayout)v.findViewById(R.id.keshi_item_container);
					int green = R.color.green;
					int white = R.color.white;
					int blackFont  = v.getResources().getColor(R.color.high_black);
					int whiteFont  = v.getResources().getColor(R.color.white);
					int current  = t.getCurrentTextColor();
					// Selection is read from the text color rather than stored. Black text means
					// the slot is unset, so the tap turns it green with white text and adds an
					// entry; any other color resets it and removes the matching entries.
					if(blackFont == current){
						c.setBackgroundResource(green);
						t.setTextColor(whiteFont);
						setKeshiList(1, dList.get(index),t.getText().toString());
					}else{
						c.setBackgroundResource(white);
						t.setTextColor(blackFont);
						setKeshiList(0, dList.get(index),t.getText().toString());
					}
				}
			}
		});

		upZhou = (TextView)findViewById(R.id.up_zhou);
		nextZhou = (TextView)findViewById(R.id.next_zhou);
		dateWeek = (TextView)findViewById(R.id.detail_week_date);
		
		upZhou.setOnClickListener(this);
		nextZhou.setOnClickListener(this);
		dateWeek.setOnClickListener(this);
		
		forbitUpZhou();
		fillDateWeek();
	}
	
	private void setKeshiList(int action,Date date,String duration){
		String s = "";
		if (duration.equals("晚")) {
			s = "n";
		}else if(duration.equals("上")){
			s = "am";
		}else{
			s= "pm";
		}
		try {
			if (action == 0) {
				// Removes every entry whose date part (classDate up to the first space) and period
				// match, so duplicates go too; i-- re-checks the slot after the list shifts left.
				for (int i = 0; i < keshiList.size(); i++) {
					JSONObject data = keshiList.get(i);
					String d1 = DateUtil.dateToString(date, "yyyy-MM-dd");
					String d2 = data.getString("classDate").toString().split(" ")[0];
					if (d1.equals(d2) && s.equals(data.getString("classDuration"))) {
						keshiList.remove(i);
						i--;
					}
				}
			}else{
				JSONObject data = new JSONObject();
				data.put("classDate", DateUtil.dateToString(date));
				data.put("classDuration", s);
				data.put("teacherId", teacherId);
				keshiList.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the whole list as one JSON string in the list parameter. errorCode "0" closes the
	 * screen; any other code, or an exception, shows a failure toast and keeps the edits.
	 */
	public void saveKeshi(View v){
		ExJSONObject rs = new ExJSONObject();
		Http http = Http.getInstance();
		try {
			ExJSONObject param = new ExJSONObject();
			param.putValue("list", new JSONArray(keshiList).toString());
			param.putValue("teacherId", teacherId);
			rs = http.PostJson(Api.newKeshi(), param.toString());
			if ("0".equals(rs.getString("errorCode"))) {
				Pop.popLong(this, "设置成功");
				finish();
			}else {
				Pop.popLong(this, "设置失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popLong(this, "设置失败");
		}
	}
	
	/**
	 * Returns the response only when it has no errorCode key; an error code or any exception gives
	 * null.
	 */
	private ExJSONObject getKeshi(){
		ExJSONObject keshiJson = null;
		ExJSONObject rs = new ExJSONObject();
		Http http = Http.getInstance();
		try {
			ExJSONObject param = new ExJSONObject();
			param.putValue("id", teacherId);
			rs = http.GetJson(Api.getTeacherKeshi(), param.toString());
			if (!rs.containtKey("errorCode")) {
				keshiJson = rs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keshiJson;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_zhou:
			currentDate.setTime(currentDate.getTime()-days7_time);
			fillDateWeek();
			setGrid();
			break;
		case R.id.detail_week_date:
			currentDate = new Date();
			fillDateWeek();
			setGrid();
			break;
		case R.id.next_zhou:
			currentDate.setTime(currentDate.getTime()+days7_time);
			fillDateWeek();
			setGrid();
			break;
		default:
			break;
		}
	}

	public void setGrid(){
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < durations.length; i++) {
			aList.add(durations[i]);
		}
		// Built from keshiList so taps that are not yet saved stay visible when moving between
		// weeks.
		KeshiAdapter adapter = new KeshiAdapter(aList,this,convertKeshi(),DateUtil.getWeekDate(currentDate));
		keshiGrid.setAdapter(adapter);
	}
	
	private JSONArray convertKeshi(){
		JSONArray ary = new JSONArray();
		for (JSONObject map : keshiList) {
			ary.put(map);
		}
		return ary;
	}

	public void fillDateWeek(){
		List<Date> dList = DateUtil.getWeekDate(currentDate);
		String sDate = DateUtil.dateToString(dList.get(0),"MM月dd日");
		String eDate = DateUtil.dateToString(dList.get(6),"dd日");
		Date cD = new Date();
		boolean isThis = false;
		// True for the current or an earlier week; a later week gets the return-to-this-week
		// prefix, a clickable header and an enabled back arrow.
		if (cD.compareTo(dList.get(0))>=0) {
			isThis = true;
		}
		String prefix = "";
		if (isThis) {
			prefix = "本周";
			dateWeek.setClickable(false);
			forbitUpZhou();
		}else{
			prefix = "返回本周";
			useUpZhou();
			dateWeek.setClickable(true);
		}
		dateWeek.setText(prefix+"\r\n"+sDate+"~"+eDate);
	}

	/**
	 * onCreate calls this after setOnClickListener, because setting a listener makes a view
	 * clickable again.
	 */
	public void forbitUpZhou(){
		upZhou.setClickable(false);
		upZhou.setTextColor(getResources().getColor(R.color.gray_pressed));
	}

	public void useUpZhou(){
		upZhou.setClickable(true);
		upZhou.setTextColor(getResources().getColor(R.color.high_black));
	}

	public void back(View v){
		this.finish();
	}
}

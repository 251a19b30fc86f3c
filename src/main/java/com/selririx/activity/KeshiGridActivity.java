/*
 * Shows a teacher's schedule read-only, one week at a time, from a JSON array passed as the keshi
 * intent extra. The array is parsed once in onCreate. The arrows and header only move currentDate,
 * and each move calls fillDateWeek to relabel the header and set the arrow state, then setGrid to
 * rebuild the adapter over the same array.
 */
package com.selririx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.adapter.KeshiAdapter;
import com.selririx.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class KeshiGridActivity extends Activity  implements View.OnClickListener{
	private TextView dateWeek;  //顶部日期显示

	private GridView keshiGrid; //课时表格显示

	private TextView upZhou;//上一周时间显示
	private TextView nextZhou;//下一周时间显示

	private Date currentDate;//显示的时间

	private String[] durations = {"上","上","上","上","上","上","上","下","下","下","下","下","下","下","晚","晚","晚","晚","晚","晚","晚"};
	private JSONArray keshi;
	private Long days7_time = 7*24*3600*1000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_keshi);

		currentDate = new Date();
		try {
			// A JSON parse failure falls back to an empty array, so the grid still draws.
			keshi = new JSONArray(getIntent().getExtras().getString("keshi"));
		} catch (JSONException e) {
			e.printStackTrace();
			keshi = new JSONArray();
		}

		keshiGrid = (GridView)findViewById(R.id.grid_keshi);
		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < durations.length; i++) {
			aList.add(durations[i]);
		}

		KeshiAdapter adapter = new KeshiAdapter(aList,this,keshi,DateUtil.getCurrentWeekDate());
		keshiGrid.setAdapter(adapter);

		upZhou = (TextView)findViewById(R.id.up_zhou);
		nextZhou = (TextView)findViewById(R.id.next_zhou);
		dateWeek = (TextView)findViewById(R.id.detail_week_date);

		upZhou.setOnClickListener(this);
		nextZhou.setOnClickListener(this);
		dateWeek.setOnClickListener(this);

		// Placed after setOnClickListener, which would otherwise leave the back arrow clickable;
		// the first page is always the current week.
		forbitUpZhou();
		fillDateWeek();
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
		// Unlike the edit screen, the same parsed array is reused unchanged; only the week dates
		// passed to the adapter differ.
		KeshiAdapter adapter = new KeshiAdapter(aList,this,keshi,DateUtil.getWeekDate(currentDate));
		keshiGrid.setAdapter(adapter);
	}

	public void fillDateWeek(){
		List<Date> dList = DateUtil.getWeekDate(currentDate); 
		String sDate = DateUtil.dateToString(dList.get(0),"MM月dd日");
		String eDate = DateUtil.dateToString(dList.get(6),"dd日");
		Date cD = new Date();
		boolean isThis = false;
		// Only a week starting after now fails this test. That case enables the back arrow and
		// makes the header a clickable way back.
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

/*
 * Read-only week view of slots passed in as a JSON string under the "keshi" extra. onCreate parses
 * that array once and shows the current week. onClick moves currentDate by a week or resets it to
 * today, then relabels the header and rebuilds the adapter from the same array. Previous-week
 * navigation is disabled whenever the shown week starts on or before today, so browsing stays
 * within this week and later ones.
 */
package com.selririx.old.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.adapter.KeshiAdapter;
import com.selririx.old.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class KeshiGridActivity extends BaseActivity
implements View.OnClickListener{

	private GridView keshiGrid;

	private String[] durations = new String[]{
			"上","上","上","上","上","上","上",
			"下","下","下","下","下","下","下",
			"晚","晚","晚","晚","晚","晚","晚"};

	private JSONArray keshi;

	private TextView upZhou;
	private TextView nextZhou;
	private TextView dateWeek;

	private Date currentDate = new Date();
	private Long days7_time = 1000*60*60*24*7L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keshi);
		try {
			// Malformed JSON falls back to an empty array, so the grid still renders.
			keshi = new JSONArray(getIntent().getExtras().getString("keshi"));
		} catch (JSONException e) {
			e.printStackTrace();
			keshi = new JSONArray();
		}

		keshiGrid = (GridView)findViewById(R.id.grid_keshi);
		ArrayList<String> aList = new ArrayList<String>();
		for(int i=0;i<this.durations.length;i++){
			aList.add(durations[i]);
		}
		KeshiAdapter adapter = new KeshiAdapter(aList, this, keshi,DateUtil.getCurrentWeekDate());
		keshiGrid.setAdapter(adapter);

		this.upZhou = (TextView) this.findViewById(R.id.up_zhou);
		this.nextZhou = (TextView) this.findViewById(R.id.next_zhou);
		this.dateWeek = (TextView) this.findViewById(R.id.detail_week_date);

		upZhou.setOnClickListener(this);
		nextZhou.setOnClickListener(this);
		dateWeek.setOnClickListener(this);

		forbitUpZhou();
		fillDateWeek();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.up_zhou:
				// Mutates currentDate in place by 604,800,000 ms (seven days) in either direction.
				this.currentDate.setTime(this.currentDate.getTime() - this.days7_time );
				fillDateWeek();
				setGrid();
				break;
			case R.id.detail_week_date:
				this.currentDate = new Date();
				fillDateWeek();
				setGrid();
				break;
			case R.id.next_zhou:
				this.currentDate.setTime(this.currentDate.getTime() + this.days7_time );
				fillDateWeek();
				setGrid();
				break;
		}
	}

	public void setGrid(){
		ArrayList<String> aList = new ArrayList<String>();
		for(int i=0;i<this.durations.length;i++){
			aList.add(durations[i]);
		}
		// Always uses the array parsed in onCreate; nothing here changes it.
		KeshiAdapter adapter = new KeshiAdapter(aList, this, keshi, DateUtil.getWeekDate(currentDate));
		keshiGrid.setAdapter(adapter);
	}

	public void fillDateWeek(){
		List<Date> dList = DateUtil.getWeekDate(currentDate);
		String sDate = DateUtil.dateToString(dList.get(0),"MM月dd日");
		String eDate = DateUtil.dateToString(dList.get(6),"dd日");
		Date cD = new Date();
		// True for this week and earlier ones. Then "本周" is shown, the header stops taking clicks
		// and the previous-week button is disabled.
		boolean isThis = cD.compareTo(dList.get(0)) >= 0;
		String prefix = "";
		if(isThis){
			prefix = "本周";
			this.dateWeek.setClickable(false);
			forbitUpZhou();
		}else{
			prefix = "返回本周";
			useUpZhou();
			this.dateWeek.setClickable(true);
		}
		// For example, "返回本周", a line break, then "MM月dd日~dd日" when a later week is shown.
		this.dateWeek.setText(prefix+"\r\n"+sDate+"~"+eDate);
	}

	public void forbitUpZhou(){
		this.upZhou.setClickable(false);
		this.upZhou.setTextColor(this.getResources().getColor(R.color.gray_pressed));
	}

	public void useUpZhou(){
		this.upZhou.setClickable(true);
		this.upZhou.setTextColor(this.getResources().getColor(R.color.high_black));
	}

	@Override
	public void back(View v){
		finish();
	}

}

/*
 * Lets a teacher mark which morning, afternoon and evening slots of a week they take, then posts
 * the set. onCreate fetches the current entries through getKeshi and tags each with teacherId. It
 * copies them into keshiList, the working set that grid taps change through setKeshiList. Week
 * navigation mutates currentDate, relabels the header in fillDateWeek and rebuilds the adapter
 * from keshiList in setGrid. As a result, unsaved taps stay visible across weeks. saveKeshi sends
 * keshiList and closes the screen on errorCode "0".
 */
package com.selririx.old.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.adapter.KeshiAdapter;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.DateUtil;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeshiEditGridActivity extends BaseActivity
								   implements View.OnClickListener{

	private GridView keshiGrid;

	/**
	 * 21 cells in three rows of seven: row 0 is "上" (sent as "am"), row 1 "下" ("pm") and row 2 "晚"
	 * ("n"), matching setKeshiList.
	 */
	private String[] durations = new String[]{
			"上","上","上","上","上","上","上",
			"下","下","下","下","下","下","下",
			"晚","晚","晚","晚","晚","晚","晚"};

	private JSONArray keshi;

	private List<JSONObject> keshiList;

	private TextView upZhou;
	private TextView nextZhou;
	private TextView dateWeek;

	private Date currentDate = new Date();
	/**
	 * One week in milliseconds: 604,800,000.
	 */
	private Long days7_time = 1000*60*60*24*7L;

	private String teacherId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keshi_edit);
		keshiList = new ArrayList<JSONObject>();
		try {
			this.teacherId = getIntent().getExtras().getString("teacherId");
			ExJSONObject rsJson = getKeshi();
			// getKeshi returns null on any failure, which leaves an empty array and an empty
			// working list.
			if(rsJson != null){
				keshi = rsJson.getJSONArray("keshi");
				for(int i=0;i<keshi.length();i++){
					JSONObject kj = keshi.getJSONObject(i);
					// teacherId is added so fetched entries have the same fields as ones created
					// by setKeshiList.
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

		keshiGrid = (GridView) findViewById(R.id.grid_keshi);
		ArrayList<String> aList = new ArrayList<String>();
		for(int i=0;i<this.durations.length;i++){
			aList.add(durations[i]);
		}
		KeshiAdapter adapter = new KeshiAdapter(aList, this, keshi, DateUtil.getCurrentWeekDate());
		keshiGrid.setAdapter(adapter);
		keshiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v,
					int pos, long row) {
				List<Date> dList = DateUtil.getWeekDate(currentDate);
				// 网格按行排列，每行7天
				int index = Integer.parseInt(""+(row+1)%7);
				if(index==0){
					index = 6;
				}else{
					index = index-1;
				}
				// Days before today can't be changed.
				if(DateUtil.dateToString(dList.get(index), DateUtil.YMD).compareTo(DateUtil.dateToString(new Date(), DateUtil.YMD)) < 0){
					return;
				}

				TextView t = (TextView)v.findViewById(R.id.keshi_duration);
				LinearLayout c = (LinearLayout)v.findViewById(R.id.keshi_item_container);

				int green = R.color.green;
		        int white = R.color.white;

		        int middleFont = v.getResources().getColor(R.color.middle_grey);
		        int blackFont = v.getResources().getColor(R.color.high_black);
		        int whiteFont = v.getResources().getColor(white);

		        // The text color carries the cell state. high_black means unselected, so a tap
		        // selects it and adds an entry. Any other color except middle_grey means selected,
		        // so a tap clears it and removes entries. middle_grey cells ignore taps.
		        int current = t.getCurrentTextColor();

		        if(blackFont == current){
		        	c.setBackgroundResource(green);
		        	t.setTextColor(whiteFont);
		        	setKeshiList(1,dList.get(index),t.getText().toString());
		        }else if (middleFont != current){
		        	c.setBackgroundResource(white);
		        	t.setTextColor(blackFont);
		        	setKeshiList(0,dList.get(index),t.getText().toString());
		        }

			}
		});

		this.upZhou = (TextView) this.findViewById(R.id.up_zhou);
		this.nextZhou = (TextView) this.findViewById(R.id.next_zhou);
		this.dateWeek = (TextView) this.findViewById(R.id.detail_week_date);

		upZhou.setOnClickListener(this);
		nextZhou.setOnClickListener(this);
		dateWeek.setOnClickListener(this);

		forbitUpZhou();
		fillDateWeek();
	}


	/**
	 *
	 * @param action： 0 remove 1 add
	 * @param date
	 * @param duration
	 */
	private void setKeshiList(int action,Date date,String duration) {
		// "晚" maps to "n" and "上" to "am"; any other label maps to "pm".
		String s = duration.equals("晚")? "n" : (duration.equals("上") ? "am" : "pm");
		try {

			if(action == 0){
				// Removes every entry whose classDate, cut at the first space, equals the tapped
				// day and whose duration matches. Decrementing i re-examines the element shifted
				// into the removed slot, so back-to-back duplicates are both removed.
				for(int i=0;i<keshiList.size(); i++){
					JSONObject data = keshiList.get(i);
					String d1 = DateUtil.dateToString(date, "yyyy-MM-dd");
					String d2 = data.getString("classDate").toString().split(" ")[0];
					if (d1.equals(d2)
							&& s.equals(data.getString("classDuration"))) {
						keshiList.remove(i);
						i = i - 1;
					}
				}
			}else{
				// Added without checking for an existing entry; the color state in the click
				// handler is what keeps a slot from being added twice.
				JSONObject data = new JSONObject();
				data.put("classDate", DateUtil.dateToString(date));
				data.put("classDuration", s);
				data.put("teacherId", this.teacherId);

				keshiList.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void saveKeshi(View v){

		@SuppressWarnings("unused")
		ExJSONObject rsJson = new ExJSONObject();

		Http http = Http.getInstance();
		try {
			ExJSONObject param = new ExJSONObject();
			// The list is sent as a JSON string nested inside the parameters, not as a JSON array.
			param.putValue("list", new JSONArray(this.keshiList).toString());
			param.putValue("teacherId", this.teacherId);
			app.setAuth(param);
			rsJson = http.PostJson(Api.newKeshi(), param.toString());
			// Only errorCode "0" counts as success and closes the screen; anything else, including
			// an exception, shows the failure message.
			if ("0".equals(rsJson.getString("errorCode"))) {
				Pop.popLong(this, "设置成功");
				this.finish();
			} else {
				Pop.popLong(this, "设置失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popLong(this, "设置失败");
		}
	}

	private ExJSONObject getKeshi(){
		ExJSONObject rsJson = new ExJSONObject();

		Http http = Http.getInstance();
		try {
			ExJSONObject param = new ExJSONObject();
			param.putValue("id", this.teacherId);
			app.setAuth(param);
			rsJson = http.GetJson(Api.getTeacherKeshi(), param.toString());
			// Any response carrying errorCode is treated as failure, so a successful reply must
			// omit that key.
			if(rsJson.containtKey("errorCode")){
				return null;
			}else{
				return rsJson;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.up_zhou:
			// Mutates the shared Date in place to step back one week.
			this.currentDate.setTime(this.currentDate.getTime() - this.days7_time );
			fillDateWeek();
			setGrid();
			break;
		case R.id.detail_week_date:
			// Returns to the week containing today.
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
		// Built from keshiList, not the fetched array, so selections made but not yet saved show
		// up.
		KeshiAdapter adapter = new KeshiAdapter(aList, this, convertKeshi(), DateUtil.getWeekDate(currentDate));
		keshiGrid.setAdapter(adapter);
	}

	private JSONArray convertKeshi(){
		JSONArray ary = new JSONArray();
		for(JSONObject map:this.keshiList){
			ary.put(map);
		}

		return ary;
	}


	public void fillDateWeek(){
		List<Date> dList = DateUtil.getWeekDate(currentDate);
		String sDate = DateUtil.dateToString(dList.get(0),"MM月dd日");
		String eDate = DateUtil.dateToString(dList.get(6),"dd日");
		Date cD = new Date();
		// True when now is on or after the first day shown, that is, for this week and earlier
		// ones. Then the previous-week button is disabled, so weeks before the current one can't
		// be reached.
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
		// For example, "本周", a line break, then "MM月dd日~dd日" for the first and seventh day.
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

/*
 * Colours a three-row weekly grid of session cells: positions 0..6 are the "am" row, 7..13 are
 * "pm", and 14 onward are "n", while position % 7 picks the day from zhous. A cell is green when
 * keshiArray holds an entry whose classDate day and classDuration both match it, and white
 * otherwise. The two-argument constructor uses an empty array and DateUtil's current week, so none
 * of its cells turn green.
 */
package com.selririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeshiAdapter extends BaseAdapter{

	private LayoutInflater mInflater;

	private ArrayList<String> list;
	
	private JSONArray keshiArray;
	
	/**
	 * Captured once when the adapter is created, so the past-day test compares against that day,
	 * not the day getView runs.
	 */
	private Date currentDate = new Date();
	
	private List<Date> zhous;

	//从父窗口传过来的参数,刷新BaseAdapter需要
	public KeshiAdapter(ArrayList<String> list,Context c) {
		mInflater = LayoutInflater.from(c);
		this.list = list;
		this.keshiArray = new JSONArray();
		this.zhous = DateUtil.getCurrentWeekDate();
	}
	
	public KeshiAdapter(ArrayList<String> list,Context c,JSONArray keshiArray, List<Date> zhous) {
		mInflater = LayoutInflater.from(c);
		this.list = list;
		this.keshiArray = keshiArray;
		this.zhous = zhous;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_keshi, null);
			holder.keshiDuration = (TextView) convertView.findViewById(R.id.keshi_duration);
			holder.keshiItemContainer = (LinearLayout) convertView.findViewById(R.id.keshi_item_container);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(list.size() > 0){
			// zhous must hold at least seven dates, one per column.
			Date sDate = zhous.get(position % 7);
			String date = DateUtil.dateToString(sDate,"yyyy-MM-dd");
			System.out.println(date);
			// For example, position 9 is in the second row, so it gets "pm" and the third date of
			// zhous.
			String durationFlag = "am";
			if(position >= 7*2){
				durationFlag = "n";
			}else if(position >= 7){
				durationFlag = "pm";
			}
			String dataStr = list.get(position);
			try {
				holder.keshiDuration.setText(dataStr);
				boolean haveDate = false;
				for(int i = 0; i < keshiArray.length(); i++){
					JSONObject keshi = keshiArray.getJSONObject(i);
					String classDate = keshi.getString("classDate").split(" ")[0];
					// org.json's getString throws when a key is missing; the catch below then
					// leaves the cell with only its label set.
					if(date.equals(classDate) && durationFlag.equals(keshi.getString("classDuration"))){
						haveDate = true;
						break;
					}
				}
				// Days before the current date are greyed on a white background and returned early,
				// so the booked background is not applied to them.
				if(date.compareTo(DateUtil.dateToString(currentDate,"yyyy-MM-dd")) < 0){
					holder.keshiItemContainer.setBackgroundResource(R.color.white);
					holder.keshiDuration.setTextColor(convertView.getResources().getColor(R.color.middle_grey));
					return convertView;
				}
				if(haveDate){
					holder.keshiItemContainer.setBackgroundResource(R.color.green);
					holder.keshiDuration.setTextColor(convertView.getResources().getColor(R.color.white));
				}else{
					holder.keshiItemContainer.setBackgroundResource(R.color.white);
					holder.keshiDuration.setTextColor(convertView.getResources().getColor(R.color.high_black));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView keshiDuration;
		LinearLayout keshiItemContainer;
	}

}

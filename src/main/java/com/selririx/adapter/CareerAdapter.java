/*
 * Turns a list of JSON strings, one per career entry, into rows that show a date range and a
 * summary. Each row view is inflated from view_career once, and its two TextViews are cached in a
 * ViewHolder on the view's tag, so recycled rows skip findViewById.
 */
package com.selririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.util.ExJSONObject;

import java.util.ArrayList;

public class CareerAdapter extends BaseAdapter{

	private LayoutInflater mInflater;

	private ArrayList<String> list;
	
	//从父窗口传过来的参数,刷新BaseAdapter需要
	public CareerAdapter(ArrayList<String> list,Context c) {
		mInflater = LayoutInflater.from(c);
		this.list = list;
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
			convertView = mInflater.inflate(R.layout.view_career, null);
			holder.careerDate = (TextView) convertView.findViewById(R.id.career_date);
			holder.careerSummary = (TextView) convertView.findViewById(R.id.career_summary);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {
			String dataStr = list.get(position);
			try {
				ExJSONObject dataJson = new ExJSONObject(dataStr);
				// Only the text before the first space of each time is shown, so values holding a
				// date and a time display as "beginDate~endDate".
				holder.careerDate.setText(dataJson.getString("beginTime").split(" ")[0] + "~" + dataJson.getString("endTime").split(" ")[0]);
				holder.careerSummary.setText(dataJson.getString("summary"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView careerDate;
		TextView careerSummary;
	}

}

/*
 * Binds career entries to list rows, each entry a JSON string with beginTime, endTime and summary.
 * Each row shows a date range and the summary, and inflated row views are reused through a
 * ViewHolder tag.
 */
package com.selririx.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.util.ExJSONObject;

import java.util.ArrayList;

public class CareerAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private LayoutInflater mInflater;

	public CareerAdapter(ArrayList<String> list, Context context) {
		mInflater = LayoutInflater.from(context);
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
			holder.careerDate = (TextView) convertView
					.findViewById(R.id.career_date);
			holder.careerSummary = (TextView) convertView
					.findViewById(R.id.career_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			String dataStr = list.get(position);
			try {
				ExJSONObject dataJson = new ExJSONObject(dataStr);
				// Keeps the text before the first space of each time. For example, "2015-09-01
				// 00:00:00" and "2016-06-30 00:00:00" show as "2015-09-01~2016-06-30".
				holder.careerDate
						.setText(dataJson.getString("beginTime").split(" ")[0]
								+ "~"
								+ dataJson.getString("endTime").split(" ")[0]); // 日期不要时分秒只要年月日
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

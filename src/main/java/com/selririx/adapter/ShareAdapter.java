/*
 * Turns a list of JSON strings, one per shared item, into rows with a heading and a summary. Both
 * TextViews are cached in a ViewHolder on each inflated view_share row, so recycled rows skip the
 * lookups.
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

public class ShareAdapter extends BaseAdapter{

	private LayoutInflater mInflater;

	private ArrayList<String> list;
	
	//从父窗口传过来的参数,刷新BaseAdapter需要
	public ShareAdapter(ArrayList<String> list,Context c) {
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
			convertView = mInflater.inflate(R.layout.view_share, null);
			holder.shareTitle = (TextView) convertView.findViewById(R.id.share_title);
			holder.shareSummary = (TextView) convertView.findViewById(R.id.share_summary);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {
			String dataStr = list.get(position);
			try {
				ExJSONObject dataJson = new ExJSONObject(dataStr);
				// The heading is the text of beginTime before its first space, then two spaces,
				// then the title; a beginTime such as "D T" contributes only "D".
				holder.shareTitle.setText(dataJson.getString("beginTime").split(" ")[0] + "  " +dataJson.getString("title"));
				holder.shareSummary.setText(dataJson.getString("summary"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView shareTitle;
		TextView shareSummary;
	}

}

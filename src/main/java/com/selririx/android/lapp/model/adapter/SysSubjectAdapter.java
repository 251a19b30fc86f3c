/*
 * Shows one row per map key: the key as a heading, and each subject in that key's list as a
 * clickable text chip inside a FlowLayout. Taps on a chip are passed to the listener with the
 * tapped TextView.
 */
package com.selririx.android.lapp.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.model.entity.ScheduleSubjectEntity;
import com.selririx.android.lib.flowlayout.FlowLayout;

import java.util.List;
import java.util.Map;

/**
 * 科目adapter
 */
public class SysSubjectAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private LayoutInflater inflater;
	private Map<String,List<ScheduleSubjectEntity>> sMap;
	private Object[] keys;
	private OnSubjectItemClickListener listener;
	private Context context;


	public SysSubjectAdapter(Map<String,List<ScheduleSubjectEntity>> sMap, Context context, OnSubjectItemClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.mInflater = LayoutInflater.from(context);
		this.sMap = sMap;
		if (sMap != null) {
			// Key order is fixed here from the map's iteration order, and keys added to the map
			// later are not shown; a null map gives zero rows.
			keys = sMap.keySet().toArray();
		} else {
			keys = new Object[0];
		}
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return keys.length;
	}
	@Override
	public Object getItem(int p) {
		return sMap.get(keys[p]);
		
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	private static class ViewHolder {
		FlowLayout container;
		TextView name;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_subject,null);
			holder.container = (FlowLayout) convertView.findViewById(R.id.subject_container);
			holder.name = (TextView) convertView.findViewById(R.id.subject_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A reused row still holds the previous key's chips, so they are cleared before refilling.
		holder.container.removeAllViews();
		if(keys.length > 0){
			// Keys come from a Map<String,...>, so turning the key back into a String finds the
			// same list.
			String key = keys[position]+"";
			holder.name.setText(key);
			List<ScheduleSubjectEntity> list = sMap.get(key);
			// The container was just cleared and has 0 children, so this returns early only when
			// the list is empty.
			if (holder.container.getChildCount() == list.size()) return convertView;
			for(ScheduleSubjectEntity s : list){
				holder.container.addView(subjectView(s.getName()));
			}
		}
		
		return convertView;
	}
	private LinearLayout subjectView(String name){
		LinearLayout l = (LinearLayout) inflater.inflate(R.layout.view_subject_text,null);
		TextView t = (TextView) l.findViewById(R.id.name);
		t.setText(name);
		t.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener from the constructor is called on every chip tap and must not be
				// null by then.
				listener.click(v);
			}
		});
		
		return l;
	}
	public static interface OnSubjectItemClickListener {
		public void click(View v);
	}
}

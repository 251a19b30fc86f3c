/*
 * Lists a teacher's subjects from TeacherSubject objects. Each row shows the id, name, hourly
 * price, class date and hour, type, address and description. Row views are inflated once and
 * reused through a ViewHolder tag. The long-click listener given to the constructor is attached to
 * each row's container when the row is inflated. An empty address or description gets fixed
 * placeholder text.
 */
package com.selririx.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.selririx.R;
import com.selririx.old.domain.TeacherSubject;
import com.selririx.old.util.DateUtil;
import com.selririx.android.lib.utils.Validate;

import java.util.ArrayList;

public class SubjectAdapter extends BaseAdapter {
	private ArrayList<TeacherSubject> list;
	private LayoutInflater mInflater;

	/**
	 * Null when the two-argument constructor is used.
	 */
	private android.view.View.OnLongClickListener listener;

	public SubjectAdapter(ArrayList<TeacherSubject> list, Context context,
			android.view.View.OnLongClickListener listener) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.listener = listener;
	}

	public SubjectAdapter(ArrayList<TeacherSubject> list, Context context) {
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
			convertView = mInflater.inflate(R.layout.view_subject, null);
			holder.id = (TextView) convertView.findViewById(R.id.subject_id);
			holder.name = (TextView) convertView
					.findViewById(R.id.subject_name);
			holder.type = (TextView) convertView
					.findViewById(R.id.subject_type);
			holder.money = (TextView) convertView
					.findViewById(R.id.subject_money);
			holder.classDate = (TextView) convertView
					.findViewById(R.id.subject_classDate);

			holder.subjectContainer = (LinearLayout) convertView
					.findViewById(R.id.my_subject_container);
			// Attached only when a row is inflated. Recycled rows keep it, and every row shares
			// this one listener.
			holder.subjectContainer.setOnLongClickListener(listener);

			holder.description = (TextView) convertView
					.findViewById(R.id.subject_description);
			holder.address = (TextView) convertView
					.findViewById(R.id.subject_address);
			holder.type = (TextView) convertView
					.findViewById(R.id.subject_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			TeacherSubject subject = list.get(position);
			// Logs the whole subject as JSON through fastjson on every bind.
			LogUtils.e(JSON.toJSONString(subject));
			try {
				holder.id.setText(subject.getId());
				holder.name.setText(subject.getSubjectName());
				// A money value of 80 shows as "¥ 80 元/时".
				holder.money.setText("¥ " + subject.getMoney() + " 元/时");
				// Parsed and reformatted so only the date shows; a date that doesn't parse shows as
				// it came.
				String date = subject.getClassDate();
				try {
					date = DateUtil.dateToString(DateUtil.stringToDate(date), "yyyy-MM-dd");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The hour from getClassTime follows the date after four spaces, with 时 appended.
				holder.classDate.setText(date + "    "
						+ subject.getClassTime() + "时");
				// Only a type of exactly "1" gets the 1对1 label. Any other value, null included,
				// shows 小班.
				if ("1".equals(subject.getType())) {
					holder.type.setText("1对1");
				} else {
					holder.type.setText("小班");
				}
				// Validate.isEmpty decides when the placeholder replaces the address, and the
				// description below follows the same rule.
				if (!Validate.isEmpty(subject.getAddress())) {
					holder.address.setText(subject.getAddress());
				} else {
					holder.address.setText("暂无详细地址");
				}
				if (!Validate.isEmpty(subject.getDescription())) {
					holder.description.setText(subject.getDescription());
				} else {
					holder.description.setText("暂无介绍");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView personNo;
		TextView type; // 1对1或小班
		TextView address;
		TextView description;
		LinearLayout c1;
		LinearLayout c2;

		TextView id;
		TextView name;
		TextView money;
		TextView classDate;
		LinearLayout subjectContainer;
	}
}

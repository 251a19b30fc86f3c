/*
 * Shows TeacherSubject objects as rows with id, name, hourly price and class type. Rows of type
 * "1" hide the head count and class date; every other type shows both. Views are inflated from
 * view_subject once and cached in a ViewHolder on the tag, and the optional long-click listener is
 * attached to each row's container at that point.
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
import com.selririx.old.domain.TeacherSubject;

import java.util.ArrayList;

public class SubjectAdapter extends BaseAdapter{

	private LayoutInflater mInflater;

	private ArrayList<TeacherSubject> list;

	/**
	 * Null with the two-argument constructor, which leaves row containers without a long-click
	 * handler.
	 */
	private View.OnLongClickListener listener;

	//从父窗口传过来的参数,刷新BaseAdapter需要
	public SubjectAdapter(ArrayList<TeacherSubject> list, Context c, View.OnLongClickListener listener) {
		mInflater = LayoutInflater.from(c);
		this.list = list;
		this.listener = listener;
	}
	
	//从父窗口传过来的参数,刷新BaseAdapter需要
	public SubjectAdapter(ArrayList<TeacherSubject> list, Context c) {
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
			convertView = mInflater.inflate(R.layout.view_subject, null);
			holder.id = (TextView) convertView.findViewById(R.id.subject_id);
			holder.name = (TextView) convertView.findViewById(R.id.subject_name);
			holder.type = (TextView) convertView.findViewById(R.id.subject_type);
			holder.money = (TextView) convertView.findViewById(R.id.subject_money);
			holder.personNo = (TextView) convertView.findViewById(R.id.subject_personNo);
			holder.classDate = (TextView) convertView.findViewById(R.id.subject_classDate);
			holder.subjectContainer = (LinearLayout) convertView.findViewById(R.id.subject_container);
			// Set only when a row is inflated; recycled rows keep it, which works because all rows
			// share the one listener.
			holder.subjectContainer.setOnLongClickListener(listener);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {
			TeacherSubject subject = list.get(position);
			try {
				holder.id.setText(subject.getId());
				holder.name.setText(subject.getSubjectName());
				// For example, a money value of 80 gives "¥ 80 元/时".
				holder.money.setText("\u00a5 " + subject.getMoney() + " 元/时");
				if("1".equals(subject.getType())){
					holder.type.setText("1对1");
					// Visibility is set in both branches because a recycled row may come from the
					// other type.
					holder.personNo.setVisibility(View.GONE);
					holder.classDate.setVisibility(View.GONE);
				}else{
					holder.type.setText("小班");
					holder.personNo.setText(subject.getPersonNo() + " 人");
					// Only the part of classDate before the first space is shown.
					holder.classDate.setText(subject.getClassDate().split(" ")[0]);
					holder.personNo.setVisibility(View.VISIBLE);
					holder.classDate.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView id;
		TextView name;
		TextView type;
		TextView money;
		TextView personNo;
		TextView classDate;
		LinearLayout subjectContainer;
	}
}

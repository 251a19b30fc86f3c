/*
 * Renders a weekly timetable grid from a list of cell labels, in rows of seven. Each cell takes
 * its day from the current week's dates at position % 7 and its time slot from its row. When a
 * lesson list is given, a cell whose date and slot match a TeacherKb shows that lesson's subject
 * name on green, and other slot cells turn white. Cells whose label is a weekday header get the
 * body background.
 */
package com.selririx.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.domain.TeacherKb;
import com.selririx.old.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KeBiaoAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private LayoutInflater mInflater;
	/**
	 * Null with the two-argument constructor, which leaves every cell showing only its label.
	 */
	private List<TeacherKb> kbList;
	private String[] zhous = { "时间", "周一", "周二", "周三", "周四", "周五", "周六",
			"周日" };
	/**
	 * Dates of the current week, computed when the adapter is built. It is indexed by position %
	 * 7, so it must hold at least seven entries.
	 */
	List<Date> zhousDate = DateUtil.getCurrentWeekDate();

	public KeBiaoAdapter(ArrayList<String> list, Context context) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public KeBiaoAdapter(ArrayList<String> list, Context context,
			List<TeacherKb> kbList) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.kbList = kbList;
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
			convertView = mInflater.inflate(R.layout.view_kb, null);
			holder.keshiDuration = (TextView) convertView
					.findViewById(R.id.keshi_duration);
			holder.keshiItemContainer = (LinearLayout) convertView
					.findViewById(R.id.keshi_item_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			String date = DateUtil.dateToString(zhousDate.get(position % 7),
					"yyyy-MM-dd");
			String dataStr = list.get(position);
			// Null for the first seven positions, so the lesson lookup below is skipped for that
			// row.
			String durationFlag = getDuration(position);
			try {
				holder.keshiDuration.setText(dataStr);
				if (containtWeek(dataStr)) {
					holder.keshiItemContainer
							.setBackgroundResource(R.color.body_bg);
				}
				if (kbList != null && kbList.size() > 0
						&& durationFlag != null) {
					boolean haveDate = false;
					TeacherKb cKb = null;
					for (TeacherKb kb : kbList) {
						// Only the part before the first space is compared, so a time of day on
						// classDate doesn't prevent a match.
						String classDate = kb.getClassDate().split(" ")[0];
						if (date.equals(classDate)
								&& durationFlag.equals(kb.getClassTime())) {
							haveDate = true;
							cKb = kb;
							break;
						}
					}
					if (haveDate) {
						holder.keshiDuration.setText(cKb.getSubjectName());
						holder.keshiDuration.setHint(cKb.getId());
						holder.keshiItemContainer
								.setBackgroundResource(R.color.green);
						holder.keshiDuration.setTextColor(convertView
								.getResources().getColor(R.color.white));
					} else {
						holder.keshiItemContainer
								.setBackgroundResource(R.color.white);
						holder.keshiDuration.setTextColor(convertView
								.getResources().getColor(R.color.high_black));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * Maps a grid position to a slot code by rows of seven: 7–13 is a1, 14–20 is a2, 21–27 is p1,
	 * 28–34 is p2, 35 and above is n, and below 7 is null. For example, position 16 gives a2 and
	 * is paired with the week date at index 2.
	 */
	private String getDuration(int position) {
		String durationFlag = null;
		if (position >= 7 && position < 14) {
			durationFlag = "a1";
		} else if (position >= 14 && position < 21) {
			durationFlag = "a2";
		} else if (position >= 21 && position < 28) {
			durationFlag = "p1";
		} else if (position >= 28 && position < 35) {
			durationFlag = "p2";
		} else if (position >= 35) {
			durationFlag = "n";
		}
		return durationFlag;
	}

	/**
	 * True only when the label equals one of the zhous entries exactly.
	 */
	private boolean containtWeek(String weekStr) {
		boolean flag = false;
		for (String zhou : zhous) {
			if (zhou.equals(weekStr)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private static class ViewHolder {
		TextView keshiDuration;
		LinearLayout keshiItemContainer;
	}
}

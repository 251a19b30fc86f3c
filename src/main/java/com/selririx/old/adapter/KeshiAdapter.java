/*
 * Shows a weekly availability grid from a list of labels plus a JSON array of booked lessons. Each
 * cell takes its day from zhous at position % 7 and its slot (am, pm or n) from its row of seven.
 * Days before the reference date are greyed. Otherwise a cell that matches a lesson's classDate
 * and classDuration turns green and the rest turn white.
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
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.old.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeshiAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private LayoutInflater mInflater;
	/**
	 * Read only in the constructor, for systemDate.
	 */
	private SelririxApplication app = SelririxApplication.getInstance();
	/**
	 * Week dates indexed by position % 7, so at least seven are needed.
	 */
	private List<Date> zhous;
	private Date currentDate; // 当前时间
	/**
	 * Each entry needs classDate and classDuration. An empty array leaves every current or future
	 * cell white.
	 */
	private JSONArray keshiArray;

	/**
	 * The current week, with no lessons.
	 */
	public KeshiAdapter(ArrayList<String> list, Context context) {
		this(list, context, new JSONArray(), DateUtil.getCurrentWeekDate());
	}

	public KeshiAdapter(ArrayList<String> list, Context context,
			JSONArray keshiArray, List<Date> zhous) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.keshiArray = keshiArray;
		this.zhous = zhous;
		// Reference date taken from the application when the adapter is created. Days before it
		// are greyed. Until the subject request has set it, the start of today stands in.
		this.currentDate = app.systemDate;
		if (currentDate == null) {
			Calendar c = Calendar.getInstance();
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
			currentDate = c.getTime();
		}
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
			holder.keshiDuration = (TextView) convertView
					.findViewById(R.id.keshi_duration);
			holder.keshiItemContainer = (LinearLayout) convertView
					.findViewById(R.id.keshi_item_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > 0) {
			Date sDate = zhous.get(position % 7);
			String date = DateUtil.dateToString(sDate, "yyyy-MM-dd");
			String durationFlag = null;
			// Rows of seven: positions 0–6 are am, 7–13 are pm, and 14 and above are n. Position
			// 9, for instance, is pm on zhous.get(2).
			if (position < 7) {
				durationFlag = "am";
			} else if (position >= 7 && position < 14) {
				durationFlag = "pm";
			} else if (position >= 14) {
				durationFlag = "n";
			}
			String dataStr = list.get(position);
			try {
				holder.keshiDuration.setText(dataStr);
				boolean haveDate = false;
				for (int i = 0; i < keshiArray.length(); i++) {
					JSONObject keshi = keshiArray.getJSONObject(i);
					// Compared on the text before the first space, so a classDate of "2015-03-04
					// 00:00:00" matches the cell for 2015-03-04.
					String keshiDate = keshi.getString("classDate").split(" ")[0];
					if (date.equals(keshiDate)
							&& durationFlag.equals(keshi
									.getString("classDuration"))) {
						haveDate = true;
						break;
					}
				}
				// The past-date test comes first, so a booked lesson on an earlier day is not
				// shown green.
				if (sDate.compareTo(currentDate) < 0) {
					holder.keshiDuration.setTextColor(convertView
							.getResources().getColor(R.color.middle_grey));
				} else if (haveDate) {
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
			} catch (Exception e) {
				// A malformed keshiArray entry throws a JSONException, which is only logged.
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

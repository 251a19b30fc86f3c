/*
 * Fills a weekly timetable grid from a flat list of cell labels, read as rows of seven: position %
 * 7 picks the day from zhousDate, and getDuration maps the row to a time-slot code. Labels
 * matching an entry in zhous get the body_bg background. When a TeacherKb list is supplied, a cell
 * whose date and slot match a lesson shows that lesson's subject name on green. Other slotted
 * cells get white with dark text.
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
import com.selririx.old.domain.TeacherKb;
import com.selririx.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KeBiaoAdapter extends BaseAdapter{

	private LayoutInflater mInflater;

	private ArrayList<String> list;

	/**
	 * Null when the two-argument constructor is used; cells then show only their labels.
	 */
	private List<TeacherKb> kbList;

	//从父窗口传过来的参数,刷新BaseAdapter需要
	public KeBiaoAdapter(ArrayList<String> list,Context c) {
		mInflater = LayoutInflater.from(c);
		this.list = list;
	}
	
	//从父窗口传过来的参数,刷新BaseAdapter需要,根据传递的数据计算已预约课程
	public KeBiaoAdapter(ArrayList<String> list,Context c, List<TeacherKb> kbList) {
		mInflater = LayoutInflater.from(c);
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
			holder.keshiDuration = (TextView) convertView.findViewById(R.id.keshi_duration);
			holder.keshiItemContainer = (LinearLayout) convertView.findViewById(R.id.keshi_item_container);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(list.size() > 0){
			// Formatted as yyyy-MM-dd so it can be compared as text with the date part of each
			// lesson's classDate.
			String date = DateUtil.dateToString(zhousDate.get(position % 7),"yyyy-MM-dd");
			String dataStr = list.get(position);
			String durationFlag = getDuration(position);
			
			try {
				holder.keshiDuration.setText(dataStr);
				if(containtWeek(dataStr)){
					holder.keshiItemContainer.setBackgroundResource(R.color.body_bg);
				}
				// Cells return here, before any background is reset, when there are no lessons or
				// when the cell is in the first row, for which getDuration gives null.
				if(kbList == null || kbList.size() <= 0){
					return convertView;
				}
				if(durationFlag == null){
					return convertView;
				}
				boolean haveDate = false;
				TeacherKb cKb = null;
				for(TeacherKb kb : kbList){
					String classDate = kb.getClassDate().split(" ")[0];
					// The first matching lesson in list order wins, so a second lesson on the same
					// day and slot is not shown.
					if(date.equals(classDate) && durationFlag.equals(kb.getClassTime())){
						cKb = kb;
						haveDate = true;
						break;
					}
				}
				if(haveDate){
					holder.keshiDuration.setText(cKb.getSubjectName());
					// The lesson id goes into the hint, which stays hidden while the subject name
					// fills the text but can be read back from the view.
					holder.keshiDuration.setHint(cKb.getId());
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

	/**
	 * 获取当前应当计算的时间段
	 * @param position
	 * @return
	 */
	private String getDuration(int position) {
		// Maps a position to its row's slot code at seven cells per row. For example, 23 falls in
		// 21..27 and gets "p1"; every position from 35 on gets "n", and positions 0..6 get null.
		String durationFlag = null;
		if(position >= 7*5){
			durationFlag = "n";
		}else if (position >= 7*4) {
			durationFlag = "p2";
		}else if(position >= 7*3){
			durationFlag = "p1";
		}else if(position >= 7*2){
			durationFlag = "a2";
		}else if(position >= 7){
			durationFlag = "a1";
		}
		return durationFlag;
	}
	
	private boolean containtWeek(String weekStr){
		boolean rs = false;
		for(String item : zhous){
			if(item.equals(weekStr)){
				rs = true;
				break;
			}
		}
		return rs;
	}
	
	private String[] zhous = {"时间","周一","周二","周三","周四","周五","周六","周日"};
	
	/**
	 * Computed once when the adapter is built; getView indexes it by position % 7, so it needs at
	 * least seven dates.
	 */
	List<Date> zhousDate = DateUtil.getCurrentWeekDate();

}

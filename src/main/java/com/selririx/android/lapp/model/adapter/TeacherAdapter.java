/*
 * Binds teacher recommendation entities to rows of item_teacher, reusing rows through a ViewHolder
 * kept as the row's tag. Each row shows id, name, teaching age, subject, hourly price and avatar
 * from the entity. The student count and company labels are fixed text.
 */
package com.selririx.android.lapp.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lib.utils.Validate;
import com.selririx.android.lib.utils.XUtilsImageLoader;
import com.selririx.old.entity.TeacherRecommendEntity;

import java.util.List;

/**
 * 显示老师列表
 */
public class TeacherAdapter extends BaseAdapter {

	private static class ViewHolder {
		TextView teacherName;
		TextView teacherId;
		TextView teachingAge;
		TextView teacherSubjectName;
		ImageView teacherAvatar;
		TextView teacherMoney;
		TextView studentCount;
		TextView teacherCompany;
	}
	
	private List<TeacherRecommendEntity> list;
	private LayoutInflater mInflater;
	private XUtilsImageLoader bitmapUtils;

	public TeacherAdapter(Context context, List<TeacherRecommendEntity> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		bitmapUtils = new XUtilsImageLoader(context);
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
		if(convertView == null) {
			holder = new ViewHolder();
			// Views are looked up once per inflated row; a reused row brings its holder back
			// through getTag.
			convertView = mInflater.inflate(R.layout.item_teacher, null);
			
			holder.teacherName = (TextView) convertView.findViewById(R.id.teacherName);
			holder.teacherId = (TextView) convertView.findViewById(R.id.teacherId);
			holder.teachingAge = (TextView) convertView.findViewById(R.id.teachingAge);
			holder.teacherSubjectName = (TextView) convertView.findViewById(R.id.teacherSubjectName);
			holder.teacherAvatar = (ImageView) convertView.findViewById(R.id.teacherAvatar);
			holder.teacherMoney = (TextView) convertView.findViewById(R.id.teacherMoney);
			holder.studentCount =  (TextView) convertView.findViewById(R.id.s_count);
			holder.teacherCompany = (TextView) convertView.findViewById(R.id.t_szjg);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(list.size() > 0) {
			TeacherRecommendEntity teacher = list.get(position);
			// Numeric values are turned into strings first so setText does not read them as
			// resource ids.
			holder.teacherId.setText(teacher.getTeacherId()+"");
			holder.teacherName.setText(teacher.getName());
			// Fixed text, not taken from the entity, so every row shows the same count and
			// company.
			holder.studentCount.setText("88人");
			holder.teachingAge.setText(teacher.getTeachingAge()+"");
			holder.teacherSubjectName.setText(teacher.getSubjectName());
			holder.teacherCompany.setText("名校老师");
			// The price is shown as "¥ <money> 元/小时" only when Validate.isEmpty reports a value.
			// Otherwise the text is cleared, so a reused row does not keep the previous teacher's
			// price.
			if(!Validate.isEmpty(teacher.getMoney())){
				holder.teacherMoney.setText("¥ "+ teacher.getMoney()+" 元/小时");
			} else {
				holder.teacherMoney.setText("");
			}
			
			// A present avatar path is appended to Api.AVATAR and loaded on every bind; otherwise
			// the bundled default is shown.
			if(!Validate.isEmpty(teacher.getAvatar())) {
				bitmapUtils.display(holder.teacherAvatar, Api.AVATAR+teacher.getAvatar());
			} else {
			    holder.teacherAvatar.setImageResource(R.drawable.avatar_default);
			}
		}
		
		return convertView;
	}
    
}

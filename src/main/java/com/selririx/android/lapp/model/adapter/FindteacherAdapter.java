/*
 * Binds "find teacher" posts to rows of fragment_find_teacher_item, reusing rows through a
 * ViewHolder kept as the row's tag. Each row shows the avatar, student name, content, class name,
 * status, creation time and introduction count. A self-introduce button is hidden or shown per
 * post. The avatar view holds two tags: the plain tag stores the post id, and a tag keyed by the
 * avatar view's id stores the URL already loaded, so a reused row showing the same avatar skips a
 * reload.
 */
package com.selririx.android.lapp.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.model.entity.FindTeacherEntity;
import com.selririx.android.lib.bootstrap.button.BootstrapButton;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;

import java.util.List;

/**
 * 找老师
 */
public class FindteacherAdapter extends BaseAdapter {

	private static class ViewHolder {
		CircleShapeImageView bct_avatar;	
		TextView tv_studentName;
		TextView tv_content;
		TextView tv_classname;
		TextView tv_status;
		TextView tv_time;
		BootstrapButton selfButton;
		BootstrapButton countButton;
	}
	
	private List<FindTeacherEntity> list;
	private LayoutInflater mInflater;
	private XUtilsImageLoader bitmapUtils;
	private int MAX_COUNT =9;

	public FindteacherAdapter(Context context, List<FindTeacherEntity> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_find_teacher_item, null);
			
			holder.bct_avatar = (CircleShapeImageView) convertView.findViewById(R.id.findteacher_item_bct_id_avatar);
			holder.tv_studentName = (TextView) convertView.findViewById(R.id.findteacher_item_tv_id_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.findteacher_item_tv_id_content);
			holder.tv_classname = (TextView) convertView.findViewById(R.id.findteacher_item_tv_id_classname);
			holder.tv_status = (TextView) convertView.findViewById(R.id.findteacher_item_tv_id_status);
			holder.tv_time = (TextView) convertView.findViewById(R.id.findteacher_item_tv_id_time);
			holder.selfButton =  (BootstrapButton) convertView.findViewById(R.id.findteacher_bbutton_self_introduce);
			holder.countButton =  (BootstrapButton) convertView.findViewById(R.id.findteacher_bbutton_count);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(list.size() > 0) {
		    FindTeacherEntity findteacher =  list.get(position);
		    if(TextUtils.isEmpty(findteacher.getAvatar())){
		        holder.bct_avatar.setImageResource(R.drawable.avatar_default);
		        // Clearing the keyed URL makes the next post with an avatar load its image instead
		        // of matching a stale URL.
		        holder.bct_avatar.setTag(R.id.findteacher_item_bct_id_avatar, null);
		     }else{
		         
		        String imageUrl = Api.AVATAR+findteacher.getAvatar();
		        // The shown URL is kept under a key, since the plain tag holds the entry id.
		        if(!imageUrl.equals(holder.bct_avatar.getTag(R.id.findteacher_item_bct_id_avatar))){
    		         // 显示图片
    		        //xutils 框架
    	             bitmapUtils.display(holder.bct_avatar, Api.AVATAR+findteacher.getAvatar());
    	             // Recorded after the load starts; the next bind of this view with the same
    	             // URL compares equal and skips display.
    	             holder.bct_avatar.setTag(R.id.findteacher_item_bct_id_avatar, imageUrl);
		        }
		     }
		    
		    // The plain tag is a separate slot from the keyed one, so setting the id here leaves
		    // the stored URL intact.
		    holder.bct_avatar.setTag(findteacher.getId());
		    holder.tv_studentName.setTag(findteacher.getId());
		    holder.tv_studentName.setText(findteacher.getStudentName());
		    holder.tv_content.setText(findteacher.getContent());
		    holder.tv_classname.setText(findteacher.getClassName());
		    holder.tv_status.setText(findteacher.getStatus());
		    holder.tv_time.setText(DateUtils.formatDateStr(findteacher.getCreateTime(), "yyyy-MM-dd HH:mm"));
		    // The button carries the post id, so a click handler reading the tag knows which post
		    // it was pressed on.
		    holder.selfButton.setTag(findteacher.getId());
		    int count = findteacher.getIntroduceCount();
		    // The count is turned into a string first; passing a bare int to setText would be read
		    // as a string resource id.
		    holder.countButton.setText(count + "");
		    // An IsIntroduce of 1 hides the button; any other value shows it.
		    if(findteacher.getIsIntroduce()==1){
		    	 holder.selfButton.setVisibility(View.GONE);
		    }else{
		    	 holder.selfButton.setVisibility(View.VISIBLE);
		    	
		    	 // Reset explicitly because the row may be reused from a post whose button was in
		    	 // another state.
		    	 holder.selfButton.setEnabled(true);
		    }
		}
		
		return convertView;
	}
}

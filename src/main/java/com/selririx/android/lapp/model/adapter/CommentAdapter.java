/*
 * Binds a list of comment entities to rows of fragment_comment_item. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the row's tag, and refills that holder whenever
 * the row is reused. Each row shows the avatar (remote image or default), the student name, the
 * content, the style and effect scores as both rating bars and "分" text, and the creation time.
 * The list is kept by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.selririx.android.lapp.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.model.entity.CommentEntity;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private static class ViewHolder {
		CircleShapeImageView bct_avatar;	
		TextView tv_studentName;
		TextView tv_content;
		TextView tv_style;
		TextView tv_effect;
		TextView tv_time;
		RatingBar rb_style;
		RatingBar rb_effect;
	}
	
	private List<CommentEntity> list;
	private LayoutInflater mInflater;
	private XUtilsImageLoader bitmapUtils;
	/**
	 * Max progress of both rating bars, so a score maps one to one onto progress: a score of 4
	 * shows as 4 of 5.
	 */
	private static final int MAX_SCORE = 5;

	public CommentAdapter(Context context, List<CommentEntity> list) {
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
		// No row to reuse: inflate one and look up its views once; a reused row brings its holder
		// back through getTag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_comment_item, null);
			
			holder.bct_avatar = (CircleShapeImageView) convertView.findViewById(R.id.comment_item_bct_id_avatar);
			holder.tv_studentName = (TextView) convertView.findViewById(R.id.comment_item_tv_id_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.comment_item_tv_id_content);
			holder.rb_style = (RatingBar) convertView.findViewById(R.id.comment_item_rb_id_style);
			holder.rb_style.setMax(MAX_SCORE);
			holder.rb_effect = (RatingBar) convertView.findViewById(R.id.comment_item_rb_id_effect);
			holder.rb_effect.setMax(MAX_SCORE);
			holder.tv_style = (TextView) convertView.findViewById(R.id.comment_item_tv_id_style);
			holder.tv_effect = (TextView) convertView.findViewById(R.id.comment_item_tv_id_effect);
			holder.tv_time = (TextView) convertView.findViewById(R.id.comment_item_tv_id_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(list.size() > 0) {
		    CommentEntity comment =  list.get(position);
		    // A null or empty avatar path shows the bundled default; otherwise the relative path
		    // is appended to Api.AVATAR and loaded remotely.
		    if(TextUtils.isEmpty(comment.getAvatar())){
		        holder.bct_avatar.setImageResource(R.drawable.avatar_default);
		     }else{
		         // 显示图片
		     //xutils 框架
             bitmapUtils.display(holder.bct_avatar, Api.AVATAR+comment.getAvatar());
		     }
		    
		    // Both views carry the comment id as their tag, so code holding only the view can tell
		    // which comment it belongs to.
		    holder.bct_avatar.setTag(comment.getId());
		    holder.tv_studentName.setTag(comment.getId());
		    holder.tv_studentName.setText(comment.getStudentName());
		    holder.tv_content.setText(comment.getContent());
		    // Scores go straight into progress; values above MAX_SCORE are clamped by the rating
		    // bar, while the text beside it still shows the raw number.
		    holder.rb_style.setProgress((comment.getStyleScore()));
		    holder.rb_effect.setProgress((comment.getEffectScore()));
		    holder.tv_style.setText(comment.getStyleScore()+" 分");
		    holder.tv_effect.setText(comment.getEffectScore()+" 分");
		    holder.tv_time.setText(DateUtils.formatDateStr(comment.getCreateTime(), "yyyy-MM-dd HH:mm"));
		    
		}
		
		return convertView;
	}
	
}

/*
 * Binds a list of CommentEntity rows to item_comment views for a ListView-style widget. getView
 * inflates a row once and caches its three child views in a ViewHolder stored as the view's tag.
 * When a row is reused, it reads the holder back from the tag. Each call then fills the avatar,
 * content and formatted time from the entry at that position. getCount reads the given list's size
 * directly, so the count follows that list as it changes.
 */
package com.selririx.old.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.model.entity.CommentEntity;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;
import com.selririx.old.http.Api;

import java.util.List;

public class THomeCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CommentEntity> list;
	private XUtilsImageLoader bitmapUtils;
	CommentEntity comment;
	public THomeCommentAdapter(List<CommentEntity> list, Context context) {
		super();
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
		// Ids are simply positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder.iv_avatar=(CircleShapeImageView) convertView.findViewById(R.id.home_comment_item_avatar);
			holder.comment_content=(TextView) convertView.findViewById(R.id.home_comment_content);
			holder.comment_time=(TextView) convertView.findViewById(R.id.home_comment_time);
			// The tag is what lets the else branch skip findViewById on recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {
			try {
				comment = list.get(position);
				// An empty or null avatar path shows the bundled default, and setting it
				// explicitly also replaces any image a recycled row still held; otherwise the path
				// is appended to IMG_HOST, e.g. "u/1.png" becomes IMG_HOST + "u/1.png".
				if (TextUtils.isEmpty(comment.getAvatar())) {
					holder.iv_avatar.setImageResource(R.drawable.avatar_default);
				} else {
					bitmapUtils.display(holder.iv_avatar, Api.IMG_HOST + comment.getAvatar());
				}
				holder.comment_content.setText(comment.getContent());
				holder.comment_time.setText(DateUtils.formatDateStr(comment.getCreateTime(),"yyyy-MM-dd HH:mm"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return convertView;
	}

	private static class ViewHolder {
		CircleShapeImageView iv_avatar;
		TextView comment_content;
		TextView comment_time;
	}

}

/*
 * Turns a list of JSON strings into grid cells that each show one photo. The cell view is inflated
 * from grid_photo once, and its ImageView is cached in a ViewHolder on the view's tag. On each
 * bind, the entry's photoUrl is appended to Api.photo(), and the bitmap returned by
 * ImageUtils.getImageAsyn is set on the ImageView.
 */
package com.selririx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lapp.utils.ImageUtils;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter{

	private LayoutInflater mInflater;

	private ArrayList<String> list;
	
	//从父窗口传过来的参数,刷新BaseAdapter需要
	public PhotoAdapter(ArrayList<String> list,Context c) {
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
			convertView = mInflater.inflate(R.layout.grid_photo, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.grid_teacherPhoto);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {
			String dataStr = list.get(position);
			try {
				ExJSONObject dataJson = new ExJSONObject(dataStr);
				// photoUrl is appended with no separator, so it must continue the base string
				// exactly.
				holder.photo.setImageBitmap(ImageUtils.getImageAsyn(Api.photo() + dataJson.getString("photoUrl"), true));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView photo;
	}

}

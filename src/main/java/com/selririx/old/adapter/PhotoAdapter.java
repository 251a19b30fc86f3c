/*
 * Fills a grid with teacher photo thumbnails. Each list item is a JSON string whose photoThumb
 * path is appended to Api.photo(), and the bitmap returned by ImageUtils.getImageAsyn for that
 * address is put in the cell's ImageView.
 */
package com.selririx.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.old.util.ExJSONObject;
import com.selririx.android.lapp.utils.ImageUtils;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private LayoutInflater mInflater;
	private Context context;

	public PhotoAdapter(ArrayList<String> list, Context context) {

		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Each cell is inflated once from grid_photo with its ImageView cached in the tag, so
			// recycled cells skip findViewById.
			convertView = mInflater.inflate(R.layout.grid_photo, null);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.grid_teacherPhoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {
			String dataStr = list.get(position);
			try {
				ExJSONObject dataJson = new ExJSONObject(dataStr);
				holder.photo.setImageBitmap(ImageUtils.getImageAsyn(
						Api.photo() + dataJson.getString("photoThumb"), true));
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

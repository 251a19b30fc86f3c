/*
 * Feeds a banner view with three drawable images that repeat without end. The count is the largest
 * int, and each position maps onto the three images by remainder.
 */
package com.selririx.old.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selririx.R;

/**
 * 首页广告图：三张本地图片无限循环
 */
public class AdvAdapter extends BaseAdapter {
	private static final int[] IMAGES = { R.drawable.banner1, R.drawable.banner2, R.drawable.banner3 };
	private Context context;

	public AdvAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// This makes the list practically endless; position 4 gives 4 % 3 = 1, which is the second
		// banner.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return IMAGES[position % IMAGES.length];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled ImageView when one is passed in; only new views get the scale type,
		// because recycled ones already have it.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		image.setImageResource(IMAGES[position % IMAGES.length]);
		return image;
	}
}

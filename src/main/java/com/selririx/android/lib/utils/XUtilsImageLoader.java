package com.selririx.android.lib.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selririx.R;

/**
 * Loads images asynchronously, with memory and disk cache, through the ImageLoader that
 * SelririxApplication.initDisImage configures. The default avatar shows while loading and when
 * the load fails.
 */
public class XUtilsImageLoader {
	private DisplayImageOptions options;

	public XUtilsImageLoader(Context context) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void display(ImageView container, String url) {
		ImageLoader.getInstance().displayImage(url, container, options);
	}
}

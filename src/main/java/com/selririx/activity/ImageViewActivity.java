/*
 * Shows a swipeable, zoomable gallery of photos whose relative paths come from the "photos" extra,
 * opening at the "currentItem" page. Each path is prefixed with Api.IMG_HOST. At creation one
 * background download per URL is started, which saves any image not yet cached through
 * ImageAnalysis. Pages are built from that cache as the pager asks for them. When a download
 * finishes, it updates any page already built for its URL on the UI thread, so the pages and
 * downloads share mImgs and mImageViews by index.
 */
package com.selririx.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.util.ImageAnalysis;
import com.selririx.old.util.Net;
import com.selririx.old.util.ZoomImageView;

import java.io.InputStream;
import java.util.ArrayList;

public class ImageViewActivity extends Activity {
	private ArrayList<String> photoList;
	/**
	 * Each slot is filled when the pager builds that page; a download thread reads it to find
	 * pages to update.
	 */
	private ImageView[] mImageViews;
	private String[] mImgs;
	private ViewPager mViewPager;
	private int currenItem;
	private ImageAnalysis imageAnalysis = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageAnalysis = new ImageAnalysis();
		setContentView(R.layout.home_photos_view);

		photoList = getIntent().getStringArrayListExtra("photos");
		// Both arrays match the photo list in size and index, so position i in the pager is photo
		// i.
		mImgs = new String[photoList.size()];
		mImageViews = new ImageView[photoList.size()];
		for (int i = 0; i < photoList.size(); i++) {
			String photoUrl = photoList.get(i);
			photoUrl = Api.IMG_HOST + photoUrl;
			mImgs[i] = photoUrl;
			// Downloads start before the pager exists, so an image can arrive before its page is
			// built; that page will then read it from the cache.
			new Thread(new ImageDownLoadThread(photoUrl)).start();
		}
		currenItem = getIntent().getIntExtra("currentItem", 0);

		// 使用ViewPager显示图片
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mViewPager.setAdapter(new PagerAdapter() {
			/**
			 * 销毁position位置的界面
			 */
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mImageViews[position]);
			}

			/**
			 * 
			 * 初始化position位置的界面
			 */
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView imageView = new ZoomImageView(
						getApplicationContext());
				String imageUrl = mImgs[position];
				if (!TextUtils.isEmpty(imageUrl)) {
					// Reads the cache on the UI thread. If nothing decodes yet, the page stays
					// blank until the download thread sets its bitmap.
					InputStream intstream = imageAnalysis.getImage(imageUrl);
					Bitmap bmap = BitmapFactory.decodeStream(intstream);
					imageView.setImageBitmap(bmap);
				}
				container.addView(imageView);
				mImageViews[position] = imageView;
				return imageView;
			}

			/**
			 * 判断是否由对象生成界面
			 */
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			/**
			 * 返回要滑动的VIEW的个数
			 */
			@Override
			public int getCount() {
				return mImgs.length;
			}
		});
		mViewPager.setCurrentItem(currenItem);
	}

	private class ImageDownLoadThread extends Thread {
		private String imageUrl;

		public ImageDownLoadThread(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void run() {
			super.run();
			try {
				// A URL that is already cached is not downloaded again.
				boolean isExists = imageAnalysis.isExists(imageUrl);
				if (!isExists) { // 不存在
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					Net net = new Net();
					Bitmap bitmap = BitmapFactory.decodeStream(
							net.downloadResource(ImageViewActivity.this,
									imageUrl), null, options);
					// Only non-null, non-recycled bitmaps are saved, and shown on a page already built.
					if (bitmap != null && !bitmap.isRecycled()) {
						imageAnalysis.savePhoto(bitmap, imageUrl);
						final Bitmap shown = bitmap;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Every index is checked because the same URL can appear at more
								// than one position.
								for (int i = 0; i < mImgs.length; i++) {
									if (imageUrl.equals(mImgs[i]) && mImageViews[i] != null) {
										mImageViews[i].setImageBitmap(shown);
									}
								}
							}
						});
						System.gc();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Shows a swipeable gallery of photos whose paths arrive in the launching intent. initData reads
 * the "photos" list and prefixes each path with Api.photo() into mImgs. It sizes mViews to match
 * and opens the pager at the "currentItem" extra. For each page, the adapter first shows a
 * low-resolution variant of the URL. 100 ms later, on the activity's Handler, it fetches the full
 * image and fades it in from transparent over 800 ms. mViews keeps each inflated page by position
 * so destroyItem can remove that exact view.
 */
package com.selririx.old.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.selririx.R;
import com.selririx.android.lib.utils.StringUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;
import com.selririx.old.http.Api;
import com.selririx.android.lapp.utils.ImageUtils;

import java.util.ArrayList;

/**
 * 图片连续查看
 */
@SuppressLint("NewApi")
public class ImageViewActivity extends Activity{

	/**
	 * One transparent first layer shared by every page's fade-in; being static, it is created
	 * once.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE=new ColorDrawable(android.graphics.Color.TRANSPARENT);

	private ViewPager mViewPager;
	private String[] mImgs;
	private View[] mViews;

	private Handler handler = new Handler();

	private int currenItem;//当前图

	private ArrayList<String> photoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_photos_view);

		// Any exception while reading the extras is caught and shown as a toast instead of
		// crashing. An example is a missing "photos" extra, which leaves photoList null.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}
	}

	private void initData()
	{

		photoList = getIntent().getStringArrayListExtra("photos");

		// Both arrays match the photo count, so a pager position indexes mImgs and mViews alike.
		mImgs=new String[photoList.size()];
		mViews=new View[photoList.size()];

		for(int i = 0;i<photoList.size();i++){
			String photoUrl = photoList.get(i);
			// For example, "a.jpg" becomes Api.photo() followed by "a.jpg".
			photoUrl = Api.photo() + photoUrl;
			mImgs[i] = photoUrl;
		}

		// Defaults to the first page when the extra is absent.
		currenItem = getIntent().getIntExtra("currentItem",0);
		mViewPager=(ViewPager)findViewById(R.id.id_viewpager);

		mViewPager.setAdapter(new PhotoPagerAdapter(getApplicationContext()));
		mViewPager.setCurrentItem(currenItem);
	}


	class PhotoPagerAdapter extends PagerAdapter
	{

		private LayoutInflater mInflater;

		private XUtilsImageLoader bitmapUtils;

		public PhotoPagerAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			bitmapUtils=new XUtilsImageLoader(context);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{

			final ViewHolder h = new ViewHolder();
			// Inflated without a parent; container.addView below attaches it.
			View v=mInflater.inflate(R.layout.item_photo, null);
			h.photo=(ImageView) v.findViewById(R.id.photo);
			h.loading=(ImageView)v.findViewById(R.id.loading);
			final String imageUrl = mImgs[position];
			Bitmap bitmap = null;
			if(!TextUtils.isEmpty(imageUrl)){
				// 先显示低清图
				String tPhotoUrl = imageUrl.substring(0,imageUrl.length() - 4);
				// Inserts "_low" before the last four characters, which are taken as the
				// extension: ".../a.jpg" becomes ".../a_low.jpg".
				tPhotoUrl += "_low";
				tPhotoUrl += StringUtils.right(imageUrl,4);
				bitmap = ImageUtils.getImageAsyn(tPhotoUrl,true);
				h.photo.setImageBitmap(bitmap);
			}

			// The full image is requested 100 ms after the page is built, through the Handler
			// created with the activity, so the view update runs on that handler's thread.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
						Bitmap bitmap = ImageUtils.getImageAsyn(imageUrl,true);
						TransitionDrawable transitionDrawable = new TransitionDrawable(
								new Drawable[] { TRANSPARENT_DRAWABLE,
										new BitmapDrawable(
												h.photo.getResources(),
												bitmap) });
						h.photo.setImageDrawable(transitionDrawable);
						// Cross-fades from the transparent layer to the full bitmap over 800 ms.
						transitionDrawable.startTransition(800);

				}
			}, 100);

			// Stored by position because destroyItem removes mViews[position] rather than the
			// passed object.
			mViews[position]=v;
			container.addView(v);
			return v;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mViews[position]);
		}


		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public int getCount()
		{
			return mImgs.length;
		}

		class ViewHolder{
			ImageView photo;
			ImageView loading;
		}

	}


	/**
	 * On completion, shows the bitmap unscaled and centered and tags the view "ok". Progress and
	 * failure callbacks do nothing.
	 */
	public class PhotoCompleteLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			container.setImageBitmap(bitmap);
			container.setScaleType(ImageView.ScaleType.CENTER);
			container.setTag("ok");
		}

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
		}
	}



	/**
	 * Spins the view endlessly around its own center at a steady speed, one full turn every 800
	 * ms.
	 */
	public void roate(ImageView splash){
		//构造动画
		RotateAnimation anim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		//设置匀速旋转
		anim.setInterpolator(new LinearInterpolator());
		//设置重复次数 -1表示一直重复
		anim.setRepeatCount(Animation.INFINITE);
		//设置重复周期(ms)
		anim.setDuration(800);
		//开启动画
		splash.startAnimation(anim);
	}

}

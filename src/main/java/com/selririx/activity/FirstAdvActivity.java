/*
 * Shows the welcome images as full-screen pages that the user swipes through. The pager adapter
 * builds one stretched ImageView per image on demand and removes it when the pager drops that
 * page.
 */
package com.selririx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selririx.R;

/**
 * 首次启动引导页. TabHomeFragment starts it once per install. The pages are swiped, and a tap on
 * the last page closes it.
 */
public class FirstAdvActivity extends Activity {

	private static final int[] IMAGES = { R.drawable.welcome1,
			R.drawable.welcome2, R.drawable.welcome3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return IMAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so comparing by
				// identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(FirstAdvActivity.this);
				image.setImageResource(IMAGES[position]);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				// Only the last page closes the screen; the earlier pages are left by swiping.
				if (position == IMAGES.length - 1) {
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager keeps only the pages near the current one, so a page dropped here is
				// built again by instantiateItem when the user swipes back to it.
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}
}

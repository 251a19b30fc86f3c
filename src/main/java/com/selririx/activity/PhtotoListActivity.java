/*
 * Each entry of the "photo" extra is a JSON string; the grid adapter receives the entries as plain
 * strings, while the click handler parses each one only to pull out its photoUrl.
 */
package com.selririx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.selririx.R;
import com.selririx.adapter.PhotoAdapter;
import com.selririx.old.activity.ImageViewActivity;

import java.util.ArrayList;

/**
 * Shows the photos from the "photo" extra in a grid. Tapping one opens ImageViewActivity at
 * that position, with the file names (photoUrl) of the full list under "photos".
 */
public class PhtotoListActivity extends Activity {
	private PhotoAdapter photoAdapter;
	private GridView photoGrid;
	private ArrayList<CharSequence> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		photoGrid = (GridView) findViewById(R.id.photo_grid);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PhtotoListActivity.this,
						ImageViewActivity.class);
				ArrayList<String> photos = new ArrayList<String>();
				// Rebuilds the URL list from the whole list on every tap, keeping index order, so
				// the tapped grid position also indexes the matching photo in "photos".
				for (CharSequence c : list) {
					photos.add(JSON.parseObject(c.toString()).getString("photoUrl"));
				}
				intent.putStringArrayListExtra("photos", photos);
				intent.putExtra("currentItem", position);
				startActivity(intent);
			}
		});
		initGrid();
	}

	private void initGrid() {

		// Stored in the field so the click listener can read it later; the "photo" extra must be
		// present, since iterating a null list throws.
		list = getIntent().getCharSequenceArrayListExtra("photo");
		ArrayList<String> aList = new ArrayList<String>();
		for (CharSequence c : list) {
			// PhotoAdapter takes Strings, so each CharSequence is converted.
			aList.add(c.toString());
		}
		photoAdapter = new PhotoAdapter(aList, PhtotoListActivity.this);
		photoGrid.setAdapter(photoAdapter);
	}

	public void back(View v) {
		finish();
	}
}

package com.selririx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selririx.R;
import com.selririx.adapter.PhotoAdapter;

import java.util.ArrayList;

/**
 * Shows the photos from the "photo" extra in a grid. Tapping one opens NewImageViewActivity at
 * that position, with the full list under "photos".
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
						NewImageViewActivity.class);
				// The incoming extra is "photo" but it is forwarded as "photos".
				intent.putCharSequenceArrayListExtra("photos", list);
				intent.putExtra("currentItem", position);
				startActivity(intent);
			}
		});
		initGrid();
	}

	private void initGrid() {

		// Stored in a field rather than a local because the click listener forwards this same
		// list.
		list = getIntent().getCharSequenceArrayListExtra("photo");
		ArrayList<String> aList = new ArrayList<String>();
		for (CharSequence c : list) {
			aList.add(c.toString());
		}
		photoAdapter = new PhotoAdapter(aList, PhtotoListActivity.this);
		photoGrid.setAdapter(photoAdapter);
	}

	public void back(View v) {
		finish();
	}
}

/*
 * Dialog-styled list picker. The caller passes a string array under "items" and, optionally, a
 * "title". The chosen label comes back to the caller under "value" with RESULT_OK.
 */
package com.selririx.android.lapp.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;

/**
 * 自定义仿菜单弹窗
 * 
 */
public class ContextMenuActivity extends Activity {
	private Bundle bundle;
	private ListView list;
	private String[] items;
	private TextView list_dialog_title;
	private String title;
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_dialog);

		Window win = getWindow();
		// Zero decor padding, full width and wrap height make the window span the whole screen
		// width.
		win.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		win.setAttributes(lp);
		initView();
	}

	public void initView() {
		list_dialog_title = (TextView) findViewById(R.id.list_dialog_title);

		// Extras are required: with no extras the bundle is null, and "items" must be present for
		// the adapter.
		bundle = getIntent().getExtras();
		if(bundle.containsKey("title")){
			title=bundle.getString("title");
			((LinearLayout)list_dialog_title.getParent()).setVisibility(View.VISIBLE);
			list_dialog_title.setText(title);
		}
		
		items = bundle.getStringArray("items");

		list = (ListView) findViewById(R.id.item_list_view);
		adapter = new ArrayAdapter<String>(this, R.layout.list_dialog_item,
				R.id.item_label, items);
		list.setAdapter(adapter);
	}

	public void selectItem(View view) {
		// Reads the label from the clicked row, returns it to the caller and closes the picker.
		TextView t = (TextView) view.findViewById(R.id.item_label);
		Intent data = new Intent();
		data.putExtra("value", t.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}
}

/*
 * Shows a list of subject names and returns the tapped one to the calling activity. The caller's
 * boolean extra refreshSubject picks the source. False reads the list cached in the "allSubject"
 * preferences. True fetches the list from the server on a background task behind a loading dialog,
 * then caches a non-empty result. Tapping an item sets RESULT_OK with the name under "value" and
 * closes the page.
 */
package com.selririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.Constant;
import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;
import com.selririx.android.lib.utils.ShareUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;

public class AllSubjectActivity extends Activity {

	private boolean refreshSubject;
	private ListView subjectView;
	private SharedPreferences share;
	private String ALL_SUBJECT_KEY = "allSubject";
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_subject);
		try {
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(this, Constant.PAGE_ERROR);
		}
		initData();
	}

	private void initPage() throws Exception {
		// Throws when the intent carries no extras; onCreate catches this and shows PAGE_ERROR as
		// a toast.
		refreshSubject = getIntent().getExtras().getBoolean("refreshSubject");
		subjectView = (ListView) findViewById(R.id.subject_list);
	}

	@SuppressLint("NewApi")
	private void initData() {
		if (refreshSubject == false) {
			// Entries come from a string set, so they are distinct and in no fixed order. An empty
			// or missing set gives an empty list.
			share = getSharedPreferences(ALL_SUBJECT_KEY, MODE_PRIVATE);
			Object[] os = share
					.getStringSet("subjects", new HashSet<String>()).toArray();
			String[] subs = new String[os.length];
			for (int i = 0; i < os.length; i++) {
				subs[i] = "" + os[i];
			}
			ArrayAdapter<String> subAry = new ArrayAdapter<String>(AllSubjectActivity.this,
					R.layout.item_subject, R.id.item_subject_name, subs);
			subjectView.setAdapter(subAry);
		} else {
			// The dialog is created before execute because the task's onPreExecute and
			// onPostExecute both use it.
			dialog = LoadingDialog.create(this,
					Constant.LOADING_LOAD);
			new GetSubjectTask().execute();
		}
	}

	class GetSubjectTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Runs off the main thread. getSubject never returns null, so onPostExecute can read
			// result.length directly.
			return getSubject();
		}

		@Override
		protected void onPostExecute(String[] result) {
			dialog.dismiss();
			// A non-empty result is saved so that the next open without refreshSubject reads it
			// from the cache; a failed refresh leaves the cached list as it was.
			if (result.length > 0) {
				ShareUtils.save(AllSubjectActivity.this,
						ALL_SUBJECT_KEY, result);
			}
			// An empty result still replaces the adapter, so a failed refresh shows an empty list
			// even when a cache exists.
			ArrayAdapter<String> subAry = new ArrayAdapter<String>(AllSubjectActivity.this,
					R.layout.item_subject, R.id.item_subject_name, result);
			subjectView.setAdapter(subAry);
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads the name TextView inside the clicked view v, so v must contain item_subject_name, as
	 * the item_subject rows do.
	 */
	public void selectSubject(View v) {
		TextView name = (TextView) v.findViewById(R.id.item_subject_name);
		Intent intent=new Intent();
		intent.putExtra("value", name.getText());
        setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Fetches the subject list and maps each entry to its name. Any exception, or a response
	 * carrying errorCode, returns an empty array instead of null.
	 */
	private String[] getSubject() {
		ExJSONObject rsJson = new ExJSONObject();
		Http http = Http.getInstance();
		String[] ss;
		try {
			rsJson = http.GetJson(Api.getSubject(), "");
			if (!rsJson.containtKey(Constant.RESULT_CODE)) { // 返回成功
				// Each entry of "list" must be an object with a "name" string. For example,
				// {"list":[{"name":"Math"},{"name":"Art"}]} gives ["Math","Art"]. One malformed
				// entry throws, and the whole call then returns an empty array.
				JSONArray jsonAry = rsJson.getJSONArray("list");
				ss = new String[jsonAry.length()];
				for (int i = 0; i < jsonAry.length(); i++) {
					ss[i] = ((JSONObject) (jsonAry.get(i))).getString("name");
				}
				return ss;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[0];
	}
	
	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED and no value.
	 */
	public void back(View v) {
		finish();
	}
}

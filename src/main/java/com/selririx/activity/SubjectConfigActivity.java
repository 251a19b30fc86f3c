/*
 * Shows a teacher's subject entries and lets the teacher add or remove them. onCreate reads
 * teacherId and then GetDataTask fetches the list in the background; on success it replaces sList
 * and attaches a new SubjectAdapter. The two add buttons open SubjectSingleAddActivity or
 * SubjectClassAddActivity for a result, and the entry they return is put at the top of sList. A
 * long press on a row opens a menu, and its first item runs DeleteKmTask, which removes the
 * matching entry from sList when the server confirms. sList is changed only in onActivityResult
 * and in onPostExecute, both on the UI thread.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.adapter.SubjectAdapter;
import com.selririx.old.domain.TeacherSubject;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.util.BeanUtil;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectConfigActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes for the two add screens; onActivityResult treats both the same.
	 */
	private  static int RESULT_CODE_SINGLE = 1;
	private  static int RESULT_CODE_CLASS = 2;
	
	private LinearLayout sigleSubject;
	private LinearLayout  classSubject;
	private ListView subjectList;
	/**
	 * Starts empty, is replaced by the fetched list, and is changed in place by adds and deletes
	 * after that.
	 */
	private ArrayList<TeacherSubject> sList = new ArrayList<TeacherSubject>();
	private String teacherId;
	private SubjectAdapter adapter;
	
	/**
	 * Loading dialog shared by GetDataTask and DeleteKmTask. loadData creates it, and deleteKm
	 * creates it if loadData did not.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_config);
		try {
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(this, "页面异常");
		}
		loadData();
	}
	
	private void loadData(){
		// When offline, only a message is shown; nothing is fetched and the list stays empty.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
		} else {
			dialog = LoadingDialog.create(this, "正在努力加载中");
			new GetDataTask().execute();
		}
	}
	
	private void initPage()throws Exception{
		Bundle b = this.getIntent().getExtras();
		teacherId = b.getString("teacherId");
		sigleSubject = (LinearLayout) findViewById(R.id.btn_new_subject_single);
		sigleSubject.setOnClickListener(this);
		classSubject = (LinearLayout) findViewById(R.id.btn_new_subject_class);
		classSubject.setOnClickListener(this);
		subjectList = (ListView) findViewById(R.id.subject_list);
	}
	
	private void openDeleteDialog(final String  id,final String type){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Menu items come from R.array.remove. Only index 0 deletes; any other choice just closes
		// the menu.
		builder.setItems(getResources().getStringArray(R.array.remove), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					deleteKm(id, type);
					break;
				default:
					break;
				}
				dialog.dismiss();
				
			}
		});
		// This local AlertDialog is separate from the loading-dialog field of the same name.
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void deleteKm(String id,String type){
		if(!CommonUtils.isNetWorkConnected(this)){
			Pop.popShort(this, "网络不可用");
		}else{
			// The dialog can still be null here if the screen opened offline and loadData skipped
			// creating it.
			if(dialog==null){
				dialog = LoadingDialog.create(this, "正在努力加载中");
			}
			new DeleteKmTask().execute(id,type);
		}
	}
	
	/**
	 * Runs on DeleteKmTask's background thread. It returns true only when the response is non-null
	 * and its errorCode is exactly "0"; any other code, a null response or an exception gives
	 * false.
	 */
	private boolean submitDeleteKm(String id,String type){
		ExJSONObject param = new ExJSONObject();
		param.putValue("id", id);
		// Any type text that contains "1" is sent as "1" and everything else as "2": "1" stays
		// "1", and "2" or "" becomes "2".
		param.putValue("type", type.indexOf("1") != -1 ? "1":"2" );
		Http http = Http.getInstance();
		ExJSONObject rsJson;
		try {
			rsJson = http.GetJson(Api.deleteTeacherSubject(), param.toString());
			if(rsJson!=null){
				if("0".equals(rsJson.getString("errorCode"))){
					return true;
				}else{
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null on a null response, an errorCode, or an exception.
	 */
	private ArrayList<TeacherSubject> getSubjectData(){
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId",teacherId);
		Http http = Http.getInstance();
		ExJSONObject rsJson;
		try {
			rsJson = http.GetJson(Api.getTeacherSubject(),param);
			if(rsJson!=null){
				// Unlike the delete check, success here means the errorCode key is absent; a
				// response that has the key counts as failure even if it also has a list.
				if(!rsJson.containtKey("errorCode")){
					JSONArray json = rsJson.getJSONArray("list");
					return jsonAryToList(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * An empty array gives an empty list rather than null, so the screen shows no rows instead of
	 * the failure message. Entries that BeanUtil turns into null are skipped.
	 */
	private ArrayList<TeacherSubject> jsonAryToList(JSONArray json) throws Exception{
		ArrayList<TeacherSubject> list = new ArrayList<TeacherSubject>();
		if(json.length()!=0){
			for(int i = 0 ;i<json.length();i++){
				JSONObject jObj = json.getJSONObject(i);
				TeacherSubject subject = BeanUtil.getSubjectFromJSON(jObj);
				if(subject!=null){
					list.add(subject);
				}
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_subject_single:

			Intent sintent = new Intent(this,SubjectSingleAddActivity.class);
			sintent.putExtra("teacherId", teacherId);
			startActivityForResult(sintent, RESULT_CODE_SINGLE);
			
			break;
		case R.id.btn_new_subject_class:
			Intent cintent = new Intent(this,SubjectClassAddActivity.class);
			cintent.putExtra("teacherId", teacherId);
			startActivityForResult(cintent, RESULT_CODE_CLASS);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extras come from the add screens' SubmitTask: single entries carry type "1", and
		// class entries carry type "2" plus a date and person count.
		if(resultCode == RESULT_OK){
			TeacherSubject subject = null;
			if(data!=null){
				 subject =  new TeacherSubject();
				 subject.setId(data.getStringExtra("id"));
				 subject.setMoney(data.getStringExtra("money"));
				 subject.setSubjectName(data.getStringExtra("subjectName"));
				 subject.setType(data.getStringExtra("type"));
				 if("2".equals(subject.getType())){
					 subject.setClassDate(data.getStringExtra("classDate"));
					 subject.setPersonNo(data.getStringExtra("personNo"));
				 }
			}
			if(RESULT_CODE_SINGLE==requestCode||RESULT_CODE_CLASS==requestCode){
				if(subject!=null){
					// Newest entry goes first. If the first fetch failed or never ran, no adapter
					// exists yet, so one is created here to show the entry.
					sList.add(0,subject);
					if(adapter==null){
						adapter = new SubjectAdapter(sList,this,new KmDeleteListener());
						subjectList.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void back(View v){
		this.finish();
	}
	
	class KmDeleteListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// The id and type are read from the long-pressed row's own views, not looked up in
			// sList by position.
			TextView t = (TextView) v.findViewById(R.id.subject_id);
			TextView type = (TextView) v.findViewById(R.id.subject_type);
			openDeleteDialog(t.getText().toString(), type.getText().toString());
			// Returning false reports the long press as not consumed.
			return false;
		}
	}
	
	class GetDataTask extends AsyncTask<Void, Void, ArrayList<TeacherSubject>>{
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TeacherSubject> doInBackground(Void... params) {
			return getSubjectData();
		}

		@Override
		protected void onPostExecute(ArrayList<TeacherSubject> result) {
			dialog.dismiss();
			if(result==null){
				Pop.popShort(SubjectConfigActivity.this, "服务器感冒了,请稍后重试");
			}else{
				// On success the fetched list replaces sList and a new adapter is built; on
				// failure the current list and adapter stay as they were.
				sList = result;
				adapter = new SubjectAdapter(sList,SubjectConfigActivity.this,new KmDeleteListener());
				subjectList.setAdapter(adapter);
				super.onPostExecute(result);
			}
		}
	}
	
	class DeleteKmTask extends AsyncTask<String, Void, Boolean>{
		private Activity context = SubjectConfigActivity.this;
		private String id;
		private String type;
		
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			this.id = params[0];
			this.type = params[1];
			return submitDeleteKm(id, type);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(result){
				// Applies the same normalisation as submitDeleteKm, so a row type of "1" matches
				// entries whose getType() is "1" and anything else matches "2".
				type = type.indexOf("1") != -1 ? "1":"2";
				// Only the first entry matching both id and type is removed. The break right after
				// remove stops the for-each loop before it advances over the changed list.
				for(TeacherSubject ts : sList){
					if(id.equals(ts.getId()) && type.equals(ts.getType()) ){
						sList.remove(ts);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				Pop.popShort(context, "删除成功");
				super.onPostExecute(result);
			}else{
				Pop.popShort(context, "服务器感冒了,请稍后重试");
			}
		}
	}
}

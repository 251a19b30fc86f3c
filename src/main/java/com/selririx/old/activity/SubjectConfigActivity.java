/*
 * Lists a teacher's subjects and lets the teacher delete them or open the pages that add single or
 * small-class subjects. GetDataTask fetches the small-class configuration into classConfig and
 * then the subject list into sList, and binds sList to a SubjectAdapter. A long press on a row
 * opens a one-item menu that runs DeleteKmTask, which removes the row locally only after the
 * server reports success. Adding a small class is allowed only when classConfig permits it and
 * fewer type "2" subjects exist than the configured limit. A RESULT_OK from either add page
 * reloads both the configuration and the list.
 */
package com.selririx.old.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.adapter.SubjectAdapter;
import com.selririx.old.domain.TeacherSubject;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.BeanUtil;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.DialogUtil;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SubjectConfigActivity extends BaseActivity implements
		View.OnClickListener {
	/** - -1.-3/ -添加小班课程按钮 -		 - */private LinearLayout classSubject;
	/** - -1.2/ -单独课程按钮 -		 - */private LinearLayout sigleSubject;
	/** - -1.1/ -教师课程适配器 -		 - */private SubjectAdapter adapter;
	/** - -1.1/ -教师课程list -		 - */private ArrayList<TeacherSubject> sList = new ArrayList<TeacherSubject>();
	/** - -1.1/ -教师课程列表 -		 - */private ListView subjectList;
	/** - -1.2/ -教师id -		 - */private String teacherId;
	/** - -1.2/ -小班课程配置 -		 - */private ExJSONObject classConfig;
	/** - -1.2/ -跳转到添加单独课程页面返回码 -		 - */private static int RESULT_CODE_SINGLE = 1;
	/** - -1.2/ -跳转到添加小班课程页面返回码 -		 - */private static int RESULT_CODE_CLASS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_config);
		try {
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(SubjectConfigActivity.this, "页面异常");
		}
		// Runs even if initPage threw; in that case the list view may be unset when results
		// arrive.
		loadData();
	}

	/**
	 * - -1.1/ -加载数据
	 */
	private void loadData() {
		if (!CommonUtils.isNetWorkConnected(SubjectConfigActivity.this)) {
			Pop.popShort(SubjectConfigActivity.this, "网络不可用");
		} else {
			new GetDataTask().execute();
		}
	}

	private void initPage() throws Exception {
		// A missing extras bundle throws here and ends in the page error toast above.
		teacherId = this.getIntent().getExtras().getString("teacherId");
		sigleSubject = (LinearLayout) findViewById(R.id.btn_new_subject_single);
		sigleSubject.setOnClickListener(this);
		classSubject = (LinearLayout) findViewById(R.id.btn_new_subject_class);
		classSubject.setOnClickListener(this);
		subjectList = (ListView) findViewById(R.id.subject_list);
	}

	/** - -1.1/ -删除科目监听 */
	class KmDeleteListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// Id and type are read from text views inside the long-pressed row, which the adapter
			// must fill.
			TextView t = (TextView) v.findViewById(R.id.subject_id);
			TextView type = (TextView) v.findViewById(R.id.subject_type);
			openDeleteDialog(t.getText().toString(), type.getText().toString());
			// Returning false leaves the long press unconsumed, so the framework still treats it
			// as not handled.
			return false;
		}
	}

	/**
	 * - -1.1/ -打开删除对话框
	 */
	private void openDeleteDialog(final String id, final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SubjectConfigActivity.this);
		builder.setItems(getResources().getStringArray(R.array.remove),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the first item, index 0, deletes; any other item just closes the
						// dialog.
						switch (which) {
						case 0:
							deleteKm(id, type);
							break;
						}
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 删除科目
	 *
	 * @param id
	 * @param type
	 */
	private void deleteKm(final String id, final String type) {
		if (!CommonUtils.isNetWorkConnected(SubjectConfigActivity.this)) {
			Pop.popShort(SubjectConfigActivity.this, "网络不可用");
		} else {
			new DeleteKmTask().execute(new String[] { id, type });
		}

	}

	class DeleteKmTask extends AsyncTask<String, Void, Boolean> {
		private String id;
		private String type;
		private Activity context = SubjectConfigActivity.this;

		@Override
		protected void onPreExecute() {
			app.loading(SubjectConfigActivity.this);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			id = params[0];
			type = params[1];
			return submitDeleteKm(id, type);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			app.closeLoading();
			if (result) {
				// Normalises the type the same way submitDeleteKm did: any text containing "1"
				// becomes "1", all else "2".
				type = type.indexOf("1") != -1 ? "1" : "2";
				for (TeacherSubject ts : sList) {
					if (id.equals(ts.getId()) && type.equals(ts.getType())) {
						sList.remove(ts);
						// Breaking right after remove is required, because the next step of the
						// for-each iterator would throw ConcurrentModificationException.
						break;
					}
				}
				adapter.notifyDataSetChanged();
				Pop.popShort(context, "删除成功");
				super.onPostExecute(result);
			} else {

				Pop.popShort(context, "服务器感冒了,请稍后重试");
			}

		}

	}

	/**
	 * 删除科目
	 *
	 * @param id
	 * @param type
	 * @return true成功
	 */
	private boolean submitDeleteKm(String id, String type) {
		ExJSONObject param = new ExJSONObject();
		param.putValue("id", id);
		// The server receives only "1" or "2"; a type such as "12" maps to "1".
		param.putValue("type", type.indexOf("1") != -1 ? "1" : "2");
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject rsJson = http.GetJson(Api.deleteTeacherSubject(),
					param.toString());
			if (rsJson != null) {
				// Success requires errorCode exactly "0". The list and config calls differ, since
				// they treat any errorCode key as failure.
				if ("0".equals(rsJson.getString("errorCode"))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * - -1.3/ -获取小班课程配置
	 */
	private void setClassConfig() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject rsJson = http.GetJson(Api.getTeacherClassConfig(),
					param);
			// A null classConfig later makes openAddXbkc show the qualification dialog instead of
			// the add page.
			if (rsJson != null && !rsJson.containtKey("errorCode")) {
				classConfig = rsJson;
			} else {
				classConfig = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			classConfig = null;
		}
	}

	/**
	 * - 1.1/描述: 异步线程获取课程列表
	 *
	 */
	class GetDataTask extends AsyncTask<Void, Void, ArrayList<TeacherSubject>> {

		@Override
		protected void onPreExecute() {
			app.loading(SubjectConfigActivity.this);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TeacherSubject> doInBackground(Void... params) {
			// Runs on the background thread and must finish before the list is fetched, so
			// classConfig is ready when the list is shown.
			setClassConfig();
			return getSubjectData();
		}

		@Override
		protected void onPostExecute(ArrayList<TeacherSubject> result) {
			app.closeLoading();
			if (result == null) {
				Pop.popShort(SubjectConfigActivity.this, "服务器感冒了,请稍后重试");
			} else {
				// The list and adapter are replaced on each load, so a delete's local removal is
				// overwritten by the next fetch.
				sList = result;
				adapter = new SubjectAdapter(sList,
						SubjectConfigActivity.this, new KmDeleteListener());
				subjectList.setAdapter(adapter);
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * - 1/ 获取教师课程列表
	 */
	private ArrayList<TeacherSubject> getSubjectData() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject rsJson = http.GetJson(Api.getTeacherSubject(), param);
			// On failure an empty list is returned, so the screen shows no subjects instead of the
			// error toast.
			if (rsJson != null && !rsJson.containtKey("errorCode")) {
				return jsonAryToList(rsJson.getJSONArray("list"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<TeacherSubject>();
	}

	/**
	 * - 1/ 描述：json 数组转教师课程list
	 *
	 * @param json
	 * @return
	 * @throws Exception
	 */
	private ArrayList<TeacherSubject> jsonAryToList(JSONArray json)
			throws Exception {
		ArrayList<TeacherSubject> list = new ArrayList<TeacherSubject>();
		if (json.length() != 0) {
			for (int i = 0; i < json.length(); i++) {
				JSONObject jObj = json.getJSONObject(i);
				// Entries that BeanUtil cannot convert are skipped; three entries with one
				// unreadable give a list of two.
				TeacherSubject subject = BeanUtil.getSubjectFromJSON(jObj);
				if (subject != null) {
					list.add(subject);
				}
			}
		}
		return list;
	}

	/**
	 * - -1.1/ -添加课程
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_subject_single:
			Intent sintent = new Intent(SubjectConfigActivity.this,
					SubjectSingleAddActivity.class);
			sintent.putExtra("teacherId", teacherId);
			startActivityForResult(sintent, RESULT_CODE_SINGLE);
			break;
		case R.id.btn_new_subject_class:
			openAddXbkc();
			break;
		}
	}

	/**
	 * - 1/ 描述：获得目前小班课程数量
	 */
	private int getClassKcCount() {
		if (sList != null && sList.size() != 0) {
			int count = 0;
			for (TeacherSubject st : sList) {
				// Only type "2" entries count as small classes; a null type here would throw.
				if (st.getType().equals("2")) {
					count++;
				}
			}
			return count;
		} else {
			return 0;
		}
	}

	/**
	 * 添加小班课程
	 */
	private void openAddXbkc() {
		int kcCount = getClassKcCount();
		if (classConfig == null) { // 未获取到小班课程配置
			openXbkcAuthDialog();
		} else {
			// canAddXbkc "0" means not qualified; a non-numeric value throws
			// NumberFormatException, which nothing here catches.
			if (Integer.parseInt(classConfig.getValue("canAddXbkc")) == 0) {
				openXbkcAuthDialog();
			} else {
				// 小班课程已达到上限，无法添加
				if (kcCount >= Integer.parseInt(classConfig.getValue("xbkcNo"))) {
					Pop.popLong(SubjectConfigActivity.this,
							"您所开设的小班课程数量已达到上限");
				} else {
					Intent intent = new Intent(SubjectConfigActivity.this,
							SubjectClassAddActivity.class);
					intent.putExtra("teacherId", teacherId);
					startActivityForResult(intent, RESULT_CODE_CLASS);
				}
			}
		}
	}

	/** - -1.1/ -弹出资质审核提醒窗 */
	private void openXbkcAuthDialog() {
		// Builds a fixed multi-line notice that lists the qualification review items and the
		// support contact lines.
		StringBuffer info = new StringBuffer();
		info.append("您需要通过资质审核，才能开设小班课程。\n").append("资质审核包括：\n")
				.append("1、身份证正反面\n").append("2、教师资格证\n").append("3、教学成果分享照片或者视频\n")
				.append("4、教学地点审核验证，第三方协议签署\n");
		info.append("您也可以联系我们的客服，帮您处理,客服联系方式：\n")
				.append("QQ: 123456789\n").append("TEL: 000-00000000 \n");
		DialogUtil.openDialog(SubjectConfigActivity.this, "设置小班课程提醒",
				info.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (RESULT_CODE_SINGLE == requestCode) {
				// Both request codes reload through GetDataTask directly, without the network
				// check that loadData does.
				new GetDataTask().execute();
			}
			if (RESULT_CODE_CLASS == requestCode) {
				new GetDataTask().execute();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void back(View v) {
		// Finishes without setting a result, so the caller sees RESULT_CANCELED.
		finish();
	}
}

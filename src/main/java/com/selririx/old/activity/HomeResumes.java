/*
 * Shows a teacher's past careers or past results (shares) in one list screen, chosen by the "sign"
 * extra, and lets the user add, edit or delete entries. initPage picks a layout and starts
 * CareerDataTask or ShareDataTask. The task fetches the list over Http in the background, then on
 * the UI thread stores it in careerList or shareList and wraps that same list object in a new
 * adapter. Tapping a row opens an edit/delete dialog. Deleting calls the server and then removes
 * the row locally, while add and edit open other activities whose results onActivityResult merges
 * into the list. back returns the current item count to the caller.
 */
package com.selririx.old.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.domain.Career;
import com.selririx.old.domain.Share;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.BeanUtil;
import com.selririx.old.util.CommonUtils;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 过往经历
 */
public class HomeResumes extends BaseActivity {

	/**
	 * onActivityResult treats a resultCode equal to this as a newly added career; onAddResumeClick
	 * also passes it as the request code.
	 */
	public static final int RESULT_CAREER = 1; // 过往经历返回
	/**
	 * Same role as RESULT_CAREER for newly added results, used by onAddCasesClick and
	 * onActivityResult.
	 */
	public static final int RESULT_CASES = 2; // 过往成果返回
	/**
	 * Request codes for the edit screens; onActivityResult reaches their branches only when the
	 * resultCode is neither 1 nor 2.
	 */
	public static final int REQUEST_CODE_CAREER = 3; // 起始activity请求码
	public static final int REQUEST_CODE_SHARE = 4; // 起始activity请求码

	/**
	 * Replaced wholesale by CareerDataTask; the adapter holds this same list object, so in-place
	 * add or remove followed by notifyDataSetChanged updates the rows.
	 */
	private List<Career> careerList = new ArrayList<Career>();
	private List<Share> shareList = new ArrayList<Share>();
	private ListView listView;
	private ResumeAdapter adapter; // 经历adapter
	private ShareAdapter shareAdapter;
	private Bundle bundle; // 获取前一页数据
	private String teacherId; // 用户ID
	private String sign; // 标记页面
	/**
	 * True only when sign is "cases"; it decides which list, adapter and follow-up screen every
	 * tap and result uses.
	 */
	private boolean isCaseView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from initPage, such as missing intent extras causing a
		// NullPointerException, is caught here and shown as a toast instead of ending the
		// activity.
		try {
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}
	}

	// 初始化页面
	private void initPage() {
		bundle = this.getIntent().getExtras();
		teacherId = bundle.getString("teacherId");
		sign = bundle.getString("sign");
		// equals is called on the literal, so a null sign simply selects career mode.
		isCaseView = "cases".equals(sign);
		// When offline, only a short notice is shown: no layout is set, listView stays null and no
		// data task runs.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Pop.popShort(this, "网络不可用");
		} else {
			if (!isCaseView) {
				setContentView(R.layout.home_me_info_my_resumes);
				listView = (ListView) this.findViewById(R.id.resumes_list);
				// 异步加载数据
				new CareerDataTask().execute();
			} else {
				setContentView(R.layout.home_me_info_my_cases);
				listView = (ListView) this.findViewById(R.id.cases_list);
				// 异步加载数据
				new ShareDataTask().execute();
			}
			// The listener is attached right after the task starts; the adapter arrives later in
			// onPostExecute, so until then there are no rows to tap.
			listView.setOnItemClickListener(new ListItemClick());
		}
	}

	// 查询过往经历
	private List<Career> getCareerData() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject rsJson = http.GetJson(Api.teacherCareerList(), param);
			// Any response containing an errorCode key, whatever its value, is treated as no data;
			// only responses without that key are read for "list".
			if (rsJson == null || rsJson.containtKey("errorCode")) {
				return new ArrayList<Career>();
			} else {
				return jsonAryToList(rsJson.getJSONArray("list"));
			}
		} catch (Exception e) {
			// Network or parsing failures fall through to an empty list, so the screen shows no
			// rows rather than failing.
			e.printStackTrace();
		}
		return new ArrayList<Career>();
	}

	// 根据json获取经历
	private List<Career> jsonAryToList(JSONArray json) throws Exception {
		List<Career> list = new ArrayList<Career>();
		if (json.length() == 0) {
			return list;
		}
		for (int i = 0; i < json.length(); i++) {
			JSONObject jObj = json.getJSONObject(i);
			// Entries the BeanUtil converter returns as null are skipped, so the list can be
			// shorter than the JSON array.
			Career career = BeanUtil.getCareerFromJSON(jObj);
			if (career != null) {
				list.add(career);
			}
		}
		return list;
	}

	class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			openOpDialog(position);
		}
	}

	/**
	 * position indexes careerList or shareList directly, so it relies on the adapter showing the
	 * list in its stored order.
	 */
	private void openOpDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] datas = { "编辑", "删除" };
		builder.setItems(datas, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is "编辑" (edit); any other index is the second item, delete.
				if (which == 0) {
					if (HomeResumes.this.isCaseView) {
						openModifyShare(position);
					} else {
						openModifyCareer(position);
					}
				} else {
					if (HomeResumes.this.isCaseView) {
						deleteShare(position);
					} else {
						deleteCareer(position);
					}

				}
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// 编辑成果页
	private void openModifyShare(int position) {
		// Only these fields go to the edit screen; its answer comes back under REQUEST_CODE_SHARE
		// and is matched by shareId in onActivityResult.
		Share share = shareList.get(position);
		Intent cIntent = new Intent(this, HomeModShare.class);
		cIntent.putExtra("shareId", share.getId());
		cIntent.putExtra("teacherId", teacherId);
		cIntent.putExtra("startTime", share.getBeginTime());
		cIntent.putExtra("title", share.getTitle());
		cIntent.putExtra("summary", share.getSummary());
		this.startActivityForResult(cIntent, REQUEST_CODE_SHARE);
	}

	// 修改过往经历页
	private void openModifyCareer(int position) {
		// The edit screen gets these fields; its answer returns under REQUEST_CODE_CAREER and is
		// matched by careerId in onActivityResult.
		Career career = careerList.get(position);
		Intent cIntent = new Intent(this, HomeModResume.class);
		cIntent.putExtra("careerId", career.getId());
		cIntent.putExtra("teacherId", teacherId);
		cIntent.putExtra("startTime", career.getBeginTime());
		cIntent.putExtra("endTime", career.getEndTime());
		cIntent.putExtra("summary", career.getSummary());
		this.startActivityForResult(cIntent, REQUEST_CODE_CAREER);
	}

	// 删除过往经历
	private void deleteCareer(int position) {
		Career c = careerList.get(position);
		ExJSONObject param = new ExJSONObject();
		param.putValue("careerId", c.getId());
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject rsJson = http.GetJson(Api.deleteTeacherCareer(), param);
			// Success requires errorCode equal to 0; a null response or missing key throws, is
			// caught, and ends in the failure notice.
			if (rsJson.getInt("errorCode") == 0) {
				// The local row is removed only after the server confirms, using the same position
				// that supplied the id.
				careerList.remove(position);
				adapter.notifyDataSetChanged();
				Pop.popShort(this, "删除成功");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Pop.popShort(this, "删除失败");
	}

	// 删除过往成果
	private void deleteShare(int position) {
		Share s = shareList.get(position);
		ExJSONObject param = new ExJSONObject();
		param.putValue("shareId", s.getId());
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject rsJson = http.GetJson(Api.deleteTeacherShare(), param);
			// Mirrors deleteCareer: errorCode 0 removes the share locally, anything else or an
			// exception shows the failure notice.
			if (rsJson.getInt("errorCode") == 0) {
				shareList.remove(position);
				shareAdapter.notifyDataSetChanged();
				Pop.popShort(this, "删除成功");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Pop.popShort(this, "删除失败");
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@Override
	public void back(View view) {
		Intent info = new Intent();
		// Only sign "resume" returns the career count; any other sign, including "cases" and null,
		// returns the share count.
		if ("resume".equals(sign)) {
			info.putExtra("value", careerList.size());
		} else {
			info.putExtra("value", shareList.size());
		}
		this.setResult(Activity.RESULT_OK, info);
		finish();
	}

	/**
	 * 添加过往经历
	 * 
	 * @param v
	 */
	public void onAddResumeClick(View v) {
		// The check is for exactly five; the add screen is told "resume" mode and its answer is
		// handled by resultCode in onActivityResult.
		if (careerList.size() == 5) {
			Pop.popShort(this, "最多添加5个过往经历");
		} else {
			Intent intent = new Intent(this, HomeAddResume.class);
			intent.putExtra("sign", "resume");
			intent.putExtra("teacherId", teacherId);
			startActivityForResult(intent, RESULT_CAREER);
		}
	}

	/**
	 * 添加过往成果
	 * 
	 * @param v
	 */
	public void onAddCasesClick(View v) {
		// Same five-item check for results; the add screen gets "cases" mode and RESULT_CASES as
		// the request code.
		if (shareList.size() == 5) {
			Pop.popShort(this, "最多添加5个成果");
		} else {
			Intent intent = new Intent(this, HomeAddResume.class);
			intent.putExtra("sign", "cases");
			intent.putExtra("teacherId", teacherId);
			startActivityForResult(intent, RESULT_CASES);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Result codes are checked before request codes, so a resultCode of 1 or 2 is handled as a
		// new item whatever screen it came from.
		if (RESULT_CAREER == resultCode) {
			Career career = new Career();
			career.setBeginTime(data.getExtras().getString("beginTime"));
			career.setEndTime(data.getExtras().getString("endTime"));
			career.setSummary(data.getExtras().getString("summary"));
			career.setId(data.getExtras().getString("id"));
			// New entries go to the top of the list, index 0, and the adapter sees them because it
			// shares this list object.
			careerList.add(0, career);
			adapter.notifyDataSetChanged();
		} else if (RESULT_CASES == resultCode) {
			Share share = new Share();
			share.setBeginTime(data.getExtras().getString("beginTime"));
			share.setTitle(data.getExtras().getString("title"));
			share.setSummary(data.getExtras().getString("summary"));
			share.setId(data.getExtras().getString("id"));
			shareList.add(0, share);
			shareAdapter.notifyDataSetChanged();
		} else if (REQUEST_CODE_CAREER == requestCode) {
			// Cancelled or failed edits leave the list as it is.
			if (Activity.RESULT_OK != resultCode) {
				return;
			}
			Career career = new Career();
			career.setBeginTime(data.getExtras().getString("beginTime"));
			career.setEndTime(data.getExtras().getString("endTime"));
			career.setSummary(data.getExtras().getString("summary"));
			// The edit result carries its id under "careerId", unlike the add result, which uses
			// "id".
			career.setId(data.getExtras().getString("careerId"));
			// Updates the first entry with the same id in place; if none matches, the list is
			// unchanged but still redrawn.
			for (Career c : careerList) {
				if (c.getId().equals(career.getId())) {
					c.setBeginTime(career.getBeginTime());
					c.setEndTime(career.getEndTime());
					c.setSummary(career.getSummary());
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else if (REQUEST_CODE_SHARE == requestCode) {
			if (Activity.RESULT_OK != resultCode) {
				return;
			}

			Share share = new Share();
			share.setBeginTime(data.getExtras().getString("beginTime"));
			share.setTitle(data.getExtras().getString("title"));
			share.setSummary(data.getExtras().getString("summary"));
			// The share edit result carries its id under "shareId"; the loop below updates the
			// first matching entry only.
			share.setId(data.getExtras().getString("shareId"));
			for (Share s : shareList) {
				if (s.getId().equals(share.getId())) {
					s.setBeginTime(share.getBeginTime());
					s.setTitle(share.getTitle());
					s.setSummary(share.getSummary());
					break;
				}
			}
			shareAdapter.notifyDataSetChanged();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 过往经历异步加载
	class CareerDataTask extends AsyncTask<Void, Void, List<Career>> {

		@Override
		protected void onPreExecute() {
			// A loading indicator opens before the request and is closed in onPostExecute.
			app.loading(HomeResumes.this);
			super.onPreExecute();
		}

		@Override
		protected List<Career> doInBackground(Void... params) {
			// Runs off the UI thread; getCareerData catches its own failures and never returns
			// null.
			return getCareerData();
		}

		@Override
		protected void onPostExecute(List<Career> list) {
			app.closeLoading();
			// The field is replaced by the fetched list, and a fresh adapter is built over that
			// same object so later changes to careerList show up.
			careerList = list;
			adapter = new ResumeAdapter(HomeResumes.this, careerList);
			listView.setAdapter(adapter);
			super.onPostExecute(list);
		}

	}

	class ShareDataTask extends AsyncTask<Void, Void, List<Share>> {
		@Override
		protected void onPreExecute() {
			app.loading(HomeResumes.this);
			super.onPreExecute();
		}

		@Override
		protected List<Share> doInBackground(Void... params) {
			// Runs off the UI thread; getShareData returns an empty list on any failure.
			return getShareData();
		}

		@Override
		protected void onPostExecute(List<Share> list) {
			app.closeLoading();
			shareList = list;
			shareAdapter = new ShareAdapter(HomeResumes.this, shareList);
			listView.setAdapter(shareAdapter);
			super.onPostExecute(list);
		}

	}

	/**
	 * Row view cache shared by both adapters; ResumeAdapter fills only time and content, leaving
	 * title unset.
	 */
	private final class HolderView {
		private TextView time; // 时间
		private TextView content; // 内容
		private TextView title; // 标题
	}

	private class ResumeAdapter extends BaseAdapter {
		private LayoutInflater mInfalter;
		private List<Career> careerList;

		public ResumeAdapter(Context context, List<Career> carlist) {
			mInfalter = LayoutInflater.from(context);
			careerList = carlist;
		}

		@Override
		public int getCount() {
			return careerList.size();
		}

		/**
		 * getItem and getItemId return placeholders; clicks use the position passed to the
		 * listener instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// The first time, a row is inflated and its TextViews cached in the view's tag;
			// recycled views reuse the cached holder.
			if (convertView == null) {
				holder = new HolderView();
				convertView = mInfalter.inflate(R.layout.home_my_resumes_list, null);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// Keeps the first 10 characters, then turns the first two '-' into 年 and 月 and appends
			// 日: a value shaped yyyy-MM-dd HH:mm:ss becomes yyyy年MM月dd日.
			String bgtime = careerList.get(position).getBeginTime();
			if (bgtime != null) {
				if (bgtime.length() > 10) {
					bgtime = bgtime.substring(0, 10);
				}
			}
			bgtime = bgtime.replaceFirst("-", "年").replaceFirst("-", "月");
			bgtime = bgtime + "日";
			String edtime = careerList.get(position).getEndTime();
			if (edtime != null) {
				if (edtime.length() > 10) {
					edtime = edtime.substring(0, 10);
				}
			}
			edtime = edtime.replaceFirst("-", "年").replaceFirst("-", "月");
			edtime = edtime + "日";
			// Both ends are shown as "begin 到 end", using the same conversion for the end time.
			holder.time.setText(bgtime + " 到 " + edtime);
			holder.content.setText(careerList.get(position).getSummary());
			return convertView;
		}
	}

	// 查询过往成果
	private List<Share> getShareData() {
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			ExJSONObject rsJson = http.GetJson(Api.teacherShareList(), param);
			// As with careers, a response holding an errorCode key at all yields an empty list.
			if (rsJson == null || rsJson.containtKey("errorCode")) {
				return new ArrayList<Share>();
			} else {
				return jsonShareToList(rsJson.getJSONArray("list"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<Share>();
	}

	// 根据json获取成果
	private List<Share> jsonShareToList(JSONArray json) throws Exception {
		List<Share> list = new ArrayList<Share>();
		if (json.length() == 0) {
			return list;
		}
		for (int i = 0; i < json.length(); i++) {
			JSONObject jObj = json.getJSONObject(i);
			// Shares the converter returns as null are left out.
			Share share = BeanUtil.getShareFromJSON(jObj);
			if (share != null) {
				list.add(share);
			}
		}
		return list;
	}

	private class ShareAdapter extends BaseAdapter {
		private LayoutInflater mInfalter;
		private List<Share> shareList;

		public ShareAdapter(Context context, List<Share> shareList) {
			mInfalter = LayoutInflater.from(context);
			this.shareList = shareList;
		}

		@Override
		public int getCount() {
			return shareList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = mInfalter.inflate(R.layout.home_my_cases_list, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			// Share times are only cut to 10 characters, with no 年/月/日 conversion, unlike career
			// rows.
			String bgtime = shareList.get(position).getBeginTime();
			if (bgtime != null) {
				if (bgtime.length() > 10) {
					bgtime = bgtime.substring(0, 10);
				}
			}

			holder.time.setText(bgtime);
			holder.title.setText(shareList.get(position).getTitle());
			holder.content.setText(shareList.get(position).getSummary());
			return convertView;
		}

	}

}

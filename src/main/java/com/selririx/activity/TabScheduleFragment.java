/*
 * Shows a teacher's weekly timetable as a scrollable grid and lets the user fill or clear single
 * cells. On activity creation it reads teacherId from the host intent and writes the current week
 * range into the header. It also builds the time-slot column and sizes the lesson grid so four day
 * columns fit the screen width. A background task then fetches the teacher's lessons and binds
 * them to the grid. Tapping an empty cell stores the cell's views, slot code and date in public
 * fields and starts a subject picker for result. Tapping a filled cell offers removal, which
 * deletes by the id held in the cell's hint and blanks the cell on success.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.adapter.KeBiaoAdapter;
import com.selririx.old.domain.TeacherKb;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.util.BeanUtil;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.DateUtil;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabScheduleFragment extends Fragment {
	private View rootView;
	private TextView currentDate;
	private GridView gridTime;
	private GridView keshiGrid;
	private HorizontalScrollView hScrollView;
	/**
	 * Loading dialog shared by GetKbTask and DeleteKbTask; both call show() in onPreExecute, so it
	 * must be assigned before either task is executed.
	 */
	public Dialog dialog;
	/**
	 * Fixed when the fragment is constructed and used only for the header's week range; cell dates
	 * come from DateUtil.getCurrentWeekDate() instead.
	 */
	private Date currentTime = new Date();
	KeBiaoAdapter adapter;
	/**
	 * 屏幕分辨率
	 */
	private DisplayMetrics dm;
	/**
	 * 42 cell labels, seven weekday names followed by blanks, giving 7 columns by 6 rows: a header
	 * row plus one row per time slot in times.
	 */
	private String[] durations = { "周一", "周二", "周三", "周四", "周五", "周六", "周日", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	/**
	 * Number of day columns visible per screen width; for a 1080 px wide screen each column is
	 * 1080/4 = 270 px and the seven-column grid is 1890 px, so it scrolls horizontally.
	 */
	private int NUM = 4;
	private int columns = 7;
	private String[] times = { "时间", "8 ~ 10点", "10 ~ 12点", "14 ~ 16点", "16 ~ 18点",
			"19 ~ 22点" };
	/**
	 * 属性  （用于科目选择）
	 */
	public boolean refreshSubject = true;
	/**
	 * Request code passed to startActivityForResult when an empty cell is tapped.
	 */
	public int RESULT_CODE_SUBJECT = 1;
	/**
	 * 选中的课程
	 */
	public TextView timeView;
	public LinearLayout c_timeView;
	public String classTime;
	/**
	 * Date of the last tapped empty cell, formatted yyyy-MM-dd by getClassDate.
	 */
	public String classDate;
	private String teacherId = null;

	/**
	 * Label list handed to the lesson grid's adapter; refilled from durations on every initPage
	 * call.
	 */
	ArrayList<String> aList = new ArrayList<String>();

	/**
	 * Only inflates the layout; views are looked up later in onActivityCreated, once getView()
	 * returns this layout.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_schedule, container,
				false);
	}

	/**
	 * 获取屏幕分辨率
	 */
	private void getScreenDen() {
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView = getView();
		// A failure while building the page only shows a message, and loading is still attempted
		// afterwards.
		try {
			initPage();
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popShort(getActivity(), "页面异常");
		}
		loadData();
	}

	/**
	 * Without a network connection only a message is shown; otherwise a new loading dialog is
	 * created first because GetKbTask.onPreExecute shows it.
	 */
	private void loadData() {
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Pop.popShort(getActivity(), "网络不可用");
		} else {
			dialog = LoadingDialog.create(getActivity(), "正在努力加载中");
			new GetKbTask().execute();
		}

	}

	/**
	 * 获取屏幕分辨率，初始化界面
	 * 
	 * @throws Exception
	 */
	private void initPage() throws Exception {
		// Throws if the host intent carries no extras, which lands in onActivityCreated's catch.
		teacherId = getActivity().getIntent().getExtras().getString("teacherId");
		currentDate = (TextView) rootView.findViewById(R.id.current_date);
		keshiGrid = (GridView) rootView.findViewById(R.id.grid_keshi);
		hScrollView = (HorizontalScrollView) rootView
				.findViewById(R.id.frame_scroll);
		hScrollView.setHorizontalScrollBarEnabled(false);
		gridTime = (GridView) rootView.findViewById(R.id.grid_time);
		// Index 0 and 6 are taken as the first and last day of the week containing currentTime.
		List<Date> dList = DateUtil.getWeekDate(currentTime);
		Date sDate = dList.get(0);
		Date eDate = dList.get(6);
		currentDate.setText(new StringBuffer().append("本周\n")
				.append(DateUtil.dateToString(sDate, "MM月dd日")).append(" ~ ")
				.append(DateUtil.dateToString(eDate, "MM月dd日")));
		// Must run before the layout params below, which read dm.widthPixels.
		getScreenDen();
		// Clearing first keeps the label list at exactly 42 entries if initPage runs again.
		aList.clear();
		for (int i = 0; i < durations.length; i++) {
			aList.add(durations[i]);
		}
		ArrayList<String> tList = new ArrayList<String>();
		for (int i = 0; i < times.length; i++) {
			tList.add(times[i]);
		}
		KeBiaoAdapter tAdapter = new KeBiaoAdapter(tList, getActivity());
		gridTime.setAdapter(tAdapter);
		// 设置GridView的布局为自己定义好了的Layout布局
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				columns * dm.widthPixels / NUM, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width is columns * width / NUM with the multiplication first so integer division loses
		// less; 7 * 1080 / 4 = 1890 px.
		keshiGrid.setLayoutParams(params);
		// 设置每个列的宽度
		keshiGrid.setColumnWidth(dm.widthPixels / NUM);
		// 设置列不拉伸
		keshiGrid.setStretchMode(GridView.NO_STRETCH);
	}

	/**
	 * 返回课表列表
	 * 
	 * @return
	 */
	private List<TeacherKb> getKb() {
		// Runs on GetKbTask's background thread; returns null when the response is null, contains
		// errorCode, or any step throws, and an empty list when "list" is empty.
		ExJSONObject param = new ExJSONObject();
		param.putValue("teacherId", teacherId);
		Http http = Http.getInstance();
		String url = Api.getKb();
		try {
			ExJSONObject rsJson = http.GetJson(url, param.toString());
			if (null != rsJson && !rsJson.containtKey("errorCode")) {
				JSONArray json = rsJson.getJSONArray("list");

				return jsonAryToList(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts each element through BeanUtil.getKbFromJSON and skips elements for which it returns
	 * null.
	 */
	private ArrayList<TeacherKb> jsonAryToList(JSONArray json)
			throws Exception {
		ArrayList<TeacherKb> list = new ArrayList<TeacherKb>();
		if (json.length() != 0) {
			for (int i = 0; i < json.length(); i++) {
				JSONObject jObj = json.getJSONObject(i);
				TeacherKb kb = BeanUtil.getKbFromJSON(jObj);
				if (null != kb) {
					list.add(kb);
				}
			}
		}
		return list;
	}

	/**
	 * column is a cell position modulo 7, indexing the seven dates of the current week; e.g.
	 * column 2 gives the third day.
	 */
	public String getClassDate(int column) {
		return DateUtil.dateToString(DateUtil.getCurrentWeekDate().get(column),
				"yyyy-MM-dd");
	}

	/**
	 * Maps grid rows 1 to 5 to slot codes in the order of times; row 0, the weekday header, and
	 * any other row give null.
	 */
	private String getClassTime(int row) {
		String s = null;
		switch (row) {
		case 1:
			s = "a1";
			break;
		case 2:
			s = "a2";
			break;
		case 3:
			s = "p1";
			break;
		case 4:
			s = "p2";
			break;
		case 5:
			s = "n";
			break;
		}
		return s;
	}

	/**
	 * 弹出课表项删除选择框
	 */
	private void openDeleteDialog() {
		// Items come from the R.array.remove resource; only the first item triggers deletion, and
		// every choice dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(getResources().getStringArray(R.array.remove),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							deleteKb();
						}
						dialog.dismiss();

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Needs timeView set by a prior cell tap, since the lesson id is read from that cell's hint.
	 */
	private void deleteKb() {
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Pop.popShort(getActivity(), "网络不可用");
		} else {
			if (null == dialog) {
				dialog = LoadingDialog.create(getActivity(), "正在努力加载中");
			}
			new DeleteKbTask().execute(timeView.getHint().toString());
		}
	}
	
	/**
	 * Runs on DeleteKbTask's background thread; success only when the response's errorCode is
	 * exactly "0", and a null response or any exception counts as failure.
	 */
	private boolean deleteKb(String id) {
		ExJSONObject param = new ExJSONObject();
		param.putValue("id",id);
		String url = Api.deleteKb();
		Http http = Http.getInstance();
		try {
			ExJSONObject rsJson = http.GetJson(url, param.toString());
			if(rsJson==null){
				return false;
			}
			return "0".equals(rsJson.getString("errorCode"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	class GetKbTask extends AsyncTask<Void, Void, List<TeacherKb>> {
		/**
		 * Captured when the task is constructed on the UI thread, so onPostExecute can show
		 * messages without calling getActivity again.
		 */
		private Activity context = getActivity();

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected List<TeacherKb> doInBackground(Void... params) {
			return getKb();
		}

		@Override
		protected void onPostExecute(List<TeacherKb> result) {
			// Dismissed before checking the result so the dialog closes on both failure and
			// success.
			dialog.dismiss();
			if (result == null) {
				Pop.popShort(context, "服务器感冒了,请稍后重试");
			} else {
				// 添加一个适配器
				adapter = new KeBiaoAdapter(aList, context, result);
				keshiGrid.setAdapter(adapter);
				// The click listener is attached only after a successful load, so the grid does
				// not react to taps when loading fails.
				keshiGrid.setOnItemClickListener(new TimeItemClick());
				super.onPostExecute(result);
			}
		}

	}
	
	class DeleteKbTask extends AsyncTask<String, Void, Boolean> {
		private Activity context = getActivity();
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the lesson id passed by deleteKb().
			return deleteKb(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// Never null here because deleteKb(String) returns a primitive boolean on every path.
			if (!result) {
				Pop.popShort(context, "服务器感冒了,请稍后重试");
			} else {
				Pop.popShort(context, "删除成功");
				// Resetting text and hint makes the next tap on this cell take the empty-cell
				// branch in TimeItemClick.
				timeView.setText("");
				timeView.setTextColor(getResources().getColor(R.color.high_black));
				c_timeView.setBackgroundResource(R.color.white);
				timeView.setHint("");
				super.onPostExecute(result);
			}			
		}
		
	}

	// 单元格监听事件
	class TimeItemClick implements AdapterView.OnItemClickListener {
		/**
		 * Reference to the enclosing fragment, used to reach its activity.
		 */
		private TabScheduleFragment _view = TabScheduleFragment.this;

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long row) {
			LinearLayout c = (LinearLayout) v
					.findViewById(R.id.keshi_item_container);
			TextView t = (TextView) v.findViewById(R.id.keshi_duration);
			// A cell with no text is treated as free and starts the booking path; any text means
			// it already holds an entry.
			if (TextUtils.isEmpty(t.getText())) {
				timeView = t;
				c_timeView = c;
				// Position splits into row and column of the 7-wide grid; e.g. pos 23 gives row 3
				// ("p1") and column 2 (third day).
				classTime = getClassTime(pos / 7);
				classDate = getClassDate(pos % 7);
				if (null == dialog) {
					dialog = LoadingDialog.create(_view.getActivity(), "正在提交服务器");
				}
				Intent subjectIntent = new Intent(_view.getActivity(),
						AllSubjectActivity.class);
				subjectIntent.putExtra("refreshSubject", refreshSubject);
				// Started from the fragment, so the result is delivered back through this
				// fragment.
				startActivityForResult(subjectIntent, RESULT_CODE_SUBJECT);
			} else {
				// The selected cell is recorded right after the dialog opens; deletion reads it
				// only when the user picks an item.
				openDeleteDialog();
				timeView = t;
				c_timeView = c;
			}
		}
	}
}

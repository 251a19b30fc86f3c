/*
 * Shows the current teacher a pull-to-refresh list of find-teacher entries and lets the teacher
 * send a self-introduction for one of them. The empty view's callback makes the first load of
 * older entries, pulling up asks for further older pages using nextId as a cursor, and pulling
 * down asks for newer entries using new_nextId and puts them at the top. Every request goes
 * through Http with this fragment as listener, and onSuccess dispatches on the token's request
 * code to the matching _result method. dataList is the one list shared by the adapter and by the
 * id lookups in selfIntroduce_result and openStudentHome.
 */
package com.selririx.android.lapp.control.finduser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.Constant;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.student.DynamicStudentHomeFragment;
import com.selririx.android.lapp.model.adapter.FindteacherAdapter;
import com.selririx.android.lapp.model.entity.FindTeacherEntity;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.bootstrap.button.BootstrapButton;
import com.selririx.android.lib.common.EmptyView;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.pulltorefresh.PullToRefreshBase;
import com.selririx.android.lib.pulltorefresh.PullToRefreshListView;
import com.selririx.android.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FindTeacherFragment extends BaseFragment implements OnRequestListener{
	/**
	 *  当前点击的是学生毛遂自荐按钮
	 */
	private final static int MESSAGE_TYPE_SELF_INTRODUCE=1;
	
	private PullToRefreshListView findteacherListView;
	private EmptyView emptyView;
	private UserEntity user;
	private FindteacherAdapter findteacherAdapter;
	private Handler handler;
	/**
	 * Backing list of the adapter: newer entries are inserted at index 0 and older pages are
	 * appended at the end, so the list stays in reply order top to bottom.
	 */
	List<FindTeacherEntity> dataList;
	/**
	 * Cursor for older pages; 0 on the first request, then replaced by each successful reply's
	 * nextId.
	 */
	private int nextId = 0;
	/**
	 * Cursor for newer entries; seeded with the first item's id when the adapter is created, then
	 * replaced by each newer-list reply's nextId.
	 */
	private int new_nextId=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_find_teacher, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initData starts the emptyView created there; any
		// exception from either ends in a toast instead of a crash.
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}
	
	private void initView() {
		findteacherListView = (PullToRefreshListView) f(R.id.findteacher_rlv_findteacher);
		findteacherListView.setOnRefreshListener(new RefreshListener());
		user=app.getCurrentUser();
		dataList = new ArrayList<FindTeacherEntity>();
		// The callback given here loads the first page of older entries after a delay.
		emptyView = new EmptyView(activity, new LoadOldFindteacherData());
		emptyView.setTip(R.string.findteacher_view_tv_no_more);
		findteacherListView.setEmptyView(emptyView);
		user=app.getCurrentUser();
		// Shared by both inner listener classes to post their delayed loads.
		handler = new Handler();
	}
	
	private void initData() {
		emptyView.start();
	}
	
	/**
	 * 刷新时加载最新的找老师列表
	 */
	private void loadNewFindteacher() {
		// Only called from a pull-down once the adapter exists, so new_nextId is already seeded.
		JSONObject params = new JSONObject();
		params.put("nextId", new_nextId);
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		Http.get(new Token(RequestTag.R_FINDTEACHER_NEW_LIST_T), Api.FINDTEACHER_NEW_LIST,  params, this);
	}

	private void loadNewFindteacher_result(JSONObject rsjson) {
		// On error the cursor is left unchanged, so the next pull-down repeats the same request.
		if (rsjson.containsKey("errorCode")) {
			findteacherListView.onRefreshComplete();
			ToastUtils.makeTextShort(activity, R.string.request_error);
		} else {
			new_nextId = rsjson.getIntValue("nextId");
			// The adapter is not null here, because this reply only follows a request made after
			// the adapter was created.
			dataList.addAll(0, JSON.parseArray(rsjson.getString("list"),FindTeacherEntity.class));
			findteacherAdapter.notifyDataSetChanged();
			findteacherListView.onRefreshComplete();
			// The end of newer entries only shows a toast; the list mode is not changed.
			if (!rsjson.getBooleanValue("haveMore")) {
				ToastUtils.makeTextShort(activity, R.string.findteacher_lv_all_inhere);
			}
		}
	}

	/**
	 * 加载老的发现列表
	 */
	private void loadOldFindteacher() {
		JSONObject params = new JSONObject();
		// The first call sends 0; later calls send the cursor from the previous reply.
		params.put("nextId", nextId);
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		Http.get(new Token(RequestTag.R_FINDTEACHER_OLD_LIST_T), Api.FINDTEACHER_OLD_LIST,  params, this);
	}

	private void loadOldFindteacher_result(JSONObject rsjson) {
		// Every reply ends the refresh.
		findteacherListView.onRefreshComplete();
		if (rsjson.containsKey("errorCode")) {// 请求出错
			// With no rows shown, the empty view is stopped instead of showing a toast over a
			// blank list.
			if (dataList.size() == 0) {
				emptyView.stop();
			} else {
				ToastUtils.makeTextShort(activity, R.string.request_error);
			}
		} else {
			// The cursor moves forward even when the returned list is empty.
			nextId = rsjson.getIntValue("nextId");
			dataList.addAll(JSON.parseArray(rsjson.getString("list"), FindTeacherEntity.class));
			if (dataList.size() == 0) {// 没有任何数据时显示空视图
				emptyView.stop();
			} else {
				// Only the first non-empty reply creates the adapter. For example, if that page
				// starts with id 57, the next pull-down sends nextId 57.
				if (findteacherAdapter == null) {
					new_nextId = dataList.get(0).getId();
					findteacherAdapter = new FindteacherAdapter(activity, dataList);
					findteacherListView.setAdapter(findteacherAdapter);
				} else {
					findteacherAdapter.notifyDataSetChanged();
				}
				// With no older pages left, the list only allows pull-down, and a footer tells the
				// user the end was reached.
				if(!rsjson.getBooleanValue("haveMore")){
					findteacherListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					findteacherListView.getRefreshableView().addFooterView(app.emptyView(R.string.findteacher_lv_no_more));
				}
			}
		}
	}
	
	/**
	 * 毛遂自荐
	 * @param view
	 */
	public void selfIntroduce(View view){
		//设置按钮不能再点击
		BootstrapButton selfButton=(BootstrapButton)view;
		// The button is disabled before the request so repeat taps cannot send it twice. It is
		// enabled again when the reply carries a non-zero error code or the request fails.
		selfButton.setEnabled(false);
		
		// Auth fields are set before the request fields; the button's tag carries the id of the
		// find-teacher entry.
		JSONObject params = new JSONObject();
		app.setAuth(params);
		params.put("teacherId", user.getTeacherId());
		params.put("findTeacherId", selfButton.getTag());
		params.put("teacherName", user.getTeacherInfo().getName());
		
		// The button rides in the token, so the reply and failure handlers can reach the same
		// button.
		Token token=new Token(RequestTag.R_SELF_INTRODUCE_T,selfButton);
		Http.post(token, Api.SELF_INTRODUCE, params, this);
	}

	private void selfIntroduce_result(Token token, JSONObject rsjson) {
		BootstrapButton button=(BootstrapButton)token.view;
		// fastjson's getIntValue returns 0 for a missing key, so a reply with no errorCode counts
		// as success. The button then stays disabled.
		if(rsjson.getIntValue("errorCode")==0){
			// The tag is turned into a string and parsed, so it must hold a number.
			int fId = Integer.parseInt(button.getTag()+"");
			// Only the first entry with a matching id is marked introduced and has its count
			// raised by one.
			for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
				FindTeacherEntity f = (FindTeacherEntity) iterator.next();
				if (f.getId()==fId) {
					f.setIsIntroduce(1);
					f.setIntroduceCount(f.getIntroduceCount()+1);
					findteacherAdapter.notifyDataSetChanged();
					break;
				}
			}
			ToastUtils.makeTextShort(activity, R.string.findteacher_selfintroduce_success);
		}else{
			ToastUtils.makeTextShort(activity, R.string.request_error);
			button.setEnabled(true);
		}
	}
	
	/**
	 * 打开学生个人主页
	 * @param v
	 */
	public void openStudentHome(View v){
		// Every entry is scanned and the last match wins. If nothing matches, a null studentId is
		// put in the intent.
		int cid = Integer.parseInt(v.getTag()+"");
		String studentId = null;
		for (Iterator iterator = dataList.iterator(); iterator.hasNext();) {
			FindTeacherEntity f = (FindTeacherEntity) iterator.next();
			if (f.getId()==cid) {
				studentId = f.getStudentId()+"";
			}
		}
		// MainFragmentActivity is told which fragment to host by the fragment_classname extra.
		Intent sIntent = new Intent(activity, MainFragmentActivity.class);
		sIntent.putExtra("studentId", studentId);
		sIntent.putExtra("fragment_classname", DynamicStudentHomeFragment.class.getName());
		startActivity(sIntent);
	}
	
	@Override
	public void onStart(Token token) {
		
	}

	@Override
	public void onLoading(Token token, long total, long current,
			boolean isUploading) {
		
	}

	@Override
	public void onSuccess(Token token, String result) {
		// The reply is parsed once here, before dispatch, so each _result method receives a
		// JSONObject.
		JSONObject rsjson = JSON.parseObject(result);
		switch (token.requestCode) {
		case RequestTag.R_FINDTEACHER_OLD_LIST_T:
			loadOldFindteacher_result(rsjson);
			break;
		case RequestTag.R_FINDTEACHER_NEW_LIST_T:
			loadNewFindteacher_result(rsjson);
			break;
		case RequestTag.R_SELF_INTRODUCE_T:
			selfIntroduce_result(token,rsjson);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		// Only a failed first load of older entries stops the empty view; once rows exist, the
		// toast alone reports it.
		if (dataList.size() == 0 && token.requestCode == RequestTag.R_FINDTEACHER_OLD_LIST_T) {
			emptyView.stop();
		}
		
		// Re-enables the button carried in the token, so the self-introduction can be sent again.
		if(token.requestCode==RequestTag.R_SELF_INTRODUCE_T){
			((BootstrapButton) token.view).setEnabled(true);
		}
		
		// Runs for every request code, including self-introduction, where no refresh may be in
		// progress.
		findteacherListView.onRefreshComplete();
		ToastUtils.makeTextShort(activity, R.string.connect_failuer_toast);
	}

	@Override
	public void onAuthError(Token token) {
		if (dataList.size() == 0 && token.requestCode == RequestTag.R_FINDTEACHER_OLD_LIST_T) {
			emptyView.stop();
		}
		if(token.requestCode==RequestTag.R_SELF_INTRODUCE_T){
			((BootstrapButton) token.view).setEnabled(true);
		}
		findteacherListView.onRefreshComplete();
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}
	
	/**
	 * 空视图加载老的找老师列表(非Runnable)
	 */
	class LoadOldFindteacherData implements EmptyView.OnloadData {
		@Override
		public void loadData() {
			// Each load waits Constant.REQUEST_PROGRESS_DELAY before the request is sent.
			handler.postDelayed(new Runnable() {
				public void run() {
					loadOldFindteacher();
				}
			}, Constant.REQUEST_PROGRESS_DELAY);
		}
	}


	/**
	 * 下拉刷新、上拉加载更多(非Runnable)
	 */
	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			handler.postDelayed(new Runnable() {
				public void run() {
					// With no page shown yet there is nothing newer to ask for: the first page loads.
					if (findteacherAdapter == null) {
						loadOldFindteacher();
					} else {
						loadNewFindteacher();
					}
				}
			}, Constant.REQUEST_PROGRESS_DELAY);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up always asks for the next older page, using the current nextId.
            handler.postDelayed(new Runnable() {
				public void run() {
					loadOldFindteacher();
				}
			}, Constant.REQUEST_PROGRESS_DELAY);
		}

	}
}

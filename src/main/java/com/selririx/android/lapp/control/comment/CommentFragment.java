/*
 * Lists comments on one teacher page by page, using the server's lastId as a cursor. The teacher
 * comes from a teacherId string extra when present, else from the current user. Setup posts a
 * request to mark unread comments, then starts an EmptyView holding LoadCommentData as its load
 * callback; that callback and pull-up both call loadComment after Constant.REQUEST_PROGRESS_DELAY.
 * Replies arrive through the OnRequestListener methods, which route by token.requestCode to the
 * matching result handler.
 */
package com.selririx.android.lapp.control.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.selririx.android.lapp.control.student.StudentHomeFragment;
import com.selririx.android.lapp.model.adapter.CommentAdapter;
import com.selririx.android.lapp.model.entity.CommentEntity;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.common.EmptyView;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.pulltorefresh.PullToRefreshBase;
import com.selririx.android.lib.pulltorefresh.PullToRefreshListView;
import com.selririx.android.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment implements
		OnRequestListener {
	private PullToRefreshListView commentListView;
	/**
	 * Holds every comment loaded so far, appended page by page; the adapter is built from this
	 * list and openStudentHome searches it.
	 */
	List<CommentEntity> dataList;
	private CommentAdapter commentAdapter;
	private Handler handler;
	/**
	 * Paging cursor: 0 for the first request, then the lastId carried by the latest successful
	 * reply.
	 */
	private int lastId = 0;
	private Bundle bundle;
	private EmptyView emptyView;
	private UserEntity user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_comment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(),
                    R.string.page_init_error);
		}
	}

	private void initView() {
		commentListView = (PullToRefreshListView) f(R.id.comment_rlv_comment);
		commentListView.setOnRefreshListener(new RefreshListener());
		bundle = activity.getIntent().getExtras();
		if(bundle.containsKey("teacherId")){
			// The extra must be a String of decimal digits; otherwise parseInt throws and the
			// catch in onActivityCreated shows the init-error toast. Only the teacher id is set on
			// this UserEntity.
			int teacherId = Integer.parseInt(bundle.getString("teacherId"));
			this.user = new UserEntity();
			this.user.setTeacherId(teacherId);
		} else {
			this.user=app.getCurrentUser();
		}
		dataList = new ArrayList<CommentEntity>();
		// Created on the main thread during setup, so the delayed loads it posts also run there
		// and can touch views.
		handler = new Handler();

		// The tip is the text this view shows when the teacher has no comments.
		emptyView = new EmptyView(activity, new LoadCommentData());
		emptyView.setTip(R.string.comemnt_view_tv_no_more);
		commentListView.setEmptyView(emptyView);
	}

	private void initData() {
		updateCommentUnread();
		emptyView.start();
	}

	/**
	 * 更新未读评价
	 */
	private void updateCommentUnread() {
		JSONObject params = new JSONObject();
		app.setAuth(params);
		params.put("teacherId", user.getTeacherId());
		Http.post(new Token(RequestTag.R_COMMENT_UPDATE_UNREAD_T), Api.TEACHER_COMMENT_UPDATE_UNREAD, params, this);
	}

	/**
	 * 更新未读评价请求结果处理
	 * 
	 * @param rsjson
	 */
	private void updateCommentUnread_result(JSONObject rsjson) {
		if (rsjson.containsKey("errorCode")) {
		}
	}

	/**
	 * 获取老师评价相关信息
	 */
	private void loadComment() {
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		// lastId tells the server where the previous page ended, so each call fetches the next
		// page rather than the first again.
		params.put("lastId", lastId);
		// 后台认证参数
		app.setAuth(params);
		Http.get(new Token(RequestTag.R_COMMENT_LIST_T), Api.TEACHER_COMMENT, params, this);
	}

	/**
	 * 获取老师评价相关信息结果处理
	 * 
	 * @param rsjson
	 */
	private void loadComment_result(JSONObject rsjson) {
		// Every reply ends the pull spinner. An errorCode key means the load failed: with nothing
		// loaded, the empty view is stopped; otherwise a toast is shown.
		commentListView.onRefreshComplete();
		if (rsjson.containsKey("errorCode")) {
			if (dataList.size() == 0) {
				emptyView.stop();
			} else {
				ToastUtils.makeTextShort(activity,
                        R.string.request_error);
			}
		} else {
			// A successful page moves the cursor forward and is appended, never replacing earlier
			// items, so the list grows across pulls.
			lastId = rsjson.getIntValue("lastId");
			dataList.addAll(JSON.parseArray(rsjson.getString("list"),
					CommentEntity.class));
			if (dataList.size() == 0) {
				emptyView.stop();
			} else {
				// 设置上拉列表模式
				commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				// The adapter is built once, on the first non-empty page; later pages only notify
				// it, since it was built from this same dataList.
				if (commentAdapter == null) {
					commentAdapter = new CommentAdapter(activity, dataList);
					commentListView.setAdapter(commentAdapter);
				} else {
					commentAdapter.notifyDataSetChanged();
				}
				// When the server reports no more pages, pulling is switched off and a footer
				// marks the end, so the list triggers no further loadComment calls.
				if (!rsjson.getBooleanValue("haveMore")) {
					commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
					commentListView.getRefreshableView().addFooterView(app.emptyView(R.string.comemnt_lv_no_more));
				}
			}
		}
	}

	/**
	 * 打开学生主页
	 * 
	 * @param v
	 */
	public void openStudentHome(View v) {
		// The tag is turned into text and parsed, so a tag of 42 yields comment id 42; a tag that
		// isn't a decimal integer makes parseInt throw.
		int cid = Integer.parseInt("" + v.getTag());
		String studentName = null;
		String studentAvatar = null;
		String sign = null;
		String sex = null;
		String address = null;
		// The loop does not stop at a match, so if ids repeat, the last matching comment supplies
		// the details.
		for (CommentEntity c : dataList) {
			if (c.getId() == cid) {
				studentName = c.getStudentName();
				studentAvatar = c.getAvatar();
				sign = c.getSign();
				sex = c.getSex();
				address = c.getAddress();
			}
		}

		// No match leaves studentName null, which, like an empty name, ends here with an error
		// toast.
		if (TextUtils.isEmpty(studentName)) {
			ToastUtils.makeTextShort(activity,
                    R.string.comemnt_open_student_home_error);
			return;
		}
		Intent sIntent = new Intent(activity, MainFragmentActivity.class);
		sIntent.putExtra("studentName", studentName);
		sIntent.putExtra("studentAvatar", studentAvatar);
		sIntent.putExtra("sign", sign);
		sIntent.putExtra("sex", sex);
		sIntent.putExtra("address", address);
		// MainFragmentActivity is told which fragment to host by class name; the other extras
		// carry the student's details to it.
		sIntent.putExtra("fragment_classname",
				StudentHomeFragment.class.getName());
		startActivity(sIntent);
	}

	class LoadCommentData implements EmptyView.OnloadData {
		@Override
		public void loadData() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadComment();
				}
			}, Constant.REQUEST_PROGRESS_DELAY);
		}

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
		JSONObject rsjson = JSON.parseObject(result);
		// Request codes other than these two are ignored.
		switch (token.requestCode) {
		case RequestTag.R_COMMENT_LIST_T:// 返回老师评价数据
			loadComment_result(rsjson);
			break;
		case RequestTag.R_COMMENT_UPDATE_UNREAD_T: // 返回更新未读评价结果
			updateCommentUnread_result(rsjson);
			break;
		}
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		// For the list request, an empty list stops the empty view and the pull spinner is ended;
		// the connection toast follows for any request.
		if (dataList.size() == 0 && token.requestCode == RequestTag.R_COMMENT_LIST_T) {
			emptyView.stop();
		}
		if (token.requestCode == RequestTag.R_COMMENT_LIST_T) {
			commentListView.onRefreshComplete();
		}
		ToastUtils.makeTextShort(activity,
                R.string.connect_failuer_toast);
	}

	@Override
	public void onAuthError(Token token) {
		ToastUtils.makeTextShort(activity,
                R.string.request_unsafe);
	}

	class RefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * Pull-down does nothing; after the first page, the list allows pulling only from the end.
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadComment();
				}
			}, Constant.REQUEST_PROGRESS_DELAY);
		}
	}
}

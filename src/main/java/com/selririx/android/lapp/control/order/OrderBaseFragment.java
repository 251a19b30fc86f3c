/*
 * Shows a teacher's orders as a paged pull-to-refresh list and handles the delete, cancel, comment
 * and avatar actions raised by the row adapter. Subclasses supply the list request, its request
 * tag, the list view id and the empty-view tip. The first load starts only once both the view is
 * built and the page is visible, in whichever order those two events arrive; loads are posted
 * through the handler after a delay. Row buttons are debounced through the same handler; delete
 * and cancel then ask for confirmation and post a request. Replies come back through the
 * OnRequestListener callbacks and are routed by the token's request code.
 */
package com.selririx.android.lapp.control.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.Constant;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.comment.PublishCommentFragment;
import com.selririx.android.lapp.control.student.DynamicStudentHomeFragment;
import com.selririx.android.lapp.model.adapter.OrderListAdapter;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.alert.SweetAlertDialog;
import com.selririx.android.lib.common.EmptyView;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.pulltorefresh.PullToRefreshBase;
import com.selririx.android.lib.pulltorefresh.PullToRefreshListView;
import com.selririx.android.lib.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class OrderBaseFragment extends BaseFragment implements
		OnRequestListener, OrderListAdapter.OrderEvent {
	/**
	 * Message what for debounced row actions; the three tags below are the first element of that
	 * message's Object[] payload.
	 */
	private final static int TAG_ORDER_DCC = 5;
	private final static int TAG_ORDER_DELETE = 1;
	private final static int TAG_ORDER_CANCEL = 2;
	private final static int TAG_ORDER_COMMENT = 3;
	private final static int TAG_CLICK_AVATAR = 4;
	/**
	 * Paging cursor sent by loadOrder; it is set from each successful list reply and reset to 0 on
	 * pull-down.
	 */
	public int lastId = 0;
	/**
	 * The adapter holds this same list, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	List<OrderEntity> dataList = new ArrayList<OrderEntity>();
	public UserEntity user;
	public OrderListAdapter orderAdapter;
	private View footView;
	/**
	 * Together with isVisible and pageReady, this gates the single automatic first load.
	 */
	public boolean isFirstLoaded = true;
	public boolean isVisible = false;
	public boolean pageReady = false;
	/**
	 * Starts true, so noreMore adds no footer when the first view is built.
	 */
	public boolean haveMore = true;
	/**
	 * The most recently opened dialog; the delete and cancel result handlers dismiss this one.
	 */
	private SweetAlertDialog alert;
	private EmptyView emptyView;
	private ExHandler handler;
	private PullToRefreshListView orderIngListView;
	private ListView refreshlListView;
	/**
	 * Inside the dialog listeners, this refers to the listener itself, so the fragment is passed
	 * to Http through this field.
	 */
	private OrderBaseFragment instant;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			pageReady = true;
			initView();
			// If the page became visible before the view existed, setUserVisibleHint could not
			// start the load because pageReady was false, so the load starts here.
			if (isVisible && isFirstLoaded) {// 已经对用户可见，并第一次加载
				isFirstLoaded = false;
				emptyView.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before onActivityCreated, while emptyView is still null; the pageReady
		// check prevents that use.
		isVisible = getUserVisibleHint();
		if (pageReady && isVisible && isFirstLoaded) {// 页面初始完成，用户可见，第一次加载
			isFirstLoaded = false;
			emptyView.start();
		}
	}

	private void initView() {
		instant = this;
		orderIngListView = (PullToRefreshListView) f(getListViewId());
		orderIngListView.setOnRefreshListener(new RefreshListener());
		orderIngListView.setOnItemClickListener(new ItemClick());
		refreshlListView = orderIngListView.getRefreshableView();
		footView = app.emptyView(R.string.order_no_more);
		user = app.getCurrentUser();
		orderAdapter = new OrderListAdapter(activity, dataList, this);
		orderIngListView.setAdapter(orderAdapter);
		handler = new ExHandler(this);
		// LoadOrderData is the empty view's load callback; it posts loadOrder after a delay.
		emptyView = new EmptyView(activity, new LoadOrderData());
		emptyView.setTip(getNullTip());
		orderIngListView.setEmptyView(emptyView);
		// If haveMore is already false when the view is rebuilt, the footer and pull-down-only
		// mode are applied to the new list.
		noreMore();
	}

	/**
	 * Debounces the row buttons. Any pending message with what TAG_ORDER_DCC is dropped before the
	 * new one is posted, so several taps within 300 ms run only the last action. Posted runnables
	 * carry what 0 and are kept.
	 */
	private void doClick(Object obj) {
		handler.removeMessages(TAG_ORDER_DCC);
		Message msg = Message.obtain();
		msg.what = TAG_ORDER_DCC;
		msg.obj = obj;
		handler.sendMessageDelayed(msg, Constant.OPTION_DELAY);
	}

	@Override
	public void onDeleteOrder(int orderId) {
		// processDCC reads this payload by index: [0] is the action tag and [1] is the order id.
		doClick(new Object[] { TAG_ORDER_DELETE, orderId });
	}

	@Override
	public void onClickAvatar(int studentId) {
		// Avatar taps open the student page at once, without the debounce.
		openStudentHome(studentId);
	}

	@Override
	public void onCancelOrder(int orderId) {
		doClick(new Object[] { TAG_ORDER_CANCEL, orderId });
	}

	@Override
	public void onCommentOrder(int orderId, String avatar, String name,
			int studentId) {
		// Indices 2 to 4 are read only by the comment branch of processDCC.
		doClick(new Object[] { TAG_ORDER_COMMENT, orderId, avatar, name,
				studentId });
	}

	private void doDeleteOrder(final int orderId) {
		openAlert(SweetAlertDialog.WARNING_TYPE,
				getString(R.string.order_delete_tip),
				new SweetAlertDialog.OnSweetClickListener() {
					// Ignores further confirm taps once the request is sent; the dialog is also
					// made non-cancelable so it stays open until the reply dismisses it.
					boolean isDeleting = false;

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						if (!isDeleting) {
							alert.setCancelable(false);
							alert.setConfirmText(getString(R.string.order_delete_ing));
							isDeleting = true;
							JSONObject params = new JSONObject();
							params.put("id", orderId);
							params.put("teacherId", user.getTeacherId());
							app.setAuth(params);
							// The token carries the order id, so onSuccess can hand token.id to
							// the result handler.
							Token token = new Token(RequestTag.R_ORDER_DELETE_T, orderId);
							Http.post(token, Api.TEACHER_ORDER_DELETE, params,
									instant);
						}
					}
				});
	}

	private void doDeleteOrder_result(JSONObject rsjson, int orderId) {
		alert.dismiss();
		// For delete and cancel, errorCode 0 means success; for the list reply, any errorCode key
		// means failure.
		if (rsjson.getIntValue("errorCode") == 0) {
			ToastUtils.makeTextShort(activity, R.string.order_delete_success);
			removeOrder(orderId);
		} else {
			ToastUtils.makeTextShort(activity, R.string.order_delete_fail);
		}
	}

	private void removeOrder(int orderId) {
		// The loop breaks right after remove, because continuing a for-each over a list just
		// changed would throw ConcurrentModificationException.
		for (OrderEntity order : dataList) {
			if (order.getId() == orderId) {
				dataList.remove(order);
				break;
			}
		}
		if (dataList.size() == 0) {// 删完了，显示空视图的提示
			emptyView.stop();
		}
		orderAdapter.notifyDataSetChanged();
	}

	public void doCancelOrder(final int orderId) {
		openAlert(SweetAlertDialog.WARNING_TYPE,
				getString(R.string.order_cancel_tip),
				new SweetAlertDialog.OnSweetClickListener() {
					boolean isDeleting = false;

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						if (!isDeleting) {
							alert.setCancelable(false);
							alert.setConfirmText(getString(R.string.order_cancel_ing));
							isDeleting = true;
							JSONObject params = new JSONObject();
							params.put("id", orderId);
							params.put("teacherId", user.getTeacherId());
							params.put("cancelPerson", "l");
							app.setAuth(params);
							Http.post(new Token(RequestTag.R_ORDER_CANCEL_T, orderId), Api.TEACHER_ORDER_CANCEL,
									params, instant);
						}
					}
				});
	}

	/**
	 * A cancelled order leaves the teacher's lists, so its row goes as after a delete.
	 */
	private void doCancelOrder_result(JSONObject rsjson, int orderId) {
		alert.dismiss();
		if (rsjson.getIntValue("errorCode") != 0) {
			ToastUtils.makeTextShort(activity, R.string.order_cancel_fail);
		} else {
			ToastUtils.makeTextShort(activity, R.string.order_cancel_success);
			removeOrder(orderId);
		}
	}

	/**
	 * Opens the comment page in MainFragmentActivity; PublishCommentFragment reads the four extras
	 * under these keys.
	 */
	public void doCommentOrder(int orderId, String avatar, String name,
			int studentId) {
		Intent intent = new Intent(activity, MainFragmentActivity.class);
		intent.putExtra("avatar", avatar);
		intent.putExtra("name", name);
		intent.putExtra("studentId", studentId);
		intent.putExtra("orderId", orderId);
		intent.putExtra("fragment_classname",
				PublishCommentFragment.class.getName());
		activity.startActivity(intent);
	}

	private void openAlert(int alertType, String tip,
			SweetAlertDialog.OnSweetClickListener clickListener) {
		// Each call replaces the alert field, so the later dismiss applies to the newest dialog.
		alert = new SweetAlertDialog(getActivity(), alertType);
		alert.setTitleText(tip);
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
		alert.setConfirmClickListener(clickListener);
		alert.show();
	}

	private void loadOrder_result(JSONObject rsjson) {
		// Every reply ends the refresh. For the list request, an errorCode key means failure. With
		// no rows the empty view shows its stopped state; otherwise the rows stay and only a toast
		// is shown.
		orderIngListView.onRefreshComplete();
		if (rsjson.containsKey("errorCode")) {// 请求接口发生错误
			if (dataList.size() == 0) {
				emptyView.stop();
			} else {
				ToastUtils.makeTextShort(activity, R.string.request_error);
			}
		} else {
			// Rows are appended rather than replaced, so pull-up pages accumulate; pull-down
			// clears the list before it reloads.
			lastId = rsjson.getIntValue("lastId");
			dataList.addAll(JSON.parseArray(rsjson.getString("list"),
					OrderEntity.class));
			if (dataList.size() == 0) {// 没有任何数据，显示空视图
				emptyView.stop();
			} else {
				// BOTH enables pull-up paging; noreMore then narrows it to pull-down only when
				// haveMore is false.
				orderIngListView.setMode(PullToRefreshBase.Mode.BOTH);
				orderAdapter.notifyDataSetChanged();
				// haveMore is updated only when the list is non-empty; an empty reply keeps the
				// previous value.
				haveMore = rsjson.getBooleanValue("haveMore");
				noreMore();
			}
		}
	}

	/**
	 * While haveMore is false, each call adds the no-more footer; the pull-down refresh removes it
	 * before reloading.
	 */
	private void noreMore() {
		if (!haveMore) {
			orderIngListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			refreshlListView.addFooterView(footView, null, false);
		}
	}

	/**
	 * Static, with a weak reference, so delayed messages do not keep the fragment reachable; once
	 * the fragment is collected, messages are dropped.
	 */
	static class ExHandler extends Handler {
		/** 持有对外部类的弱引用 */
		private WeakReference<OrderBaseFragment> mQuter;

		public ExHandler(OrderBaseFragment orderBase) {
			mQuter = new WeakReference<OrderBaseFragment>(orderBase);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderBaseFragment outer = mQuter.get();
			if (outer != null) {
				super.handleMessage(msg);
				if (msg.what == TAG_ORDER_DCC) {
					outer.processDCC(msg);
				}
			}
		}
	}

	/**
	 * Any tag other than delete or cancel takes the comment branch, so that payload must have five
	 * elements. Example: {3, 42, "a.png", "n", 7} calls doCommentOrder(42, "a.png", "n", 7).
	 */
	public void processDCC(Message msg) {
		Object[] params = (Object[]) msg.obj;
		int type = Integer.parseInt("" + params[0]);
		int orderId = Integer.parseInt("" + params[1]);

		if (type == TAG_ORDER_DELETE) {
			doDeleteOrder(orderId);
		} else if (type == TAG_ORDER_CANCEL) {
			doCancelOrder(orderId);
		} else {//评论
			String avatar = "" + params[2];
			String name = "" + params[3];
			int studentId = Integer.parseInt(params[4] + "");
			doCommentOrder(orderId, avatar, name, studentId);
		}
	}

	public void openStudentHome(int studentId) {
		Intent sIntent = new Intent(activity, MainFragmentActivity.class);
		// The student id is sent here as a String extra, while doCommentOrder sends it as an int.
		sIntent.putExtra("studentId", "" + studentId);
		sIntent.putExtra("fragment_classname",
				DynamicStudentHomeFragment.class.getName());
		startActivity(sIntent);
	}

	class LoadOrderData implements EmptyView.OnloadData {
		@Override
		public void loadData() {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadOrder();
				}
			}, Constant.REQUEST_PROGRESS_DELAY);
		}
	}

	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The list is cleared first because loadOrder_result appends, and lastId 0
					// asks for the first page again.
					dataList.clear();
					orderAdapter.notifyDataSetChanged();
					lastId = 0;
					// A footer is present only after noreMore ran with haveMore false.
					if (refreshlListView.getFooterViewsCount() != 0) {
						refreshlListView.removeFooterView(footView);
					}
					loadOrder();
				}
			}, Constant.REQUEST_PROGRESS_DELAY);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// No reset here: the lastId from the previous reply asks for the next page.
					loadOrder();
				}
			}, Constant.REQUEST_PROGRESS_DELAY);
		}
	}

	class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView t = (TextView) view.findViewById(R.id.order_id);
			// The id is parsed from the row's order_id text, so that text must be a plain integer
			// or parseInt throws.
			int orderId = Integer.parseInt(t.getText().toString());// 订单id
			Intent intent = new Intent(activity, MainFragmentActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("fragment_classname",
					OrderDetailFragment.class.getName());
			activity.startActivity(intent);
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
		// The three checks are separate, so the subclass's list tag must differ from the delete
		// and cancel tags.
		if (token.requestCode == getRequestTag()) {
			loadOrder_result(rsjson);
		}
		if (token.requestCode == RequestTag.R_ORDER_DELETE_T) {
			doDeleteOrder_result(rsjson, token.id);
		}
		if (token.requestCode == RequestTag.R_ORDER_CANCEL_T) {
			doCancelOrder_result(rsjson, token.id);
		}
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		// The empty view is stopped only for a failed list request with no rows. A failed delete or
		// cancel closes its dialog. Every failure shows the connection toast.
		if (token.requestCode == RequestTag.R_ORDER_DELETE_T || token.requestCode == RequestTag.R_ORDER_CANCEL_T) {
			alert.dismiss();
		}
		if (dataList.size() == 0) {
			if (token.requestCode == getRequestTag()) {
				emptyView.stop();
			}
		}
		if (token.requestCode == getRequestTag()) {
			orderIngListView.onRefreshComplete();
		}
		ToastUtils.makeTextShort(activity, R.string.connect_failuer_toast);
	}

	@Override
	public void onAuthError(Token token) {
		// Handled like onFailure, but with the auth-error toast.
		if (token.requestCode == RequestTag.R_ORDER_DELETE_T || token.requestCode == RequestTag.R_ORDER_CANCEL_T) {
			alert.dismiss();
		}
		if (token.requestCode == getRequestTag()) {
			orderIngListView.onRefreshComplete();
			if (dataList.size() == 0) {
				emptyView.stop();
			}
		}
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}

	/**
	 * Must send lastId and post with a Token of getRequestTag() so that the reply reaches
	 * loadOrder_result.
	 */
	public abstract void loadOrder();

	public abstract int getRequestTag();

	public abstract int getListViewId();

	public abstract int getNullTip();

}

/*
 * Runs the message tab: one list of contacts with a fixed system row at index 0, and a second list
 * of system messages that is normally hidden and shown in the same page. refresh sends three
 * requests tagged with RequestTag codes, and onSuccess hands each reply, by token.requestCode, to
 * a result method that rebuilds or patches one list and notifies its adapter. Contact rows merge
 * the server list with the chat SDK's local conversations. A chat without a row is looked up and
 * saved in the background, and then the page reloads through messageHook, which is attached only
 * while the tab is visible.
 */
package com.selririx.android.lapp.control.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.chat.ChatActivity;
import com.selririx.android.lapp.control.order.OrderDetailFragment;
import com.selririx.android.lapp.hx.SelririxHXSDKHelper;
import com.selririx.android.lapp.model.adapter.SysmsgAdapter;
import com.selririx.android.lapp.model.adapter.UserContactAdapter;
import com.selririx.android.lapp.model.dao.ChatDao;
import com.selririx.android.lapp.model.entity.SysMessageEntity;
import com.selririx.android.lapp.model.entity.UserContactEntity;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.alert.SweetAlertDialog;
import com.selririx.android.lib.common.EmptyView;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息标签页: the system-message row (id -1) above the chat contacts. The system row opens the
 * system messages in a second list of this page; a contact opens ChatActivity, a long press
 * deletes it. Requests: 400 contacts, 401 system messages, 402 mark them read, 403 delete a
 * contact, 903 unread system messages.
 */
public class MessageFragment extends BaseFragment implements OnRequestListener,
		View.OnClickListener {
	/**
	 * Request code for ChatActivity; its result, once forwarded to this fragment, triggers
	 * refresh.
	 */
	private static final int REQUEST_CHAT = 1;
	/**
	 * Set by refresh. loadSysmsg, openSysmsg and saveWriterContact read it, so they rely on
	 * refresh having found a logged-in user.
	 */
	private UserEntity user;
	private ListView contactListView;
	private FrameLayout sysmsgFrame;
	private ListView sysmsgListView;
	private TextView titleTv;
	private TextView backTv;
	private EmptyView emptyView;
	/**
	 * Always the first element of contacts; its id of -1 tells the click handlers that this row is
	 * not a person.
	 */
	private UserContactEntity sysRow;
	private List<UserContactEntity> contacts = new ArrayList<UserContactEntity>();
	private List<SysMessageEntity> sysmsgs = new ArrayList<SysMessageEntity>();
	private UserContactAdapter contactAdapter;
	private SysmsgAdapter sysmsgAdapter;
	/** The chat accounts of the contacts, and those already looked up on this page. */
	private Set<String> knownAccounts = new HashSet<String>();

	/** Added while the page is shown: each new chat or command message reloads it. */
	private Runnable messageHook = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initView();
			// A tab that is added hidden does no loading here; it gets its hook and its first load
			// from onHiddenChanged once shown.
			if (!isHidden()) {
				SelririxHXSDKHelper.addMessageHook(messageHook);
				refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	private void initView() {
		titleTv = fT(R.id.message_tv_title);
		backTv = fT(R.id.message_tv_back);
		backTv.setOnClickListener(this);

		sysRow = new UserContactEntity();
		sysRow.setId(-1);
		// The adapter needs a name; it shows system_message for this row.
		sysRow.setName(getString(R.string.system_message));
		// contacts starts with sysRow, so the system row is there before the first reply arrives.
		contacts.add(sysRow);
		contactAdapter = new UserContactAdapter(activity, contacts);
		contactListView = fList(R.id.message_lv_contact);
		contactListView.setAdapter(contactAdapter);
		contactListView.setOnItemClickListener(new ContactClick());
		contactListView.setOnItemLongClickListener(new ContactLongClick());

		sysmsgFrame = (FrameLayout) f(R.id.message_fl_sysmsg);
		sysmsgListView = fList(R.id.message_lv_sysmsg);
		sysmsgAdapter = new SysmsgAdapter(activity, sysmsgs);
		sysmsgListView.setAdapter(sysmsgAdapter);
		sysmsgListView.setOnItemClickListener(new SysmsgClick());
		// The empty view's retry reloads only the system messages.
		emptyView = new EmptyView(activity, new EmptyView.OnloadData() {
			@Override
			public void loadData() {
				loadSysmsg();
			}
		});
		emptyView.setTip(R.string.message_sysmsg_none);
		sysmsgFrame.addView(emptyView);
		// The list shows emptyView while sysmsgs is empty.
		sysmsgListView.setEmptyView(emptyView);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hidden tab drops the hook, so chat events in the background send no requests. Showing
		// the tab again reloads at once, which covers anything missed meanwhile.
		if (hidden) {
			SelririxHXSDKHelper.removeMessageHook(messageHook);
		} else {
			SelririxHXSDKHelper.addMessageHook(messageHook);
			refresh();
		}
	}

	@Override
	public void onDestroyView() {
		// The hook is also removed here, because it holds the fragment and would otherwise call
		// refresh on a destroyed view.
		SelririxHXSDKHelper.removeMessageHook(messageHook);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHAT) {
			refresh();
		}
	}

	/** Reloads the unread mark, the system messages and the contacts. */
	public void refresh() {
		user = app.getCurrentUser();
		if (user == null) {
			return;
		}
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		// The three requests run independently. Their replies may arrive in any order, and each
		// one touches only its own part of the page.
		Http.get(new Token(RequestTag.R_SYS_UNREAD_T), Api.TEACHER_SYSMSG_UNREAD, params, this);
		loadSysmsg();

		JSONObject cParams = new JSONObject();
		cParams.put("master", user.getTeacherId());
		app.setAuth(cParams);
		Http.get(new Token(RequestTag.R_MESSAGE_CONTACT_LIST_T), Api.TEACHER_CONTACT_LIST, cParams, this);
	}

	private void loadSysmsg() {
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		Http.get(new Token(RequestTag.R_MESSAGE_SYSMSG_LIST_T), Api.TEACHER_SYSMSG, params, this);
	}

	/** Shows the system messages instead of the contacts and marks them all read. */
	private void openSysmsg() {
		contactListView.setVisibility(View.GONE);
		sysmsgFrame.setVisibility(View.VISIBLE);
		backTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.system_message);
		if (sysmsgs.size() == 0) {
			emptyView.start();
		}
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		// Opening the list counts as reading it; when the reply succeeds, onSuccess sets the
		// system row's unread count to 0.
		Http.post(new Token(RequestTag.R_MESSAGE_SYSMSG_ISREAD_T), Api.TEACHER_SYSMSG_UPDATE_ISREAD, params, this);
	}

	private void closeSysmsg() {
		sysmsgFrame.setVisibility(View.GONE);
		contactListView.setVisibility(View.VISIBLE);
		backTv.setVisibility(View.GONE);
		titleTv.setText(R.string.message_title);
	}

	@Override
	public void onClick(View v) {
		if (v == backTv) {
			closeSysmsg();
		}
	}

	private void deleteContact(final UserContactEntity contact) {
		// Nothing is sent until the user confirms; touching outside the dialog cancels it.
		SweetAlertDialog alert = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
		alert.setTitleText(getString(R.string.message_delete_contact_tip));
		alert.setCanceledOnTouchOutside(true);
		alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				JSONObject params = new JSONObject();
				params.put("id", contact.getId());
				app.setAuth(params);
				// The contact id travels on the Token and comes back as token.id, so the reply
				// knows which row to remove.
				Http.post(new Token(RequestTag.R_MESSAGE_CONTACT_DELETE_T, contact.getId()), Api.DELETE_TEACHER_CONTACT, params,
						MessageFragment.this);
			}
		});
		alert.show();
	}

	private void loadContact_result(JSONObject rsjson) {
		// On error the old rows stay as they were.
		if (rsjson.containsKey("errorCode")) {
			ToastUtils.makeTextShort(activity, R.string.request_error);
			return;
		}
		// The list is rebuilt from scratch with sysRow first, so rows from earlier loads do not
		// pile up.
		contacts.clear();
		contacts.add(sysRow);
		List<UserContactEntity> list = JSON.parseArray(rsjson.getString("list"),
				UserContactEntity.class);
		for (UserContactEntity contact : list) {
			// The chat keeps the latest message and the unread count; the server row has the
			// message of its last save.
			EMConversation conversation = EMChatManager.getInstance().getConversation(
					ChatActivity.chatId(contact.getFriend()));
			EMMessage last = conversation.getLastMessage();
			// A contact without a local conversation keeps the server's message, time and unread
			// count.
			if (last != null) {
				contact.setMessage(CommonUtils.getMessageDigest(last, activity));
				contact.setCreateTime(DateUtils.dateToString(new Date(last.getMsgTime())));
				contact.setUnreadCount(conversation.getUnreadMsgCount());
			}
			contacts.add(contact);
			// Recording the account here stops the loop below from looking up a chat that already
			// has a row.
			knownAccounts.add(ChatActivity.chatId(contact.getFriend()));
		}
		contactAdapter.notifyDataSetChanged();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			EMMessage last = conversation.getLastMessage();
			// Set.add returns false for an account already known, so each chat without a row is
			// looked up once per page, even if that lookup fails. Example: rows for friends 7 and
			// 8 mark s7 and s8; a conversation s9 with a last message is looked up, while one for
			// s7 is not.
			if (last != null && knownAccounts.add(conversation.getUserName())) {
				saveWriterContact(conversation.getUserName(), last);
			}
		}
	}

	/**
	 * A student who wrote first has no contact row: the student behind the chat account is looked
	 * up and saved as a contact, as ChatActivity does, off the main thread; then the page reloads.
	 */
	private void saveWriterContact(final String hxAccount, EMMessage last) {
		// The message and time come from the last chat message, here on the main thread; the
		// thread fills in the person's details.
		final UserContactEntity contact = new UserContactEntity();
		contact.setMaster(user.getTeacherId());
		contact.setMessage(CommonUtils.getMessageDigest(last, activity));
		contact.setCreateTime(DateUtils.dateToString(new Date(last.getMsgTime())));
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatDao dao = new ChatDao(app);
				// The lookup returns JSON text for the student behind the account. A null result
				// or an errorCode ends the thread without saving or reloading.
				JSONObject student = JSON.parseObject(dao.getConcatStudentrName(hxAccount));
				if (student == null || student.containsKey("errorCode")) {
					return;
				}
				contact.setFriend(student.getIntValue("id"));
				contact.setName(student.getString("name"));
				contact.setAvatar(student.getString("avatar"));
				contact.setMobile(student.getString("mobile"));
				dao.newOrUpdateTeacherConcat(contact);
				// messageHook calls refresh, so the saved contact appears once the next
				// contact-list reply arrives.
				activity.runOnUiThread(messageHook);
			}
		}).start();
	}

	/** The list comes newest first; the newest message also fills the system row. */
	private void loadSysmsg_result(JSONObject rsjson) {
		// Stopped first, so the empty view's loading state ends on success and on error alike.
		emptyView.stop();
		if (rsjson.containsKey("errorCode")) {
			ToastUtils.makeTextShort(activity, R.string.request_error);
			return;
		}
		sysmsgs.clear();
		sysmsgs.addAll(JSON.parseArray(rsjson.getString("list"), SysMessageEntity.class));
		sysmsgAdapter.notifyDataSetChanged();
		if (sysmsgs.size() > 0) {
			// The system row's text is taken from row 0 as the system-message adapter renders it,
			// so both lists show the same wording; a missing content view gives an empty text.
			TextView content = (TextView) sysmsgAdapter.getView(0, null, sysmsgListView)
					.findViewById(R.id.sysmsg_item_content);
			sysRow.setMessage(content == null ? "" : content.getText().toString());
			// The time is that of the newest message. With an empty list, the system row keeps its
			// old text and time.
			sysRow.setCreateTime(sysmsgs.get(0).getCreateTime());
			contactAdapter.notifyDataSetChanged();
		}
	}

	private void deleteContact_result(JSONObject rsjson, int id) {
		// getIntValue gives 0 for a missing key, so a reply without errorCode counts as success.
		if (rsjson.getIntValue("errorCode") != 0) {
			ToastUtils.makeTextShort(activity, R.string.message_delete_contact_fail);
			return;
		}
		for (UserContactEntity contact : contacts) {
			if (contact.getId() == id) {
				// Removing inside the for-each is followed at once by break, so the iterator is
				// not used again after the list changes.
				contacts.remove(contact);
				knownAccounts.remove(ChatActivity.chatId(contact.getFriend()));
				// The local conversation is deleted too. Otherwise the next reload would find it
				// without a row and save the contact again through saveWriterContact.
				EMChatManager.getInstance().deleteConversation(
						ChatActivity.chatId(contact.getFriend()));
				break;
			}
		}
		contactAdapter.notifyDataSetChanged();
	}

	class ContactClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions map straight onto contacts, because the list has no header views.
			UserContactEntity contact = contacts.get(position);
			if (contact.getId() == -1) {
				openSysmsg();
				return;
			}
			// The same extras DynamicStudentHomeFragment sends.
			Intent intent = new Intent(activity, ChatActivity.class);
			intent.putExtra("studentId", contact.getFriend());
			intent.putExtra("teacherId", contact.getMaster());
			// The stored file name is turned into a full URL; ChatActivity strips the prefix again
			// when it saves the contact.
			intent.putExtra("avatar", Api.AVATAR + contact.getAvatar());
			intent.putExtra("mobile", contact.getMobile());
			intent.putExtra("name", contact.getName());
			// The result comes back through onActivityResult, which reloads the page so the read
			// messages drop out of the unread counts.
			startActivityForResult(intent, REQUEST_CHAT);
		}
	}

	class ContactLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			UserContactEntity contact = contacts.get(position);
			if (contact.getId() == -1) {
				// Returning false leaves the long press unconsumed, so the system row cannot be
				// deleted.
				return false;
			}
			deleteContact(contact);
			return true;
		}
	}

	class SysmsgClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows that carry an order_id view open anything; other rows are ignored.
			TextView t = (TextView) view.findViewById(R.id.order_id);
			if (t == null) {
				return;
			}
			Intent intent = new Intent(activity, MainFragmentActivity.class);
			// The row's text must be a decimal id; the order screen reads orderId from the extras.
			intent.putExtra("orderId", Integer.parseInt(t.getText().toString()));
			intent.putExtra("fragment_classname", OrderDetailFragment.class.getName());
			activity.startActivity(intent);
		}
	}

	@Override
	public void onStart(Token token) {
	}

	@Override
	public void onLoading(Token token, long total, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(Token token, String result) {
		JSONObject rsjson = JSON.parseObject(result);
		switch (token.requestCode) {
		case RequestTag.R_MESSAGE_CONTACT_LIST_T:
			loadContact_result(rsjson);
			break;
		case RequestTag.R_MESSAGE_SYSMSG_LIST_T:
			loadSysmsg_result(rsjson);
			break;
		case RequestTag.R_MESSAGE_SYSMSG_ISREAD_T:
			// Only an errorCode of 0, or no errorCode at all, clears the system row's unread
			// count.
			if (rsjson.getIntValue("errorCode") == 0) {
				sysRow.setUnreadCount(0);
				contactAdapter.notifyDataSetChanged();
			}
			break;
		case RequestTag.R_MESSAGE_CONTACT_DELETE_T:
			deleteContact_result(rsjson, token.id);
			break;
		case RequestTag.R_SYS_UNREAD_T:
			if (!rsjson.containsKey("errorCode")) {
				// The number of unread system messages is shown on the system row.
				sysRow.setUnreadCount(rsjson.getIntValue("unread"));
				contactAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		// Only the system-message request drives the empty view, so only its failure stops it;
		// every failure shows the toast.
		if (token.requestCode == RequestTag.R_MESSAGE_SYSMSG_LIST_T) {
			emptyView.stop();
		}
		ToastUtils.makeTextShort(activity, R.string.connect_failuer_toast);
	}

	@Override
	public void onAuthError(Token token) {
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}
}

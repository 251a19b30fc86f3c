/*
 * Lets the current teacher write a comment on one student for one order and submit it. Setup reads
 * avatar, name, studentId and orderId from the intent extras, shows the avatar and name, and puts
 * the name into the input hint. Pressing publish disables the button and posts the text with the
 * teacher, student and order ids. An error reply or a failure re-enables the button, while success
 * finishes the activity and broadcasts comment_result_ok carrying the orderId.
 */
package com.selririx.android.lapp.control.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.bootstrap.button.BootstrapButton;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;

public class PublishCommentFragment extends BaseFragment implements
		View.OnClickListener, OnRequestListener {
	private CircleShapeImageView comment_student_avatar;
	private TextView comment_student_name;
	// 评论内容
	private EditText comment_et_content;
	private BootstrapButton comment_publish;
	private Bundle bundle;
	private String name;
	private XUtilsImageLoader bitmapUtils;
	private String avatar;
	private UserEntity user;

	/**
	 * Text captured at submit time; doComment sends it as typed, even when empty.
	 */
	private String content;
	private int studentId;
	private int orderId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_comment_publish,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	private void initView() {
		user = app.getCurrentUser();
		bitmapUtils = new XUtilsImageLoader(activity);

		bundle = activity.getIntent().getExtras();
		comment_student_avatar = (CircleShapeImageView) f(R.id.comment_student_avatar);
		comment_student_name = fT(R.id.comment_student_name);
		// The avatar extra is a path appended to Api.AVATAR; null or empty falls back to the
		// default image.
		avatar = bundle.getString("avatar");
		if (TextUtils.isEmpty(avatar)) {
			comment_student_avatar.setImageResource(R.drawable.avatar_default);
		} else {
			bitmapUtils.display(comment_student_avatar,
					Api.AVATAR + avatar);
		}

		name = bundle.getString("name");
		comment_student_name.setText(name);

		comment_et_content = fE(R.id.comment_et_content);
		String hit = comment_et_content.getHint().toString();
		// Each #student in the layout's hint is replaced by the student's name from the extras.
		comment_et_content.setHint(hit.replace("#student", name));

		comment_publish = (BootstrapButton) f(R.id.comment_publish);
		comment_publish.setOnClickListener(this);

		// Bundle.getInt returns 0 when a key is absent, so a missing extra sends id 0.
		studentId = bundle.getInt("studentId");
		orderId = bundle.getInt("orderId");
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_publish) {
			doComment();
		}
	}

	/**
	 * 发布评论
	 */
	private void doComment() {
		// Disabling first keeps repeated taps from posting the same comment while the request is
		// pending.
		comment_publish.setEnabled(false);
		content = comment_et_content.getText().toString();
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		params.put("studentId", studentId);
		params.put("orderId", orderId);
		params.put("content", content);
		app.setAuth(params);
		Http.post(new Token(RequestTag.R_ORDER_COMMENT_PUBLISH_T), Api.COMMENT_FROM_TEACHER, params, this);
	}

	private boolean checkForm() {
		return true;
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
		if (token.requestCode == RequestTag.R_ORDER_COMMENT_PUBLISH_T) {
			JSONObject rsjson = JSON.parseObject(result);
			// getIntValue yields 0 for a missing errorCode, so a reply such as {"errorCode":3}
			// fails, while one without the key counts as success.
			if (rsjson.getIntValue("errorCode") != 0) {
				comment_publish.setEnabled(true);
				ToastUtils.makeTextShort(activity,
						R.string.order_comment_fail);
			} else {
				ToastUtils.makeTextShort(activity,
						R.string.order_comment_success);
				// finish only schedules the close, so the broadcast below is still sent; receivers
				// get the orderId to match the commented order.
				activity.finish();
				
				// 广播评论成功结果
				Intent intent=new Intent();
				intent.putExtra("orderId", orderId);
				intent.setAction("comment_result_ok");
				activity.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		if (token.requestCode == RequestTag.R_ORDER_COMMENT_PUBLISH_T) {
			// A failed publish only re-enables the button, keeping the typed text for another try;
			// this path shows no toast.
			comment_publish.setEnabled(true);
		} else {
			ToastUtils.makeTextShort(activity,
					R.string.connect_failuer_toast);
		}
	}

	@Override
	public void onAuthError(Token token) {
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}

}

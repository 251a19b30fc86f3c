/*
 * Shows one student's profile fetched from the server and offers chat and dial buttons. initView
 * reads "studentId" from the host intent, wires both buttons, shows a loading indicator and sends
 * a GET tagged R_STUDENT_INFO_T. Each listener callback acts only on that tag: it closes the
 * loading indicator and then either fills the views from the parsed StudentEntity or shows
 * student_info_get_error. The student field stays null until a successful response arrives, and
 * both buttons ignore clicks while it is null.
 */
package com.selririx.android.lapp.control.student;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.chat.ChatActivity;
import com.selririx.android.lapp.model.entity.StudentEntity;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.flatbutton.FButton;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;

public class DynamicStudentHomeFragment extends BaseFragment implements OnRequestListener, View.OnClickListener {
	/**
	 * Kept as a String because it is read from the intent extras and sent as the request
	 * parameter.
	 */
	private String studentId;
	
	private CircleShapeImageView avatarCsi;
	private TextView nameTv;
	private TextView signTv;
	private XUtilsImageLoader bitmapUtils;
	private Bundle bundle;
	private ImageView sexImg;
	private TextView addressTv;
	private FButton send_msg_to_student;
	private FButton call_to_student;
	
	/**
	 * Non-null only after a response that parses without an errorCode key; onClick checks it
	 * before chatting or dialing.
	 */
	private StudentEntity student;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_student_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	private void initView() {
		// getExtras() returns null when the intent carries no extras, and the next line then
		// throws; the try in onActivityCreated turns that into the page_init_error toast.
		bundle = activity.getIntent().getExtras();
		studentId = bundle.getString("studentId");
		
		send_msg_to_student = (FButton) f(R.id.send_msg_to_student);
		call_to_student = (FButton) f(R.id.call_to_student);
		
		send_msg_to_student.setOnClickListener(this);
		call_to_student.setOnClickListener(this);

		// Every callback for this tag closes the indicator: onSuccess, onFailure and onAuthError.
		app.loading(activity);
		loadStudentInfo();
	}
	
	private void loadStudentInfo(){
		JSONObject json = new JSONObject();
		json.put("studentId", studentId);
		app.setAuth(json);
		// The Token's request code lets the callbacks tell this response apart from other
		// requests.
		Http.get(new Token(RequestTag.R_STUDENT_INFO_T), Api.STUDENT_INFO_BY_ID, json, this);
	}
	
	private void loadStudentInfo_result(String reuslt){
		JSONObject rsjson = JSON.parseObject(reuslt);
		// A response counts as failed when it does not parse to an object or contains an errorCode
		// key, whatever that key's value is.
		if(rsjson != null && !rsjson.containsKey("errorCode"))
		{
			student = JSON.toJavaObject(rsjson,StudentEntity.class);
			String avatar = student.getAvatar();
			String name = student.getDisName();
			String sign = student.getSign();
			String sex = student.getSex();
			String address = student.getAddress();
			
			// Views are looked up only on success, so after a failure the layout keeps its
			// defaults.
			bitmapUtils = new XUtilsImageLoader(activity);
			avatarCsi = (CircleShapeImageView) f(R.id.student_home_csi_id_avatar);
			nameTv = fT(R.id.student_home_tv_id_name);
			signTv = fT(R.id.student_home_tv_id_sign);
			if (TextUtils.isEmpty(avatar)) {
				avatarCsi.setImageResource(R.drawable.avatar_default);
			} else {
				bitmapUtils.display(avatarCsi, Api.AVATAR + avatar);
			}
			// Profile values are set as hints, not text; name and address are applied even when
			// null.
			nameTv.setHint(name);
			
			// The sign hint is applied only when it is non-empty, so an empty sign keeps the
			// layout's own hint.
			if (!TextUtils.isEmpty(sign)) {
				signTv.setHint(sign);
			}
			
			sexImg = fI(R.id.student_home_sex);
			addressTv = fT(R.id.student_home_area);
			sexImg.setImageResource(app.getUserSexImg(sex));
			addressTv.setHint(address);
		}
		else
		{
			ToastUtils.makeTextShort(activity, R.string.student_info_get_error);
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
		// Responses with any other request code are ignored and leave the loading indicator open.
		if (RequestTag.R_STUDENT_INFO_T == token.requestCode) {
			app.closeLoading();
			loadStudentInfo_result(result);
		}			
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		if (RequestTag.R_STUDENT_INFO_T == token.requestCode) {
			app.closeLoading();
			ToastUtils.makeTextShort(activity, R.string.student_info_get_error);
		}
	}

	@Override
	public void onAuthError(Token token) {
		// An authentication error is handled exactly like a network failure.
		if (RequestTag.R_STUDENT_INFO_T == token.requestCode) {
			app.closeLoading();
			ToastUtils.makeTextShort(activity, R.string.student_info_get_error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_msg_to_student:
			if(student!=null)
			{
				openChat();//跳转到聊天页面
			}
		break;
		
		case R.id.call_to_student:
			if(student!=null)
			{
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent callIntent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+student.getMobile()));
		        startActivity(callIntent);
			}
		break;
		}
	}
	
	/*
	 * 此处可跳转到聊天页面
	 * */
	public void openChat(){
		UserEntity user=app.getCurrentUser(); 
		int teacherId=user.getTeacherId(); 
		// This local int shadows the String field; ChatActivity receives both ids as ints, taken
		// from the entity and the current user.
		int studentId=student.getId();  
		Intent intent=new Intent(getActivity(),ChatActivity.class);         
		intent.putExtra("studentId", studentId);
		intent.putExtra("teacherId", teacherId);
		intent.putExtra("avatar", Api.AVATAR+student.getAvatar());
		intent.putExtra("mobile",student.getMobile());
		intent.putExtra("name", student.getDisName());
		startActivity(intent);
	}

}

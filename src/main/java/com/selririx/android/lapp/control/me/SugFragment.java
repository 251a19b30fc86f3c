/*
 * Form screen for sending a suggestion: a text field and a save button. saveSug disables the
 * button, checks that the text is not empty, and posts teacherId and content with auth parameters,
 * with this fragment as the listener. The callbacks show and close a loading dialog. A reply with
 * errorCode 0 closes the host activity, and every other outcome makes the button tappable again.
 */
package com.selririx.android.lapp.control.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lapp.utils.ViewUtils;
import com.selririx.android.lib.common.ExButton;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.Validate;

public class SugFragment extends BaseFragment implements View.OnClickListener,OnRequestListener {

	private ExButton save;
	private EditText txt_sug;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sug, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try{
			initView();
		}catch(Exception e){
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	private void initView() {
		save = (ExButton) f(R.id.btn_save_sug);
		save.setOnClickListener(this);
		txt_sug = fE(R.id.txt_sug);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_sug:
			saveSug();
			break;

		default:
			break;
		}
	}

	public void saveSug() {
		// Disabled first so repeated taps cannot post twice while a request is pending; every path
		// that does not finish the activity restores it.
		save.setClickable(false);
		String content = txt_sug.getText().toString();
		// When the text is rejected, no request is sent; focus returns to the field and the button
		// is re-enabled.
		if (Validate.isEmpty(content)) {
			ToastUtils.makeTextShort(activity, "请输入您的建议与创意");
			ViewUtils.editTextFocus(txt_sug);
			save.setClickable(true);

		} else {

			UserEntity user = app.getCurrentUser();
			
			JSONObject params = new JSONObject();
			params.put("teacherId", user.getTeacherId());
			params.put("content", content);

			app.setAuth(params);
			Http.post(new Token(RequestTag.R_SUG_T), Api.SUG, params, this);	
		}

	}

	@Override
	public void onStart(Token token) {
		// The loading dialog opened here is closed in onSuccess, onFailure and onAuthError.
		app.loading(activity);
	}

	@Override
	public void onLoading(Token token, long total, long current,
			boolean isUploading) {
		
	}

	@Override
	public void onSuccess(Token token, String result) {
		JSONObject rsjson = JSON.parseObject(result);

		if (RequestTag.R_SUG_T == token.requestCode) {// 提交建议
			app.closeLoading();
			// getIntValue returns 0 when errorCode is missing, so {"errorCode":0} and {} both
			// count as success, while {"errorCode":5} shows the error toast.
			int errCode = rsjson.getIntValue("errorCode");
			if (errCode == 0) {
				ToastUtils.makeTextShort(activity, "服务器收到了您的意见！");
				// Finishes the whole host activity, not just this fragment, which returns the user
				// to the previous screen.
				activity.finish();
			}else {
				ToastUtils.makeTextShort(activity,
						R.string.request_error);
				save.setClickable(true);
			}
		}	
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		app.closeLoading();
		// A network failure shows no message; it only clears the dialog and allows another
		// attempt.
		save.setClickable(true);
	}

	@Override
	public void onAuthError(Token token) {
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
		app.closeLoading();
		save.setClickable(true);
	}

}

/*
 * Checks the account and password fields, sends a login request and handles the reply through the
 * OnRequestListener callbacks. startLogin and every callback share the button's clickable state,
 * which is off while a request is pending. A successful reply is read twice: first as a generic
 * object to look for an errorCode, then as a UserEntity that the app keeps before the chat login.
 * The registration flow returns a new account through onActivityResult, which fills the name field
 * and clears the password.
 */
package com.selririx.android.lapp.control;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.Constant;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lapp.utils.ViewUtils;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.utils.ShareUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.activity.AgreementActivity;
import com.selririx.old.activity.ForgetPasswordOneActivity;
import com.selririx.old.util.CommonUtils;

/**
 * Logs in with account and password, keeps the user (l_current_user), logs in to chat and returns
 * RESULT_OK to the page below.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnRequestListener {
	/**
	 * Request code of the agreement screen, matched in onActivityResult.
	 */
	private static final int REQUEST_REGIST = 1;

	private Button loginBtn;
	private EditText loginname;
	private EditText loginpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		loginBtn = fB(R.id.login_btn);
		loginname = fE(R.id.login_user);
		loginpwd = fE(R.id.login_passwd);
		loginBtn.setOnClickListener(this);
		f(R.id.regit_view).setOnClickListener(this);
		f(R.id.pwd_wjview).setOnClickListener(this);

		// Saved by logout.
		loginname.setText(ShareUtils.getString(this, "l_before_login_user"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			startLogin();
			break;
		case R.id.regit_view:
			startActivityForResult(new Intent(this, AgreementActivity.class), REQUEST_REGIST);
			break;
		case R.id.pwd_wjview:
			startActivity(new Intent(this, ForgetPasswordOneActivity.class));
			break;
		default:
			break;
		}
	}

	private void startLogin() {
		// Disabled while a login is pending; every way out enables it again.
		loginBtn.setClickable(false);
		// The checks run in order: network, then account, then password. The first failure shows a
		// toast, turns the button back on and, for an empty field, puts the focus there.
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtils.makeTextShort(this, Constant.NET_NOT_CONNECT);
			loginBtn.setClickable(true);
		} else if (TextUtils.isEmpty(loginname.getText())) {
			ToastUtils.makeTextShort(this, "请输入手机号码");
			loginBtn.setClickable(true);
			ViewUtils.editTextFocus(loginname);
		} else if (TextUtils.isEmpty(loginpwd.getText())) {
			ToastUtils.makeTextShort(this, "请输入密码");
			loginBtn.setClickable(true);
			ViewUtils.editTextFocus(loginpwd);
		} else {
			JSONObject params = new JSONObject();
			params.put("account", loginname.getText().toString());
			params.put("password", loginpwd.getText().toString());
			// The loading indicator shown here is closed by onSuccess, onFailure and onAuthError
			// alike.
			app.loading(this);
			Http.get(new Token(RequestTag.R_LOGIN_T), Api.LOGIN, params, this);
		}
	}

	/** A registered account comes back as "userAccount". */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The account is taken only from a finished registration that returned an intent; a null
		// data is skipped.
		if (requestCode == REQUEST_REGIST && resultCode == RESULT_OK && data != null) {
			loginname.setText(data.getStringExtra("userAccount"));
			loginpwd.setText("");
			ViewUtils.editTextFocus(loginpwd);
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
		app.closeLoading();
		JSONObject rsjson = JSON.parseObject(result);
		// Any reply carrying errorCode is a failure. Only the two account codes get the
		// wrong-credentials text; every other code gets the generic server error.
		if (rsjson.containsKey("errorCode")) {
			String code = rsjson.getString("errorCode");
			if (Constant.RESULT_ACOUNT_ERROR.equals(code) || Constant.RESULT_ACCOUNT_NO.equals(code)) {
				ToastUtils.makeTextShort(this, "用户名或密码错误");
			} else {
				ToastUtils.makeTextShort(this, Constant.SERVER_ERROR);
			}
			loginBtn.setClickable(true);
			return;
		}
		// The same reply is parsed again as a UserEntity, so a successful reply is the user object
		// itself.
		UserEntity u = JSON.parseObject(result, UserEntity.class);
		app.refreshCurrentUser(u);
		app.loginHX();
		// The caller sees RESULT_OK only on this path; leaving by back or after a failure keeps
		// the default RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		app.closeLoading();
		ToastUtils.makeTextShort(this, R.string.connect_failuer_toast);
		loginBtn.setClickable(true);
	}

	@Override
	public void onAuthError(Token token) {
		app.closeLoading();
		ToastUtils.makeTextShort(this, R.string.request_unsafe);
		loginBtn.setClickable(true);
	}
}

/*
 * Collects an account and password, checks them with the server and opens MainActivity on success.
 * startLogin checks the network and both fields, then LoginTask runs submitLogin on a worker
 * thread and hands the response to processLoginResult on the UI thread. The login button stays
 * disabled from the tap until a failure re-enables it or success closes the screen. The nested
 * PushService runnable stores the login name and starts OnlineService when run.
 */
package com.selririx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.ddpush.Params;
import com.selririx.ddpush.udp.service.OnlineService;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.util.CommonUtils;
import com.selririx.util.ExJSONObject;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.old.util.Pop;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Button loginBtn;
	private EditText loginname;
	private EditText loginpwd;
	private TextView regist;
	private TextView wjpwd;
	private Dialog dialog;
	
	public static int screenW, screenH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		loginBtn = (Button) findViewById(R.id.login_btn);
		regist = (TextView) findViewById(R.id.regit_view);
		wjpwd = (TextView) findViewById(R.id.pwd_wjview);

		loginname = (EditText) findViewById(R.id.login_user);
		loginpwd = (EditText) findViewById(R.id.login_passwd);

		loginBtn.setOnClickListener(this);
		regist.setOnClickListener(this);
		wjpwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			startLogin();
			break;
		case R.id.regit_view:
			Intent reg = new Intent(LoginActivity.this, RegistActivity.class);
			reg.putExtra("lgparam", "regsit");
			startActivity(reg);
			break;
		case R.id.pwd_wjview:
			Intent intent = new Intent(LoginActivity.this, ForgetPasswordOneActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Every early return re-enables the button disabled here; on the request path it stays
	 * disabled until processLoginResult.
	 */
	private void startLogin() {
		loginBtn.setClickable(false);
		if (!CommonUtils.isNetWorkConnected(LoginActivity.this)) {
			Pop.popShort(LoginActivity.this, "网络不可用");
			loginBtn.setClickable(true);
			return;
		}
		if (TextUtils.isEmpty(loginname.getText())) {
			Pop.popShort(LoginActivity.this, "请输入手机号码");
			loginBtn.setClickable(true);
			loginname.requestFocus();
			return;
		} else if (TextUtils.isEmpty(loginpwd.getText())) {
			Pop.popShort(LoginActivity.this, "请输入密码");
			loginBtn.setClickable(true);
			loginpwd.requestFocus();
			return;
		}
		else{
			// The loading dialog is created once and reused on later attempts; LoginTask shows it
			// and processLoginResult dismisses it.
			if (dialog == null) {
				dialog = LoadingDialog.create(LoginActivity.this, "正在登录...");
			}
			new LoginTask().execute();
		}
	}

	class LoginTask extends AsyncTask<Void, Void, ExJSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		protected ExJSONObject doInBackground(Void... params) {
			return submitLogin();
		}

		protected void onPostExecute(ExJSONObject result) {
			super.onPostExecute(result);
			processLoginResult(result);
		}
	}

	/**
	 * null means the request failed, errorCode 10001 means wrong credentials, any other errorCode
	 * is a server error, and a response without errorCode is success.
	 */
	private void processLoginResult(ExJSONObject result) {
		dialog.dismiss();
		if (result == null) {
			Pop.popShort(LoginActivity.this, "服务器感冒了,请稍后重试");
			loginBtn.setClickable(true);
			return;
		} else if (result.containtKey("errorCode")) {
			String rs = result.getValue("errorCode");
			if ("10001".equals(rs)) {
				Pop.popShort(LoginActivity.this, "用户名或密码错误");
			} else {
				Pop.popShort(LoginActivity.this, "服务器感冒了,请稍后重试");
			}
			loginBtn.setClickable(true);
			return;
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			// MainActivity receives teacherId, userId (the response's id) and account; finishing
			// removes the login screen from the back stack.
			intent.putExtra("teacherId", result.getValue("teacherId"));
			intent.putExtra("userId", result.getValue("id"));
			intent.putExtra("account", result.getValue("account"));

			this.startActivity(intent);
			this.finish();
		}
	}
	
	private ExJSONObject submitLogin() {
		String account = loginname.getText().toString();
		String pwd = loginpwd.getText().toString();
		ExJSONObject rs = null;

		ExJSONObject param = new ExJSONObject();
		param.putValue("account", account);
		param.putValue("password", pwd);

		Http http = Http.getInstance();
		try {
			// Any exception is logged and leaves rs null, which processLoginResult reports as a
			// server error.
			rs = http.GetJson(Api.login(), param.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rs;
	}

	public void back(View v) {
		this.finish();
	}
	
	/**
	 * 启动推送服务
	 */
	class PushService implements Runnable{
		private Context context;
		private String loginName;
        public PushService(Context context,String loginName){
        	this.context = context;
        	this.loginName = loginName;
        }
		@Override
		public void run() {
			try {
        		// Stores the login name before starting OnlineService from the application
        		// context; an exception from either step is logged, so run() does not throw.
        		Params.saveAccountInfo(context, loginName);
        		Intent startSrv=new Intent(context.getApplicationContext(), OnlineService.class);
				if(startSrv!=null){
					context.getApplicationContext().startService(startSrv);
				} 
        	} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}

/*
 * First step of password recovery. The user enters the bound phone number, asks the server for a
 * verification code, and then submits the number and code for checking. Both requests run
 * synchronously in the click handlers, and each errorCode is mapped to a toast. A sent code starts
 * a 60-second countdown on the code button. A passed check opens ForgetPasswordTwoActivity with
 * the account and code as extras and closes this screen.
 */
package com.selririx.old.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

public class ForgetPasswordOneActivity extends BaseActivity implements View.OnClickListener {

	private EditText mobile, vcode;
	private Button vcode_btn, next_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pass_one);
		mobile = (EditText) findViewById(R.id.f_p_mobile);
		vcode = (EditText) findViewById(R.id.f_p_txt_vcode);
		vcode_btn = (Button) findViewById(R.id.f_p_vcode);
		next_btn = (Button) findViewById(R.id.f_p_next_btn);
		vcode_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.f_p_vcode:
			getVCode();
			break;
		case R.id.f_p_next_btn:
			nextStep();
			break;
		}
	}

	private void nextStep() {
		if(mobile.getText().toString().length() == 0){
			Pop.popShort(this,"请输入绑定的手机号码");
			mobile.requestFocus();
			return;
		}
		// An empty code keeps focus on the code field, so only a non-empty code reaches the
		// server.
		if (TextUtils.isEmpty(vcode.getText())) {
			Pop.popShort(this, "请输入验证码");
			vcode.requestFocus();
		}else{
			ExJSONObject param = new ExJSONObject();
			param.putValue("account", mobile.getText().toString());
			param.putValue("regCode", vcode.getText().toString());
			Http http = Http.getInstance();
			try {
                app.setAuth(param);
				// errorCode is read as a string. "0" accepts, "10004" means the number is not
				// bound, "10003" means a wrong code and "10002" an expired one. Any other value,
				// or any exception, gives a generic check error.
				String rsCode = http.GetJson(Api.checkForgetPassVCode(), param.toString()).getString("errorCode");
                if("10004".equals(rsCode)){
                    Pop.popShort(this,"该手机号未被绑定");
                }else if ("0".equals(rsCode)) {
					// The account and code are passed on because step two sends them again
					// together with the new password.
					Intent tIntent = new Intent(this, ForgetPasswordTwoActivity.class);
					tIntent.putExtra("account", mobile.getText().toString());
					tIntent.putExtra("regCode", vcode.getText().toString());
					startActivity(tIntent);
					// Because this screen is finished here, going back from step two does not
					// return to it.
					finish();
				}else if ("10003".equals(rsCode)) {
                    Pop.popShort(this,"验证码不正确");
                }else if ("10002".equals(rsCode)) {
                    Pop.popShort(this,"验证码已过期");
                }else {
					Pop.popShort(this, "验证码校验出错");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Pop.popShort(this, "验证码校验出错");
			}
		}

	}

	@SuppressLint("NewApi")
	private void getVCode() {
		if(mobile.getText().toString().length() == 0){
			Pop.popShort(this,"请输入绑定的手机号码");
			mobile.requestFocus();
			return;
		}
		ExJSONObject param = new ExJSONObject();
		param.putValue("mobile", mobile.getText().toString());
		Http http = Http.getInstance();
		try {
			app.setAuth(param);
			String rsCode = http.PostJson(Api.getVCodeForForgetPass(), param.toString()).getString("errorCode");
			if("10004".equals(rsCode)){
                Pop.popShort(this,"该手机号未被绑定");
            }else if("0".equals(rsCode)){
                Pop.popShort(this,"验证码已发送，请注意查收");
                // The button stays unclickable until the countdown ends, so no second code can be
                // requested in the meantime.
                vcode_btn.setClickable(false);
                handler.post(new DaojishiTask());
            }else{
                Pop.popShort(this,"获取验证码出错");
            }
		} catch (Exception e) {
			e.printStackTrace();
            Pop.popShort(this,"获取验证码出错");
		}
	}

	@Override
	public void back(View v){
		finish();
	}

	private Handler handler = new Handler();
	/**
	 * Seconds left of the countdown.
	 */
	private int secondsLeft = 60;

	class DaojishiTask implements Runnable {
		@Override
		public void run() {
			// One tick a second on the UI thread: from 60 the labels go "59秒" down to "0秒",
			// then the button text is restored.
			if (secondsLeft > 0) {
				--secondsLeft;
				vcode_btn.setText(secondsLeft + "秒");
				handler.postDelayed(this, 1000);
			} else {
				vcode_btn.setClickable(true);
				vcode_btn.setText("获取动态码");
				secondsLeft = 60;
			}
		}
	}
}

/*
 * First step of a password reset: the user enters a phone number, requests a verification code,
 * then submits the number and code for checking. getVCode posts the number, and on errorCode "0"
 * it disables the code button and runs DaojishiTask on a new thread, which counts down on the
 * button through handler and then re-enables it. nextStep sends number and code to the server, and
 * on "0" it opens ForgetPasswordTwoActivity with the number as "account" and closes this screen.
 * Both server calls return their result directly to the click handler, and every other code or
 * exception ends in a popup.
 */
package com.selririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.Pop;

public class ForgetPasswordOneActivity extends Activity implements View.OnClickListener{

	private EditText mobile;
	private EditText vcode;
	
	private Button vcode_btn;
	private Button next_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forget_pass_one);
		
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
		case R.id.f_p_vcode : 
			getVCode();
			break;
		case R.id.f_p_next_btn : 
			nextStep();
			break;
		}
	}
	
	private void nextStep() {
		// Both fields must be non-empty; focus moves to the first empty one.
		if(mobile.getText().toString().length() == 0){
			Pop.popShort(this, "请输入绑定的手机号码");
			mobile.requestFocus();
		}else if(TextUtils.isEmpty(vcode.getText())){
			Pop.popShort(this, "请输入验证码");
			vcode.requestFocus();
		}else{
			ExJSONObject param = new ExJSONObject();
			param.putValue("account", mobile.getText().toString());
			param.putValue("regCode",vcode.getText().toString());

			Http http = Http.getInstance();
			try {
				ExJSONObject result = http.GetJson(Api.checkForgetPassVCode(), param.toString());
				// Codes are compared as strings; 10004, 10003 and 10002 each get their own message
				// and any other code falls to the generic one.
				String rsCode = result.getString("errorCode");
				if("10004".equals(rsCode)){//手机未被绑定
					Pop.popShort(ForgetPasswordOneActivity.this, "该手机号未被绑定");
				}else if("0".equals(rsCode)){
					Intent tIntent = new Intent(ForgetPasswordOneActivity.this,ForgetPasswordTwoActivity.class);
					// ForgetPasswordTwoActivity reads this "account" extra as the account whose
					// password it resets.
					tIntent.putExtra("account", mobile.getText().toString());
					startActivity(tIntent);
					finish();
				}else if("10003".equals(rsCode)){
					Pop.popShort(ForgetPasswordOneActivity.this, "验证码不正确");
				}else if("10002".equals(rsCode)){
					Pop.popShort(ForgetPasswordOneActivity.this, "验证码已过期");
				}else{
					Pop.popShort(ForgetPasswordOneActivity.this, "验证码校验出错");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Pop.popShort(ForgetPasswordOneActivity.this, "验证码校验出错");
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void getVCode(){
		if(mobile.getText().toString().length() == 0){
			Pop.popShort(this, "请输入绑定的手机号码");
			mobile.requestFocus();
		}else{
			ExJSONObject param = new ExJSONObject();
			param.putValue("mobile", mobile.getText().toString());
			Http http = Http.getInstance();
			try {
				ExJSONObject result = http.PostJson(Api.getVCodeForForgetPass(), param.toString());
				String rsCode = result.getString("errorCode");
				if("10004".equals(rsCode)){//手机未被绑定
					Pop.popShort(ForgetPasswordOneActivity.this, "该手机号未被绑定");
				}else if("0".equals(rsCode)){
					Pop.popShort(ForgetPasswordOneActivity.this, "验证码已发送，请注意查收");
					// Blocks further requests during the countdown; only the final post in
					// DaojishiTask makes the button clickable again.
					vcode_btn.setClickable(false);
					new Thread(new DaojishiTask()).start();
				}else{
					Pop.popShort(ForgetPasswordOneActivity.this, "获取验证码出错");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Pop.popShort(ForgetPasswordOneActivity.this, "获取验证码出错");
			}
		}
	}
	
	private Handler handler = new Handler();
	/**
	 * Counter shared by DaojishiTask and the runnables it posts; it is reset to 60 when a
	 * countdown ends so that the next request starts from 60 again.
	 */
	private int seconds = 60;
	class DaojishiTask implements Runnable {
		@Override
		public void run() {
			// Sixty passes of decrement, post and one-second sleep take about a minute; the first
			// label posted reads 59.
			while (seconds > 0) {
				seconds--;
				// handler was created when the activity was constructed on the main thread, so
				// these posts run where view updates are allowed.
				handler.post(new Runnable() {
					@Override
					public void run() {
						vcode_btn.setText(seconds + "秒");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					vcode_btn.setClickable(true);
					vcode_btn.setText("获取动态码");
				}
			});
			seconds = 60;
		}
	}
	
	public void back(View v){
		this.finish();
	}

}

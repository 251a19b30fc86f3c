/*
 * Second step of a password reset: shows the account passed as "account" by
 * ForgetPasswordOneActivity, takes a new password twice and posts the account and password to the
 * server. confirmModifyPassword validates locally first and closes the screen only when the
 * server's errorCode reads as 0.
 */
package com.selririx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.Pop;

public class ForgetPasswordTwoActivity extends Activity implements View.OnClickListener{

	private Bundle bundle;
	
	private Button confirmButton;
	private EditText password;
	private EditText rePassword;
	private TextView mobile;
	
	private String account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forget_pass_two);
		
		bundle = this.getIntent().getExtras();
		// Requires extras holding "account"; without extras getExtras returns null and this line
		// throws.
		account = bundle.getString("account");
		
		mobile = (TextView) findViewById(R.id.f_r_p_mobile);
		mobile.setText(account);
		
		password = (EditText) findViewById(R.id.f_r_p_pass);
		rePassword = (EditText) findViewById(R.id.f_r_p_pass_re);
		
		confirmButton = (Button) findViewById(R.id.f_r_p_ok);
		this.confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.f_r_p_ok:
			confirmModifyPassword();
			break;
		}
		
	}
	
	public void confirmModifyPassword(){
		String pass = password.getText().toString();
		String repass = rePassword.getText().toString();
		
		// Checks run in order: empty, shorter than six characters, mismatch. For example, "abc12"
		// is rejected for length, while "abc123" with a matching repeat is sent.
		if(TextUtils.isEmpty(pass)){
			Pop.popShort(this, "密码不能为空");
		}else if (pass.length() < 6) {
			Pop.popShort(this, "密码不能小于6位");
		}else if(!repass.equals(pass)){
			Pop.popShort(this, "两次输入密码不一致");
		}else{
			ExJSONObject param = new ExJSONObject();
			param.putValue("account",account);
			param.putValue("password",pass);

			ExJSONObject result = new ExJSONObject();	
			Http http = Http.getInstance();
			try {
				result = http.PostJson(Api.modifyPasswordByAccount(), param.toString());
				// Any exception, including one from reading errorCode, lands in the catch, which
				// shows the same error popup as a non-zero code.
				if(result.getInt("errorCode") == 0){
					Pop.popShort(this, "重置成功");
					this.finish();
				}else{
					Pop.popError(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Pop.popError(this);
			}
		}
	}
	
	public void back(View v){
		this.finish();
	}

}

/*
 * Lets a user change the login password. onCreate reads id and account from the intent extras and
 * shows the account, and the confirm button runs confirmModifyPassword. That method checks the
 * three fields, posts id, account, old password and new password to the server, and reads
 * errorCode to close the screen on success or show an error toast.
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

/**修改登录密码
 * @ClassName: ModifyPasswordActivity
 */
public class ModifyPasswordActivity extends Activity implements View.OnClickListener{

	private EditText oldPassword;
	private EditText password;
	private EditText rePassword; 
	private Button confirmButton;
	private String userId;
	private String account;
	private Bundle bundle;
	private TextView mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pass);
		bundle = getIntent().getExtras();
		userId = bundle.getString("id");
		account=bundle.getString("account");
		mobile =(TextView)findViewById(R.id.activity_modify_pass_phone);
		mobile.setText(account);
		
		oldPassword=(EditText)findViewById(R.id.activity_modify_pass_edit_old_password);
		password = (EditText)findViewById(R.id.activity_modify_pass_edit_password);
		rePassword=(EditText)findViewById(R.id.activity_modify_pass_repeat_password);
		confirmButton = (Button)findViewById(R.id.activity_modify_pass_btn_confirm);
		confirmButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_modify_pass_btn_confirm:
			confirmModifyPassword();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 修改登录密码
	 */
	public void confirmModifyPassword(){
		
		String pass = password.getText().toString();
		String repass = rePassword.getText().toString();
		String oldPass =oldPassword.getText().toString(); 
		
		// Checks run in order and stop at the first failure: old password present and at least 6
		// characters, new password present and at least 6, then the repeat equal to it. Example:
		// an old password of "abc" gets the wrong-password toast before the server is asked.
		if (TextUtils.isEmpty(oldPass)) {
			Pop.popShort(this, "请填写原始密码");
			return ;
		}else if (oldPass.length()<6) {
			Pop.popShort(this, "原始密码不正确");
			return ;
		}
		if (TextUtils.isEmpty(pass)) {
			Pop.popShort(this, "密码不能为空");
			return;
		}
		else if(pass.length()<6){
			Pop.popShort(this, "密码不能小于6位");
			return;
		}
		else if(!repass.equals(pass)){
			Pop.popShort(this, "两次输入密码不一致");
			return;
		}
		
		ExJSONObject param = new ExJSONObject();
		param.putValue("id", userId);
		param.putValue("password", pass);
		param.putValue("oldPassword", oldPass);
		param.putValue("account", account);
		ExJSONObject rsJson = new ExJSONObject();

		Http http = Http.getInstance();
		try {
			rsJson = http.PostJson(Api.modifyPassword(), param.toString());
			// errorCode 0 closes the screen, 10001 reports a wrong old password, and any other
			// code or an exception shows the generic error toast.
			if (rsJson.getInt("errorCode") == 0) {
				Pop.popShort(this, "修改成功");
				finish();
			}
			else if(10001==rsJson.getInt("errorCode")){
				Pop.popShort(this, "原始密码不正确");
			}
			else {
				Pop.popError(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Pop.popError(this);
		}
		
	}

	/**
	 * Has the single View-argument signature an android:onClick attribute needs; it closes the
	 * screen without saving.
	 */
	public void back(View v){
		finish();
	}
}

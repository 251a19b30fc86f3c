/*
 * Second step of password recovery. It reads the account and code passed by the first step, shows
 * the account, checks the new password locally, and posts account, password and code to the
 * server. An errorCode of 0 closes the screen with a success toast; any other result or an
 * exception shows a generic error.
 */
package com.selririx.old.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

public class ForgetPasswordTwoActivity extends BaseActivity implements View.OnClickListener {
	private TextView mobile;
	private EditText password;
	private EditText rePassword;
	private Button confirmButton;
	private Bundle bundle;
	private String account,regCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pass_two);
        // Requires the extras put by ForgetPasswordOneActivity; getExtras returns null when none
        // were set.
        bundle = getIntent().getExtras();
        account = bundle.getString("account");
		regCode = bundle.getString("regCode");
        mobile = (TextView) findViewById(R.id.f_r_p_mobile);
        mobile.setText(account);
		password = (EditText) findViewById(R.id.f_r_p_pass);
		rePassword = (EditText) findViewById(R.id.f_r_p_pass_re);
		confirmButton = (Button) findViewById(R.id.f_r_p_ok);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.f_r_p_ok:
			confirmModifyPassword();
			break;
		}
	}

	public void confirmModifyPassword() {
		String pass = password.getText().toString();
		String repass = rePassword.getText().toString();
		// Checks run in this order: empty, shorter than 6 characters, then mismatch with the
		// repeat field. For example, "abc12" is rejected as too short before the repeat is
		// compared.
		if (TextUtils.isEmpty(pass)) {
			Pop.popShort(this, "密码不能为空");
		} else if (pass.length() < 6) {
            Pop.popShort(this, "密码不能小于6位");
		} else if (!repass.equals(pass)) {
            Pop.popShort(this, "两次输入密码不一致");
		} else {
            ExJSONObject param = new ExJSONObject();
            param.putValue("account", account);
            param.putValue("password", pass);
            param.putValue("regCode",regCode);
            Http http = Http.getInstance();
            try {
                // errorCode is read as an int here, unlike the string comparison in step one.
                if (http.PostJson(Api.modifyPasswordByAccount(), param.toString()).getInt("errorCode") == 0) {
                    Pop.popShort(this, "重置成功");
                    finish();
                } else {
                    Pop.popError(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Pop.popError(this);
            }
		}
	}

	@Override
	public void back(View v) {
		finish();
	}
}

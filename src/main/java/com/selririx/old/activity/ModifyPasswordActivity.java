/*
 * Changes the signed-in user's password. initData reads "id" and "account" from the extras, shows
 * the account and wires the confirm button to confirmModifyPassword. That method validates the
 * three fields locally, then posts id, new password, old password and account after app.setAuth. A
 * reply holding "token" means success: the stored user's token is replaced through
 * app.refreshCurrentUser before the screen closes.
 */
package com.selririx.old.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private String userId;
    private String account;
    private Bundle bundle;

    private TextView mobile;
    private EditText oldPassword;
    private EditText password;
    private EditText rePassword;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pass);
        try {
            // Missing extras, such as a null bundle, end up here as a toast rather than a crash.
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeTextShort(this, R.string.page_init_error);
        }
    }

    private void initData() {
        bundle = getIntent().getExtras();
        userId = bundle.getString("id");
        account = bundle.getString("account");
        mobile = (TextView) findViewById(R.id.activity_modify_pass_phone);
        mobile.setText(account);
        oldPassword = (EditText) findViewById(R.id.activity_modify_pass_edit_old_password);
        password = (EditText) findViewById(R.id.activity_modify_pass_edit_password);
        rePassword = (EditText) findViewById(R.id.activity_modify_pass_repeat_password);
        confirmButton = (Button) findViewById(R.id.activity_modify_pass_btn_confirm);
        confirmButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_modify_pass_btn_confirm:
                confirmModifyPassword();
                break;
        }
    }

    public void confirmModifyPassword() {
        String pass = password.getText().toString();
        String repass = rePassword.getText().toString();
        String oldPass = oldPassword.getText().toString();
        // Checks run in order and stop at the first failure: old password present and at least 6
        // characters, new password present and at least 6 characters, then the repeat matches.
        if (TextUtils.isEmpty(oldPass)) {
            Pop.popShort(this, "请填写原始密码");
        } else if (oldPass.length() < 6) {
            Pop.popShort(this, "原始密码不正确");
        } else if (TextUtils.isEmpty(pass)) {
            Pop.popShort(this, "密码不能为空");
        } else if (pass.length() < 6) {
            Pop.popShort(this, "密码不能小于6位");
        } else if (!repass.equals(pass)) {
            Pop.popShort(this, "两次输入密码不一致");
        } else if (oldPass.equals(pass)) {
            Pop.popShort(this, "修改成功");
            this.finish();
        } else {
            ExJSONObject param = new ExJSONObject();
            param.putValue("id", userId);
            param.putValue("password", pass);
            param.putValue("oldPassword", oldPass);
            param.putValue("account", account);

            ExJSONObject rsJson = new ExJSONObject();
            Http http = Http.getInstance();
            try {
                app.setAuth(param);
                rsJson = http.PostJson(Api.modifyPassword(), param.toString());

                // The reply must carry a new token; storing it keeps later authenticated calls
                // working after the change.
                if (rsJson.containtKey("token")) {
                    Pop.popShort(this, "修改成功");
                    UserEntity u = app.getCurrentUser();
                    u.setToken(rsJson.getString("token"));
                    app.refreshCurrentUser(u);
                    this.finish();
                } else if (10001 == rsJson.getInt("errorCode")) {
                    Pop.popShort(this, "原始密码不正确");
                    oldPassword.setText("");
                    oldPassword.requestFocus();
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
    public void back(View v){
        this.finish();
    }

}

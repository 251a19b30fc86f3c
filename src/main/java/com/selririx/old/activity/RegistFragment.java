/*
 * Collects a phone number, a password and a verification code for a new account. getVCode posts
 * the phone number to request a code; on success it disables the code button and starts
 * DaojishiTask, which re-posts itself every second through handler and counts the shared field i
 * down to 0. start checks the inputs in a fixed order, then regist posts the account and maps the
 * returned errorCode to a message. On success it returns the phone number to the host activity and
 * finishes it. The views are looked up in the activity, so initView runs only after the activity
 * is created.
 */
package com.selririx.old.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selririx.R;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.http.SelririxHttp;
import com.selririx.old.util.ExJSONObject;
import com.selririx.old.util.Pop;

import org.json.JSONObject;

public class RegistFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private EditText regPhone;
	private EditText regPwd;
	private EditText regYzm;
	private Button regHqyzmBtn;
	private Button regWcBtn;
	/**
	 * Created with the fragment; DaojishiTask posts itself to it for every countdown tick.
	 */
	private Handler handler = new Handler();
	/**
	 * i is the countdown in seconds. It goes back to 60 when a countdown ends.
	 */
	private int i = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.regist_mem, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this.getActivity(),
					R.string.page_init_error);
		}
	}

	/**
	 * Uses getActivity().findViewById, so it needs the fragment's inflated layout to be in the
	 * activity's hierarchy, which holds by the time onActivityCreated runs.
	 */
	public void initView() {
		regPhone = (EditText) getActivity().findViewById(R.id.reg_phonenum);
		regPwd = (EditText) getActivity().findViewById(R.id.reg_pwd);
		regYzm = (EditText) getActivity().findViewById(R.id.reg_yzm);
		regHqyzmBtn = (Button) getActivity().findViewById(R.id.reg_hqyzm_btn);
		regWcBtn = (Button) getActivity().findViewById(R.id.reg_wc_btn);
		regHqyzmBtn.setOnClickListener(this);
		regWcBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_hqyzm_btn:
			getVCode();
			break;
		case R.id.reg_wc_btn:
			start();
			break;
		}
	}

	/**
	 * An empty phone number only shows a toast and focuses the field. Otherwise errorCode "10000"
	 * means the number is already registered, "0" means a code was sent, and anything else,
	 * including an exception, shows the generic error.
	 */
	@SuppressLint("NewApi")
	private void getVCode() {
		if (regPhone.getText().toString().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(), "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			regPhone.requestFocus();
		} else {
			ExJSONObject param = new ExJSONObject();
			param.putValue("mobile", regPhone.getText().toString());
			Http http = Http.getInstance();
			try {
				app.setAuth(param);
				ExJSONObject rs = http.PostJson(Api.getVCode(), param.toString());
				String errorCode = rs.getString("errorCode");
				if ("10000".equals(errorCode)) {
					Pop.popShort(getActivity(), "该手机号已注册");
				} else if ("0".equals(errorCode)) {
					Pop.popShort(getActivity(), "验证码已发送，请注意查收");
					// Disabling the button keeps a second countdown chain from starting while one
					// is running.
					regHqyzmBtn.setClickable(false);
					// Uses post rather than postDelayed, so the first tick runs at once and the
					// label shows 59 straight away.
					handler.post(new DaojishiTask());
				} else {
					Pop.popShort(getActivity(), "获取验证码出错");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Pop.popShort(getActivity(), "获取验证码出错");
			}
		}
	}

	/**
	 * The checks run in order and the first failure shows a toast and focuses that field, e.g.
	 * phone filled and password "abc12" passes the empty check but stops at the length check.
	 */
	protected void start() {
		if (regPhone.getText().toString().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(), "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			regPhone.requestFocus();
		} else if (regPwd.getText().toString().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(), "请输入密码",
					Toast.LENGTH_SHORT).show();
			regPwd.requestFocus();
		} else if (regPwd.getText().toString().length() < 6) {
			Toast.makeText(getActivity().getApplicationContext(), "密码的长度不能小于6位",
					Toast.LENGTH_SHORT).show();
			regPwd.requestFocus();
		} else if (regYzm.getText().toString().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(), "请输入验证码",
					Toast.LENGTH_SHORT).show();
			regYzm.requestFocus();
		} else {
			regist();
		}
	}

	public void regist() {
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("account", regPhone.getText());
			jsobj.put("password", regPwd.getText());
			jsobj.put("regCode", regYzm.getText());
			// Every registration from this screen sends userFrom 1.
			jsobj.put("userFrom", 1);

			SelririxHttp http = new SelririxHttp();
			// The reply is parsed as JSON; a non-JSON reply or a missing errorCode throws and ends
			// in the generic failure toast in the catch.
			JSONObject jsrsobj = new JSONObject(http.regist(jsobj.toString()));
			String rsCode = jsrsobj.getString("errorCode");

			// Codes handled: "10000" means the number is taken, "0" means success, "10002" means
			// the code has expired and "10003" means the code is wrong; anything else counts as
			// failure.
			if ("10000".equals(rsCode)) {
				Toast.makeText(getActivity().getApplicationContext(),
						"手机号已被注册,请输入新的手机号", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(rsCode)) {
				Toast.makeText(getActivity().getApplicationContext(),
						"会员注册成功，您可以登录了！", Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				// The host activity receives the registered phone number under "userAccount" along
				// with RESULT_OK.
				i.putExtra("userAccount", regPhone.getText().toString());
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			} else if ("10002".equals(rsCode)) {
				Pop.popShort(getActivity(), "验证码已过期");
			} else if ("10003".equals(rsCode)) {
				Pop.popShort(getActivity(), "验证码不正确");
			} else {
				Toast.makeText(getActivity().getApplicationContext(), "会员注册失败",
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), "会员注册失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 初始化界面显示
	protected void freshCurrentInfo() {
		// Clears only the three inputs; any running countdown and the code button's state are left
		// as they are.
		regPhone.setText("");
		regPwd.setText("");
		regYzm.setText("");
	}

	/**
	 * 返回键
	 * 
	 * @param view
	 */
	public void back(View view) {
		getActivity().finish();
	}

	/**
	 * 获取动态码倒计时任务
	 * 
	 */
	class DaojishiTask implements Runnable {
		/**
		 * Reads and writes the fragment's i and handler; a new chain starts only from getVCode,
		 * which disables the button first.
		 */
		@Override
		public void run() {
			// One tick a second on the UI thread: the label runs from 59 down to 0, then the
			// button is re-enabled, its label restored and i reset.
			if (i > 0) {
				i--;
				regHqyzmBtn.setText(i + "秒");
				// Re-posting this same instance keeps the chain going; once i reaches 0 it stops
				// by not posting again.
				handler.postDelayed(this, 1000);
			} else {
				regHqyzmBtn.setClickable(true);
				regHqyzmBtn.setText("获取动态码");
				i = 60;
			}
		}
	}

}

/*
 * Registration screen with phone, password and verification code fields. getVCode posts the phone
 * number to request a code and, on success, disables the request button and starts DaojishiTask on
 * a new thread. DaojishiTask counts i down once per second, posting label updates through handler,
 * then re-enables the button and resets i. start checks the fields in order and calls regist,
 * which posts account, password and code and turns the returned errorCode into a message.
 */
package com.selririx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.http.Http;
import com.selririx.old.http.SelririxHttp;
import com.selririx.util.ExJSONObject;
import com.selririx.old.util.Pop;
import com.selririx.old.util.Window;

import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener{

	private EditText regPhone;
	private EditText regPwd;
	private EditText regYzm;
	private Button regHqyzmBtn;
	private Button regWcBtn;
	/**
	 * Created when the activity is constructed, so runnables posted from the countdown thread run
	 * on the UI thread and may touch the button.
	 */
	private Handler handler=new Handler();
	/**
	 * Shared between the countdown thread and the runnables it posts; 60 is the countdown length
	 * in seconds and is restored when the countdown ends.
	 */
	private int i=60;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_mem);
		initView();
	}
	public void initView(){
		regPhone=(EditText)findViewById(R.id.reg_phonenum);
		regPwd=(EditText)findViewById(R.id.reg_pwd);
		regYzm=(EditText)findViewById(R.id.reg_yzm);
		regHqyzmBtn=(Button)findViewById(R.id.reg_hqyzm_btn);
		regWcBtn=(Button)findViewById(R.id.reg_wc_btn);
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
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	private void getVCode(){
		if(regPhone.getText().toString().length()==0){
    		   Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
    		   regPhone.requestFocus();
    	}else{
			ExJSONObject param = new ExJSONObject();
			param.putValue("mobile",regPhone.getText().toString());
			Http http=Http.getInstance();
			String url=Api.getVCode();
			try{
				ExJSONObject object = http.PostJson(url, param.toString());
				// "10000" means the number is already registered, "0" means a code was sent, and
				// any other code or an exception shows a generic error.
				String rsCode=object.getString("errorCode");
				if("10000".equals(rsCode))			{
					Pop.popShort(this,"该手机号已注册");
				}else if("0".equals(rsCode))		{
						Pop.popShort(this,"验证码已发送，请注意查收");
						// Stays unclickable until DaojishiTask finishes, so a new code cannot be
						// requested during the countdown.
						regHqyzmBtn.setClickable(false);
						new Thread(new DaojishiTask()).start();
				}else{
						Pop.popShort(this,"获取验证码出错");
				}
			}catch(Exception e){
				e.printStackTrace();
				Pop.popShort(this,"获取验证码出错");
			}
			
    	}
	}
	protected void start(){
		  // Checks run in this order and stop at the first failure, which focuses that field; the
		  // password must be at least 6 characters and the phone number is only checked for being
		  // non-empty.
		  if(regPhone.getText().toString().length()==0){
    		   Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
    		   regPhone.requestFocus();
    	   }else if(regPwd.getText().toString().length()==0){
    		   Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
    		   regPwd.requestFocus();
    	   }else if(regPwd.getText().toString().length()<6){
    		   Toast.makeText(getApplicationContext(), "密码的长度不能小于6位", Toast.LENGTH_SHORT).show();
    		   regPwd.requestFocus();
    	   }else if(regYzm.getText().toString().length()==0){
    		   Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
    		   regYzm.requestFocus();
    	   }else{
    		   regist();
    	   }
	}
	public void regist() {
		JSONObject jsobj=new JSONObject();
		try{
			jsobj.put("account", regPhone.getText());
			jsobj.put("password", regPwd.getText());
			jsobj.put("regCode", regYzm.getText());
			SelririxHttp shttp=new SelririxHttp();	
			// errorCode "0" opens the login screen and closes this one; "10000" means the phone is
			// taken, "10002" an expired code, "10003" a wrong code; any other code or exception
			// shows a generic failure.
			JSONObject object=new JSONObject(shttp.regist(jsobj.toString()));
			String rsCode=object.getString("errorCode");
			if("10000".equals(rsCode)){
				Toast.makeText(getApplicationContext(), "手机号已被注册,请输入新的手机号", Toast.LENGTH_SHORT).show();
			}else if("0".equals(rsCode)){
				Toast.makeText(getApplicationContext(), "会员注册成功，您可以登录了！", Toast.LENGTH_SHORT).show();
				Window.openLogin(this);
				finish();
			}else if("10002".equals(rsCode)){
				Pop.popShort(this,"验证码已过期");
			}else if("10003".equals(rsCode)){
				Pop.popShort(this,"验证码不正确");
			}else{
				Toast.makeText(getApplicationContext(), "会员注册失败", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "会员注册失败", Toast.LENGTH_SHORT).show();
		}

    }
	protected void freshCurrentInfo() {
		regPhone.setText("");
		regPwd.setText("");
		regYzm.setText("");
	}
	public void back(View view) {
		finish();		
	}
	/**
	 * Starting from 60, i is decremented before each post, so the label runs from 59 down to 0
	 * over about a minute. Each posted runnable reads i when it runs, not when it was posted.
	 */
	class DaojishiTask implements Runnable {
        @Override
           public void run() {
         while(i>0){
         i--;
         handler.post(new Runnable() {
          @Override
          public void run() {
           regHqyzmBtn.setText(i+"秒");
          }
         });
         try {
          Thread.sleep(1000);
         } catch (InterruptedException e) {
    
          e.printStackTrace();
         }
        }
        // Posted after the loop ends, so it runs after all earlier label updates on the UI thread.
        handler.post(new Runnable() {
        
          @Override
          public void run() {
           regHqyzmBtn.setClickable(true);
           regHqyzmBtn.setText("获取动态码");
          }
         });
        // Reset so the next code request counts down the full 60 seconds again; the final runnable
        // does not read i.
        i=60;
           }
    }
}

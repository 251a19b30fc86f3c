/*
 * Terms-of-service screen: shows the terms page in a WebView and keeps the next button unclickable
 * until the agreement checkbox is checked. Tapping either the checkbox or its text changes the
 * agreement and runs setButtonState, and the enabled button swaps in RegistFragment to continue
 * registration.
 */
package com.selririx.old.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.Constant;
import com.selririx.old.http.Api;
import com.selririx.old.util.Pop;

/** 服务条款
 * 
 */
public class AgreementActivity extends BaseActivity implements OnClickListener{
	private WebView  view;
	private Button service_next;
	private CheckBox service_check;
	private TextView service_txt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_agreement);
		// A failure while binding views shows a toast and leaves the page open.
		try{
			initView();
		}catch(Exception e){
			Pop.popShort(this, Constant.PAGE_ERROR);
			e.printStackTrace();
		}
	}

	private void initView() throws Exception{
		view =(WebView) findViewById(R.id.service_webview);
		view.loadUrl(Api.service());
		service_next=(Button) findViewById(R.id.service_next);
		service_check=(CheckBox) findViewById(R.id.service_check);
		
		service_next.setOnClickListener(this);
		// Starts unclickable to match the unchecked box; setButtonState keeps the two in step
		// afterwards.
		service_next.setClickable(false);
		service_check.setOnClickListener(this);
		service_txt=(TextView) findViewById(R.id.service_txt);
		service_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		/*如果点击下一步*/
		if(v.getId()==R.id.service_next){
			FragmentManager fm=getSupportFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			RegistFragment rf=new RegistFragment();
			ft.replace(R.id.regist_container, rf);
			// Added to the back stack, so back returns to the terms page instead of leaving it.
			ft.addToBackStack(null).commit();
		}
		
		/*checkBox发生变化*/
		if(v.getId()==R.id.service_check){
			setButtonState();
		}
		
		/*如果单击文字*/
		if(v.getId()==R.id.service_txt){
			// The text is a larger target for the checkbox: it flips the checked state, then
			// updates the button just as a checkbox click does.
			if(service_check.isChecked()){
				service_check.setChecked(false);
			}else{
				service_check.setChecked(true);
			}
			setButtonState();
		}
	}
	
	private void setButtonState(){
		if(service_check.isChecked()){
			service_next.setClickable(true);
			service_next.setBackgroundResource(R.drawable.style_btn_login);
		}else{
			service_next.setClickable(false);
			service_next.setBackgroundResource(R.color.graycc);
		}
	}
	
	@Override
	public void back(View view) {
		finish();
	}
}

/*
 * Menu page that passes the teacherId extra on to one of four verification pages, so the chosen
 * page queries and uploads for that teacher.
 */
package com.selririx.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.selririx.R;
import com.selririx.android.lib.utils.ToastUtils;

public class AuthTypeActivity extends BaseActivity implements View.OnClickListener {
	private String teacherId;
	
	private RelativeLayout shenfen;
	private RelativeLayout jiaoshizige;
	private RelativeLayout xueli;
	private RelativeLayout zhuanyejineng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_type);
		
		// Missing extras make this throw before initView, so no card gets a listener and the init
		// error toast appears.
		try {
			//得到传过来的参数
			teacherId = getIntent().getExtras().getString("teacherId");		
			
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(this, R.string.page_init_error);
		}
	}

	/**
	 * Registers this activity as the listener for all four cards; onClick separates them by view
	 * id.
	 */
	private void initView() {
		shenfen = (RelativeLayout)findViewById(R.id.auth_type_shenfen);
		shenfen.setOnClickListener(this);
		
		jiaoshizige = (RelativeLayout)findViewById(R.id.auth_type_jiaoshizike);
		jiaoshizige.setOnClickListener(this);
		
		xueli = (RelativeLayout)findViewById(R.id.auth_type_xueli);
		xueli.setOnClickListener(this);
		
		zhuanyejineng = (RelativeLayout)findViewById(R.id.auth_type_zhuanyejineng);
		zhuanyejineng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// shenfen opens AuthActivity (authType "1"), jiaoshizike opens AuthJszkActivity (authType
		// "2"), xueli opens AuthXlActivity and zhuanyejineng opens AuthZyjnActivity; other ids do
		// nothing.
		switch (v.getId()) {
		case R.id.auth_type_shenfen: {
			Intent sIntent = new Intent(this, AuthActivity.class);
			sIntent.putExtra("teacherId", teacherId);
			startActivity(sIntent);
		}
		break;
		case R.id.auth_type_jiaoshizike: {
			Intent jIntent = new Intent(this, AuthJszkActivity.class);
			jIntent.putExtra("teacherId", teacherId);
			startActivity(jIntent);
		}
		break;
		case R.id.auth_type_xueli: {
			Intent xIntent = new Intent(this, AuthXlActivity.class);
			xIntent.putExtra("teacherId", teacherId);
			startActivity(xIntent);
		}
		break;
		case R.id.auth_type_zhuanyejineng: {
			Intent zIntent = new Intent(this, AuthZyjnActivity.class);
			zIntent.putExtra("teacherId", teacherId);
			startActivity(zIntent);
		}
		break;
		default:
			break;
		}
	}
	
	// 返回事件/处理成功事件点击方法
	@Override
	public void back(View v) {
		finish();
	}
}

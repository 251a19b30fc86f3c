/*
 * Shows a menu of four credential types and forwards the teacherId it received to the screen for
 * the chosen type. Every row uses this activity as its click listener, and onClick maps the
 * clicked row's id to the activity that starts.
 */
package com.selririx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.selririx.R;

public class AuthTypeActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout shenfen;
	private RelativeLayout jiaoshizige;
	private RelativeLayout xueli;
	private RelativeLayout zhuanyejineng;
	private String teacherId;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_type);
		// getExtras() must be non-null and carry "teacherId", since each target screen reads that
		// key.
		teacherId = this.getIntent().getExtras().getString("teacherId");
		shenfen = (RelativeLayout)findViewById(R.id.auth_type_shenfen);
		shenfen.setOnClickListener(this);
		jiaoshizige = (RelativeLayout)findViewById(R.id.auth_type_jiaoshizike);
		jiaoshizige.setOnClickListener(this);
		xueli = (RelativeLayout)findViewById(R.id.auth_type_xueli);
		xueli.setOnClickListener(this);
		zhuanyejineng = (RelativeLayout)findViewById(R.id.auth_type_zhuanyejineng);
		zhuanyejineng.setOnClickListener(this);
		
	}
	
	public void onClick(View v){
		// Each case passes teacherId on under the same key; an id not listed here does nothing.
		switch(v.getId()){
		case R.id.auth_type_shenfen:{
			Intent sIntent = new Intent(this,AuthActivity.class);
			sIntent.putExtra("teacherId", teacherId);
			startActivity(sIntent);
			break;
		}
		case R.id.auth_type_jiaoshizike:{
			Intent jIntent = new Intent(this,AuthJszkActivity.class);
			jIntent.putExtra("teacherId", teacherId);
			startActivity(jIntent);
			break;
		}
		case R.id.auth_type_xueli:{
			Intent xIntent = new Intent(this,AuthXlActivity.class);
			xIntent.putExtra("teacherId", teacherId);
			startActivity(xIntent);
			break;
		}
		case R.id.auth_type_zhuanyejineng:{
			Intent zIntent = new Intent(this,AuthZyjnActivity.class);
			zIntent.putExtra("teacherId", teacherId);
			startActivity(zIntent);
			break;
		}			
		}
	}

	/**
	 * Wired from the layout; closes the menu.
	 */
	public void back(View v){
		this.finish();
	}
}

/*
 * Hub screen for editing a teacher's home page. It reads the teacherId extra once in onCreate,
 * wires one click listener onto seven setting rows and a preview label, and onClick opens the
 * matching editor or preview activity with that same teacherId. The id read in onCreate is the
 * only state shared between setup and clicks, so initView must run before any click can be
 * handled.
 */
package com.selririx.old.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.old.util.Pop;

public class HomeEditPageActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout userGrzl,userKmsz,userKsksj,userRzsz,userPsp,userFzp,userSds;
	private TextView preview_home_page;
	/**
	 * Read from the launching intent's extras in onCreate and forwarded unchanged as the
	 * "teacherId" extra in every intent that onClick builds.
	 */
	private String teacherId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_edit_homepage);

		// 获取该教师ID
		teacherId = getIntent().getExtras().getString("teacherId");
		// A failure while finding or wiring views is caught here, so the activity stays open with
		// a short toast instead of crashing. Rows wired before the failure still respond.
		try {
			initView();
		} catch (Exception e) {
			Pop.popShort(this, "初始化页面出错");
			e.printStackTrace();
		}
	}

	public void initView() throws Exception {

		userGrzl = (RelativeLayout) findViewById(R.id.ur_grzl);
		userKmsz = (RelativeLayout) findViewById(R.id.ur_kmsz);
		userKsksj = (RelativeLayout) findViewById(R.id.ur_ksksj);
		userRzsz = (RelativeLayout) findViewById(R.id.ur_rzsz);
		userPsp = (RelativeLayout) findViewById(R.id.ur_psp);
		userFzp = (RelativeLayout) findViewById(R.id.ur_fzp);
		userSds = (RelativeLayout) findViewById(R.id.ur_sds);
		// The activity itself listens to every row, so onClick tells the rows apart by view id.
		userGrzl.setOnClickListener(this);
		userKmsz.setOnClickListener(this);
		userKsksj.setOnClickListener(this);
		userRzsz.setOnClickListener(this);
		userPsp.setOnClickListener(this);
		userFzp.setOnClickListener(this);
		userSds.setOnClickListener(this);

		// 预览辅导页
		preview_home_page = fT(R.id.preview_home_page);
		preview_home_page.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case starts one target activity without finishing this one, so leaving the editor
		// returns to this menu. Ids not listed fall to default and do nothing.
		switch (v.getId()) {
		case R.id.ur_grzl: {
			Intent intent = new Intent(this, HomePageSeting.class);
			intent.putExtra("teacherId", teacherId);
			startActivity(intent);
		}
			break;
		case R.id.ur_kmsz: {
			Intent  kmIntent = new Intent(this,SubjectConfigActivity.class);
			kmIntent.putExtra("teacherId", teacherId);
			startActivity(kmIntent);
		}
			break;
		case R.id.ur_ksksj: {
			Intent ksIntent = new Intent(this,KeshiEditGridActivity.class);
			ksIntent.putExtra("teacherId", teacherId);
			startActivity(ksIntent);
		}
			break;
		case R.id.ur_rzsz:{
			Intent rzIntent = new Intent(this,AuthTypeActivity.class);
			rzIntent.putExtra("teacherId", teacherId);
			startActivity(rzIntent);
		}
			break;
		case R.id.ur_psp: 
	    {
	    	Intent video = new Intent(this,HomeVideoActivity.class);
	    	video.putExtra("teacherId", teacherId);
	    	startActivity(video);
		    }
			break;
		case R.id.ur_fzp: {
			Intent photo = new Intent(this, HomePhotoActivity.class);
			photo.putExtra("teacherId", teacherId);
			startActivity(photo);
		}
			break;
		case R.id.ur_sds:
		{
			Intent sdsIntent = new Intent(this,SdsActivity.class);
			sdsIntent.putExtra("teacherId", teacherId);
			startActivity(sdsIntent);
			break;
		}
		// The preview label is routed the same way as the editor rows and carries the same
		// teacherId extra.
		case R.id.preview_home_page: {
			Intent homeIntent = new Intent(this, TeacherHomeActivity.class);
			homeIntent.putExtra("teacherId", teacherId);
			startActivity(homeIntent);
		}

			break;

		default:
			break;
		}
	}

	@Override
	public void back(View view) {
		// Finishing only closes this menu; no result is set for the caller.
		finish();
	}

}

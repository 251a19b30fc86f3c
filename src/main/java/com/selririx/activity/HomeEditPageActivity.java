/*
 * Shows a menu of seven rows and opens a separate screen for whichever row is tapped, passing
 * along the teacher id it received. onCreate reads teacherId from the launching intent, then
 * initView looks up the rows and registers the activity itself as their one click listener, so
 * onClick dispatches on the view id. The id is held in a field and copied into each outgoing
 * intent under the same extra key; none of these screens is started for a result.
 */
package com.selririx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.selririx.R;
import com.selririx.old.util.Pop;
import com.selririx.old.activity.HomePhotoActivity;

public class HomeEditPageActivity extends Activity implements
        android.view.View.OnClickListener {
    /**
     * One row per destination; each is looked up by id in initView and routed through onClick.
     */
    private RelativeLayout userGrzl, userKmsz, userKsksj, userRzsz, userPsp,
            userFzp, userSds;
    /**
     * Taken from the launch extras and forwarded unchanged to every screen opened from onClick.
     */
    private String teacherId;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_edit_homepage);
        Bundle bundle = getIntent().getExtras();
        // Read before initView, so the field is set before any row can be clicked.
        teacherId = bundle.getString("teacherId");
        // A failure during view lookup is caught here and shown as a short message, leaving any
        // rows not yet registered without a click listener.
        try {
            initView();
        } catch (Exception e) {
            Pop.popShort(this, "初始化页面出错");
            e.printStackTrace();
        }
    }

    /**
     * Description: 初始化控件 <br>
     * 
     */
    public void initView() throws Exception {
        userGrzl = (RelativeLayout) findViewById(R.id.ur_grzl);
        userKmsz = (RelativeLayout) findViewById(R.id.ur_kmsz);
        userKsksj = (RelativeLayout) findViewById(R.id.ur_ksksj);
        userRzsz = (RelativeLayout) findViewById(R.id.ur_rzsz);
        userPsp = (RelativeLayout) findViewById(R.id.ur_psp);
        userFzp = (RelativeLayout) findViewById(R.id.ur_fzp);
        userSds = (RelativeLayout) findViewById(R.id.ur_sds);
        userGrzl.setOnClickListener(this);
        userKmsz.setOnClickListener(this);
        userKsksj.setOnClickListener(this);
        userRzsz.setOnClickListener(this);
        userPsp.setOnClickListener(this);
        userFzp.setOnClickListener(this);
        userSds.setOnClickListener(this);
    }

    /**
     * Description: 按键监听 <br>
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every case builds an explicit intent to one screen, adds teacherId under the key
        // teacherId and starts it without waiting for a result; ids outside the seven rows fall to
        // default and do nothing.
        switch (v.getId()) {
        case R.id.ur_grzl: {
            Intent intent = new Intent(HomeEditPageActivity.this,
                    HomePageSeting.class);
            intent.putExtra("teacherId", teacherId);
            startActivity(intent);
            break;
        }
        case R.id.ur_kmsz: {
            Intent kmIntent = new Intent(HomeEditPageActivity.this,
                    SubjectConfigActivity.class);
            kmIntent.putExtra("teacherId", teacherId);
            startActivity(kmIntent);
            break;
        }
        case R.id.ur_ksksj: {
            Intent ksIntent = new Intent(HomeEditPageActivity.this,
                    KeshiEditGridActivity.class);
            ksIntent.putExtra("teacherId", teacherId);
            startActivity(ksIntent);
            break;
        }
        case R.id.ur_rzsz: {
            Intent rzIntent = new Intent(HomeEditPageActivity.this,
                    AuthTypeActivity.class);
            rzIntent.putExtra("teacherId", teacherId);
            startActivity(rzIntent);
            break;
        }
        case R.id.ur_psp: {
            Intent video = new Intent(this,
                    HomeVideoActivity.class);
            video.putExtra("teacherId", teacherId);
            startActivity(video);
            break;
        }
        case R.id.ur_fzp: {
            Intent photo = new Intent(HomeEditPageActivity.this,
                    HomePhotoActivity.class);
            photo.putExtra("teacherId", teacherId);
            startActivity(photo);
            break;
        }

        case R.id.ur_sds: {
            Intent sdsIntent = new Intent(HomeEditPageActivity.this,
                    SdsActivity.class);
            sdsIntent.putExtra("teacherId", teacherId);
            startActivity(sdsIntent);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Has the View-argument signature a layout onClick attribute needs; nothing in this class
     * calls it.
     */
    public void back(View view) {
        this.finish();
    }
}

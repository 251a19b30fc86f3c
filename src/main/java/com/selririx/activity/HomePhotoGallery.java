/*
 * Shows the home_video_gallery layout without a title bar, and on creation stores the display
 * metrics and the "position" extra in fields, with the position defaulting to 0.
 */
package com.selririx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.selririx.R;

public class HomePhotoGallery extends Activity {
    private DisplayMetrics dm;
    public int i_position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_video_gallery);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        i_position = this.getIntent().getIntExtra("position", 0);
    }
}

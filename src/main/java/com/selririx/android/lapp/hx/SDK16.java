/*
 * Forwards to View.postOnAnimation, an API level 16 method, so the runnable runs on the next
 * animation frame; callers must check the platform version before calling it.
 */
package com.selririx.android.lapp.hx;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/***
 * 4.1android手机的支持的API
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}

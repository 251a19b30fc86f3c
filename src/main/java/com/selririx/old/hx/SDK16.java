/*
 * Forwards a Runnable to View.postOnAnimation so that it runs on the view's next animation frame.
 */
package com.selririx.old.hx;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

// postOnAnimation 需要 API 16，调用该类的方法前要做版本兼容判断
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }
}

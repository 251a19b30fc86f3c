/*
 * Boots the app's launcher activity under Robolectric with native graphics, lets queued work
 * settle, then reports the screen in two ways: the visible texts, printed depth-first, and a PNG
 * of the whole window. The package manager's launch intent names the activity class, and the
 * activity is built with that same intent, so its action and extras match a real start.
 */
package com.selririx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of starting the app (not a test): launches the manifest's MAIN/LAUNCHER activity
 * in Robolectric, prints the texts on its screen and writes target/start.png. Run by the README's
 * start command, after surefire's listener has started the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, launch).setup().get();
		// Each pass moves the paused main looper's clock on by 100 ms and then sleeps 50 ms of
		// real time, so threads outside the looper can post their results. Ten passes give 1 s of
		// simulated time and about 0.5 s of real time.
		for (int i = 0; i < 10; i++) { // let pending work and replies run
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}

		View root = a.getWindow().getDecorView();
		System.out.println("screen: " + cls.getName());
		printTexts(root);

		// The decor view may have no size yet, and createBitmap rejects a width or height of 0, so
		// each side is at least 1 pixel.
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("picture: target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	private static void printTexts(View v) {
		// Buttons and edit fields are TextViews too, so their labels print as well. isShown skips
		// views under a hidden ancestor, but the recursion below still walks into them.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}

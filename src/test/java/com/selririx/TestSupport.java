package com.selririx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.selririx.android.lapp.control.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers for tests whose requests answer on other threads and call back on the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper (advancing its clock) until cond holds; fails after 15 s of real time. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Logs in through LoginActivity as a user does (types both fields, taps the button) and waits
	 * for the reply: the returned activity is finishing when the login worked, otherwise its toast
	 * is the latest one.
	 */
	public static LoginActivity login(String account, String password) {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_user)).setText(account);
		((EditText) a.findViewById(R.id.login_passwd)).setText(password);
		ShadowToast.reset();
		a.findViewById(R.id.login_btn).performClick();
		waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
		return a;
	}
}

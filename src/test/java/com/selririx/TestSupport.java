/*
 * Helpers for Robolectric tests. waitFor polls the main looper until a condition holds. login
 * drives LoginActivity as a user would. newTeacher registers a fresh account through the app's
 * blocking HTTP calls, and loginNewTeacher chains newTeacher and login. Replies come back on other
 * threads and are posted to the main looper, so results are awaited with waitFor rather than a
 * single idle.
 */
package com.selririx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.http.SelririxHttp;
import com.selririx.old.util.ExJSONObject;
import com.selririx.server.Backend;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Helpers for tests whose requests answer on other threads and call back on the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper (advancing its clock) until cond holds; fails after 15 s of real time. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass advances the looper clock by 100 ms, so posted callbacks and delayed
			// messages run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the final pass
			// still succeeds.
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				// A short real-time sleep gives background request threads time to post their
				// replies.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in through LoginActivity as a new account (newTeacher()) and returns its teacher id. */
	public static int loginNewTeacher() {
		if (!login(newTeacher(), "123456").isFinishing()) {
			fail("login refused");
		}
		// The teacher id is read from the application's current user after the login has
		// succeeded.
		return SelririxApplication.getInstance().getCurrentUser().getTeacherId();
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
		// The toast record is cleared first, so a toast left by an earlier call cannot end the
		// wait below.
		ShadowToast.reset();
		a.findViewById(R.id.login_btn).performClick();
		waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
		return a;
	}

	/**
	 * Registers a new account with a random phone through the app's own blocking calls (SMS code,
	 * then SelririxHttp.regist), password "123456", and returns the phone. Tests that change data
	 * log in with it, so that the seeded teacher's data stays as the seed file has it.
	 */
	public static String newTeacher() {
		// The random part ranges from 10000000 to 99999999, always eight digits, which gives an
		// 11-digit phone.
		String phone = "137" + (10000000 + new Random().nextInt(90000000));
		try {
			ExJSONObject param = new ExJSONObject();
			param.putValue("mobile", phone);
			// The code request must come before registration, because regCode is read from
			// Backend.smsCode for this phone.
			Http.getInstance().PostJson(Api.getVCode(), param.toString());
			org.json.JSONObject reg = new org.json.JSONObject();
			reg.put("account", phone);
			reg.put("password", "123456");
			reg.put("regCode", Backend.smsCode(phone));
			reg.put("userFrom", 1);
			// Registration counts as accepted only when the reply's errorCode is the string "0".
			if (!"0".equals(new org.json.JSONObject(new SelririxHttp().regist(reg.toString())).getString("errorCode"))) {
				fail("registration refused");
			}
		} catch (Exception e) {
			// fail throws an AssertionError, which this catch does not take, so a refusal still
			// reports as a test failure; checked exceptions are rethrown unchecked.
			throw new RuntimeException(e);
		}
		return phone;
	}
}

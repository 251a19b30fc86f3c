/*
 * Shared helpers for the activity job tests. They create a teacher with its login intent, find and
 * add Backend.state() rows by matching values as strings, and build activities from the intents
 * their callers would send. They also follow the intent a tap started, return a child's result to
 * its parent, and drive date dialogs and toasts. Helpers that touch backend data lock
 * Backend.state(). Those that trigger posted work idle the main looper, so the UI has settled when
 * they return.
 */
package com.selririx.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.TestSupport;
import com.selririx.server.Backend;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Steps that the job tests of the earlier version's screens share. */
final class Steps {
	private Steps() {
	}

	/** MainActivity's intent as LoginActivity sends it (teacherId, userId, account), for a fresh teacher. */
	static Intent fresh() {
		// The new teacher's phone number is its account, which is how its users row is found.
		String phone = TestSupport.newTeacher();
		Map<String, Object> u = row("users", "account", phone);
		// The ids are turned into strings because the screens read string extras; a missing field
		// would arrive as "null".
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("teacherId", String.valueOf(u.get("teacherId"))).putExtra("userId", String.valueOf(u.get("id")))
				.putExtra("account", phone);
	}

	static String freshTeacherId() {
		return fresh().getStringExtra("teacherId");
	}

	/** The first row of a table whose keys have the values of the key/value pairs, or null. */
	static Map<String, Object> row(String table, Object... kv) {
		synchronized (Backend.state()) {
			// The labelled loop moves to the next row as soon as any pair differs. Both sides go
			// through String.valueOf, so "12" matches a stored Integer 12. With no pairs, the
			// first row of the table matches; an odd number of arguments throws
			// ArrayIndexOutOfBoundsException.
			next: for (Map<String, Object> r : Backend.state().rows(table)) {
				for (int k = 0; k < kv.length; k += 2) {
					if (!String.valueOf(kv[k + 1]).equals(String.valueOf(r.get(kv[k])))) {
						continue next;
					}
				}
				return r;
			}
		}
		return null;
	}

	/** Adds a row made of the key/value pairs, as the platform's other side would. */
	static Map<String, Object> add(String table, Object... kv) {
		Map<String, Object> r = new HashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			// Keys must be Strings or the cast throws; values are kept with the caller's types,
			// which is why tests pass Integer ids where the screens expect them.
			r.put((String) kv[k], kv[k + 1]);
		}
		synchronized (Backend.state()) {
			return Backend.state().add(table, r);
		}
	}

	/** MainActivity opened with an intent, after the first-run pages and the splash it starts. */
	static MainActivity main(Intent i) {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		// Each pass takes one queued start off the list, and the loop ends when none is left. This
		// drops the first-run and splash starts, so later started() or open() calls see only
		// starts made after this point.
		while (started(m) != null) {
			// FirstAdvActivity or SplashActivity
		}
		return m;
	}

	/** Taps a tab of MainActivity and lets it show. */
	static void tab(MainActivity m, int id) {
		m.findViewById(id).performClick();
		// Idling runs the posted work that attaches the tab's content.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A screen opened with the extras key/value pairs, as its caller starts it. */
	static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras are read in pairs; every value is put as a String.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Taps a view and opens the screen that the tap started. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails the test when the tap started a different screen from the one expected.
		Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		// The new screen is built from the started intent itself, so it sees every extra the tap
		// set.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void giveBack(Activity parent, Activity child) {
		ShadowActivity c = shadowOf(child);
		// The child's own starting intent tells the parent which request this result answers.
		shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
	}

	/** The class name of the next activity that a started, or null. */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps a view and returns the toast that the tap showed at once, or null. */
	static String click(Activity a, int id) {
		// Clearing toasts first means a null return shows this tap raised none.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sets the open date picker to a date (month from 1) and confirms it. */
	static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so pickDate(2015, 3, 8) sets month 2, which is March.
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date-set callback write the chosen date into the field before the caller
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

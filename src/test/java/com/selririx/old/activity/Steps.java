/*
 * Shared steps for the Robolectric job tests. TestSupport logs in a new teacher, and screens are
 * opened by tapping a view and building whatever intent that tap started. A finished child's
 * result is handed back to its parent. Gallery and camera answers are faked with a tiny JPEG
 * written to disk. The backend replacement's rows are read and written under the lock of
 * Backend.state(). A usual flow is freshTeacher, editPage, open, acting on the child, then
 * giveBack once the child is finishing. sdCard must run before a camera capture, so that a mounted
 * card and the "media" provider exist.
 */
package com.selririx.old.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.selririx.TestSupport;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.server.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Steps that the job tests of the home-page editing screens share. */
public final class Steps {
	/**
	 * Only static helpers are offered; the private constructor keeps the class from being
	 * instantiated.
	 */
	private Steps() {
	}

	/**
	 * Registers and logs in a fresh teacher, lets the start's subject request answer, and returns
	 * the teacher id as HomeFragment passes it on.
	 */
	static String freshTeacher() {
		int teacherId = TestSupport.loginNewTeacher();
		TestSupport.waitFor(() -> SelririxApplication.getInstance().systemDate != null);
		// The id goes back as text because the screens take it as a string extra; 42 becomes "42".
		return teacherId + "";
	}

	/** HomeEditPageActivity as HomeFragment opens it. */
	static HomeEditPageActivity editPage(String teacherId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeEditPageActivity.class);
		// setup() runs the activity through create, start and resume, so its views exist when this
		// returns.
		return Robolectric.buildActivity(HomeEditPageActivity.class, i.putExtra("teacherId", teacherId)).setup().get();
	}

	/** Taps a view and opens the screen that the tap started. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		// getNextStartedActivity consumes the intent. If the tap started nothing, it is null and
		// the next line fails with a NullPointerException rather than an assertion.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checking the component first makes a tap that opens the wrong screen fail clearly,
		// before that screen is built.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void giveBack(Activity parent, Activity child) {
		ShadowActivity c = shadowOf(child);
		// The child's own starting intent lets receiveResult find the request code the parent
		// used, so the child must have been opened from this parent.
		shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
	}

	/** Taps a view and chooses an item of the list dialog it opens; returns the intent then started. */
	static Intent choose(Activity page, int viewId, int item) {
		page.findViewById(viewId).performClick();
		// The tap must have shown an alert dialog; the most recent one is the one whose item gets
		// clicked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(page).getNextStartedActivity();
	}

	/** The gallery hands back a small real JPEG for its request; returns the picture's bytes. */
	static byte[] galleryPick(Activity page, Intent pick) throws IOException {
		// nanoTime in the name keeps each call's file apart, so several picks in one test never
		// overwrite one another.
		File f = image(new File(Environment.getExternalStorageDirectory(), "DCIM/" + System.nanoTime() + ".jpg"));
		Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + f.getName());
		// The shadow resolver serves this stream when the app opens the uri, so the app reads the
		// real file with no provider behind it; the stream can only be read once.
		shadowOf(page.getContentResolver()).registerInputStream(uri, new FileInputStream(f));
		// The bytes are read from the file, not from the registered stream. This leaves the stream
		// whole for the app, and the caller can compare the bytes with what was uploaded.
		byte[] bytes = Files.readAllBytes(f.toPath());
		// pick is passed as the request, so the activity gets back the request code it used for
		// the gallery.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return bytes;
	}

	/** The camera writes a small real JPEG where its request asked and returns; returns the bytes. */
	static byte[] cameraShot(Activity page, Intent camera) throws IOException {
		// The request must carry EXTRA_OUTPUT as a file-style uri with a writable path. The
		// picture is written there before the result, as a camera would.
		File f = image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		byte[] bytes = Files.readAllBytes(f.toPath());
		// No data intent comes back, so the screen must take the picture from the output path it
		// chose itself.
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		return bytes;
	}

	private static File image(File f) throws IOException {
		// Makes missing parent folders, such as DCIM under the card's root.
		f.getParentFile().mkdirs();
		// An 8 by 6 RGB image with all pixels zero is encoded as a real JPEG. TYPE_INT_RGB has no
		// alpha channel, so the JPEG writer accepts it.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean visible(Activity a, int id) {
		// The view must exist in the layout; an unknown id fails with a NullPointerException.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** What the replacement serves at a URL the app built. */
	static byte[] fetch(String url) throws IOException {
		// Reads the whole body and closes the stream even when reading fails; a refused connection
		// throws.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Copies of a teacher's rows in a table of the replacement, oldest first. */
	static List<Map<String, Object>> rows(String table, String teacherId) {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		// Reading under the state's lock keeps this in step with add and with any request the
		// backend handles at the same time.
		synchronized (Backend.state()) {
			for (Map<String, Object> r : Backend.state().rows(table)) {
				// String.valueOf lets a teacherId stored as the Integer 42 or as the text "42"
				// both match "42".
				if (teacherId.equals(String.valueOf(r.get("teacherId")))) {
					// Each row is copied, so later changes in the backend do not alter what a test
					// already holds.
					mine.add(new HashMap<String, Object>(r));
				}
			}
		}
		return mine;
	}

	/** Adds a row of a teacher to the replacement, as the platform's side would; kv: key, value... */
	static void add(String table, String teacherId, String... kv) {
		Map<String, Object> row = new HashMap<String, Object>();
		// The id is stored as an Integer; a non-numeric id throws NumberFormatException.
		row.put("teacherId", Integer.parseInt(teacherId));
		// kv runs in key, value pairs, all stored as strings. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		synchronized (Backend.state()) {
			Backend.state().add(table, row);
		}
	}

	/** A certification's state set by the platform ("1" passed, "2" waiting, "0" failed). */
	static void auth(String teacherId, String type, String code, String reason) {
		// Each call adds a new auth row with an empty image and a fixed creation time; type and
		// code pass through as given.
		add("auths", teacherId, "authType", type, "authImage", "", "authReturnCode", code, "authReturnContent",
				reason, "createTime", "2026-09-02 10:00:00");
	}

	/** A mounted card, and the media scanner that starting a camera with a file:// target asks. */
	static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaScanner is registered under the authority "media", so calls made there while the
		// camera starts get an answer.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	/**
	 * Stands in for the media provider. call answers with EXTRA_STREAM holding a file uri built
	 * from the path argument, whatever the method. Every other operation does nothing and returns
	 * null or 0, and onCreate returns true so the provider counts as started.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}

/*
 * Drives the certification screens under Robolectric against the in-process Backend: a teacher's
 * edit page opens the type list, and the type list opens each certification page. A page's state
 * is read from which of four views are visible. One test uploads a gallery image and a camera
 * image and checks the Backend row and stored file for each type. Another answers every page's
 * camera request with a cancel and expects no rows. The last seeds rows with return codes and
 * checks what each page shows.
 */
package com.selririx.old.activity;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.old.activity.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Certification: each page shows its state from the replacement; a photo uploads, then waits. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobTest {

	@Test
	public void aPhotoFromTheGalleryOrTheCameraUploadsAndWaits() throws Exception {
		sdCard();
		String teacherId = freshTeacher();
		AuthTypeActivity types = open(editPage(teacherId), R.id.ur_rzsz, AuthTypeActivity.class);
		AuthActivity identity = open(types, R.id.auth_type_shenfen, AuthActivity.class);
		// A new teacher has no row for this type, so only the upload view is visible.
		assertEquals("upload", shown(identity));
		// The last argument of choose picks the source item: 1 leads to the gallery pick checked
		// on the next line, and 0 is used with the camera steps below.
		Intent pick = choose(identity, R.id.auth_upload_image, 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		byte[] sent = galleryPick(identity, pick);
		// The upload finishes off the main thread, so the test polls until the page switches to
		// the waiting state.
		waitFor(() -> "wait".equals(shown(identity)));
		assertEquals("上传成功", toast());
		// The identity page stores under type "1", and the kept bytes must equal the ones sent.
		assertArrayEquals(sent, stored(teacherId, "1"));

		AuthJszkActivity certificate = open(types, R.id.auth_type_jiaoshizike, AuthJszkActivity.class);
		assertEquals("upload", shown(certificate));
		sent = cameraShot(certificate, choose(certificate, R.id.auth_upload_image, 0));
		waitFor(() -> "wait".equals(shown(certificate)));
		// The certificate page stores under type "2", next to the type "1" row written above.
		assertArrayEquals(sent, stored(teacherId, "2"));
	}

	@Test
	public void aCancelledCameraUploadsNothing() {
		sdCard();
		String teacherId = freshTeacher();
		AuthTypeActivity types = open(editPage(teacherId), R.id.ur_rzsz, AuthTypeActivity.class);
		for (Activity page : new Activity[] { open(types, R.id.auth_type_shenfen, AuthActivity.class),
				open(types, R.id.auth_type_jiaoshizike, AuthJszkActivity.class),
				open(types, R.id.auth_type_xueli, AuthXlActivity.class),
				open(types, R.id.auth_type_zhuanyejineng, AuthZyjnActivity.class) }) {
			// Each page gets RESULT_CANCELED with a null data intent for its camera request and
			// must still show upload afterwards.
			shadowOf(page).receiveResult(choose(page, R.id.auth_upload_image, 0), Activity.RESULT_CANCELED, null);
			// Polls until the most recent dialog is gone, so the state is read only after the page
			// has handled the result.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("upload", shown(page));
		}
		// No page may have written an auths row for the cancelled pictures.
		assertTrue(rows("auths", teacherId).isEmpty());
	}

	@Test
	public void eachPageShowsItsState() {
		String teacherId = freshTeacher();
		// Return code "1" shows pass and "2" shows wait, which stored() also expects after an
		// upload. Code "0" shows fail with its reason, and the fourth type, with no row, shows
		// upload.
		auth(teacherId, "1", "1", "");
		auth(teacherId, "2", "2", "");
		auth(teacherId, "3", "0", "照片不清晰，请重新上传");
		AuthTypeActivity types = open(editPage(teacherId), R.id.ur_rzsz, AuthTypeActivity.class);
		assertEquals("pass", shown(open(types, R.id.auth_type_shenfen, AuthActivity.class)));
		assertEquals("wait", shown(open(types, R.id.auth_type_jiaoshizike, AuthJszkActivity.class)));
		AuthXlActivity diploma = open(types, R.id.auth_type_xueli, AuthXlActivity.class);
		// A rejected image shows both the reason and the upload control, so a new image can be
		// sent.
		assertEquals("fail upload", shown(diploma));
		assertEquals("照片不清晰，请重新上传", ((TextView) diploma.findViewById(R.id.txt_auth_fail)).getText().toString());
		assertEquals("upload", shown(open(types, R.id.auth_type_zhuanyejineng, AuthZyjnActivity.class)));
	}

	/** The state views shown, among pass, wait, fail and upload. */
	private static String shown(Activity page) {
		// ids and names are parallel arrays. Visible names are joined with one space in this
		// order, so fail plus upload gives "fail upload", and no visible view gives an empty
		// string.
		int[] ids = { R.id.txt_auth_pass, R.id.txt_auth_wait, R.id.txt_auth_fail, R.id.auth_upload_image };
		String[] names = { "pass", "wait", "fail", "upload" };
		String shown = "";
		for (int i = 0; i < ids.length; i++) {
			if (visible(page, ids[i])) {
				shown += (shown.isEmpty() ? "" : " ") + names[i];
			}
		}
		return shown;
	}

	/** The image stored with the teacher's waiting certification of a type. */
	private static byte[] stored(String teacherId, String authType) {
		// Returns the first row of the type. It returns null when there is none, which makes the
		// caller's assertArrayEquals fail.
		for (Map<String, Object> a : rows("auths", teacherId)) {
			if (authType.equals(a.get("authType"))) {
				assertEquals("2", a.get("authReturnCode"));
				String name = (String) a.get("authImage");
				// The first character of authImage is dropped to form the key in the Backend's
				// file map.
				return Backend.state().files().get(name.substring(1));
			}
		}
		return null;
	}
}

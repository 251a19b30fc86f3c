/*
 * Checks that ImageUtils.getImageAsyn saves a fetched image to disk even when the app's folder on
 * external storage is missing. The test puts a PNG's bytes in the Backend file store and deletes
 * the folder. It then expects a non-null return and a non-empty file in that folder.
 */
package com.selririx.android.lapp.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The local copies that the earlier version's screens keep of the images they fetch. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@Test
	public void aFetchedImageIsKeptEvenWhenTheFolderIsNotThereYet() throws Exception {
		// Storage was mounted after the app started, so the app's folder was not made then.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "soumingshi");
		// delete() returns true only if the folder existed and was empty, so this also checks the
		// starting state.
		assertTrue(dir.delete());
		synchronized (Backend.state()) {
			// The PNG is read by a path relative to the working directory, so the test must run
			// from the module root.
			Backend.state().files().put("kept.png", Files.readAllBytes(Paths.get("src/main/res/drawable/empty_photo.png")));
		}
		assertNotNull(ImageUtils.getImageAsyn(Backend.root() + "res/selririxMobile/img/kept.png", true));
		assertTrue(new File(dir, "kept.png").length() > 0);
	}
}

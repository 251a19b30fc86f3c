/*
 * Checks the teacher's public screens reached from MainActivity. The teacher home shows its career
 * list and a photo grid that opens the viewer in the old package. The community web page is loaded
 * from a URL built from the API host and the teacher id. The newer ImageViewActivity downloads a
 * photo, caches it and shows it. Each instance builds one login intent, and home() renames the
 * teacher before opening MainActivity through Steps.main. Backend rows and files are seeded under
 * the Backend.state() lock.
 */
package com.selririx.activity;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.server.Backend;
import com.selririx.util.ImageAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/** The teacher's public page, its photos, the photo viewers and the community, from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class PublicPageJobTest {

	/**
	 * Both fields come from the same fresh() call, so the id always matches the intent
	 * MainActivity is opened with.
	 */
	private final Intent main = fresh();
	private final String teacherId = main.getStringExtra("teacherId");

	/**
	 * The name is set before MainActivity starts, so every screen that loads the teacher
	 * afterwards shows it.
	 */
	private MainActivity home() {
		synchronized (Backend.state()) {
			Backend.state().row("teachers", Integer.parseInt(teacherId)).put("name", "周老师");
		}
		return main(main);
	}

	@Test
	public void teacherSpaceShowsTheTeacherAndOpensThePhotos() {
		// Seeds one career and one photo for this teacher; teacherId is stored as an Integer, as
		// the backend rows hold it.
		add("careers", "teacherId", Integer.parseInt(teacherId), "beginTime", "2015-09-01 00:00:00", "endTime",
				"2020-07-01 00:00:00", "summary", "育才中学");
		Map<String, Object> photo = add("photos", "teacherId", Integer.parseInt(teacherId), "photoUrl",
				"/p" + teacherId + ".jpg", "photoThumb", "/p" + teacherId + "_low.jpg");
		TeacherHomeActivity t = open(home(), R.id.txt_in_teacher_home, TeacherHomeActivity.class);
		assertEquals("周老师", text(t, R.id.home_teacher_name));
		assertEquals(1, ((ListView) t.findViewById(R.id.listview_career)).getAdapter().getCount());
		PhtotoListActivity p = open(t, R.id.container_photo_list_more, PhtotoListActivity.class);
		GridView grid = (GridView) p.findViewById(R.id.photo_grid);
		// The grid fills asynchronously; exactly one child shows that only this teacher's photo is
		// listed.
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent viewer = shadowOf(p).getNextStartedActivity();
		// A grid tap starts the old package's viewer, not this package's ImageViewActivity, and
		// passes the stored photoUrl as the first entry of "photos".
		assertEquals(com.selririx.old.activity.ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(photo.get("photoUrl"), viewer.getStringArrayListExtra("photos").get(0));
	}

	@Test
	public void communityLoadsTheTeachersPageFromTheReplacement() throws Exception {
		SheQvActivity q = open(home(), R.id.sheqv_btn, SheQvActivity.class);
		String url = shadowOf((WebView) q.findViewById(R.id.sheqv_webview)).getLastLoadedUrl();
		// Only the prefix up to "&t=" is checked; whatever follows it is not.
		assertTrue(url.startsWith(Api.HOST + "indexPage.do?teacherId=" + teacherId + "&t="));
		// Fetching the loaded URL returns HTML with the teacher's name in an h2, so the page is
		// rendered from the backend row set in home().
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8)
				.contains("<h2>周老师</h2>"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: no stream, no bitmap
	public void earlierViewerKeepsAndShowsTheDownloadedPhotoAndTheGalleryOpens() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real 8x8 JPEG is encoded because native graphics decoding needs valid image bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ArrayList<String> photos = new ArrayList<String>();
		photos.add("/v" + teacherId + ".jpg");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
				.putStringArrayListExtra("photos", photos).putExtra("currentItem", 0);
		ImageViewActivity v;
		synchronized (Backend.state()) { // the download is answered once the pages are built
			Backend.state().files().put("v" + teacherId + ".jpg", jpeg.toByteArray());
			v = Robolectric.buildActivity(ImageViewActivity.class, i).setup().get();
			// Idling the main looper while the lock is held builds the pages before the download
			// can read files().
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The wait passes once ImageAnalysis holds the image under IMG_HOST plus the photo path,
		// that is, once the download is cached.
		waitFor(() -> new ImageAnalysis().getImage(Api.IMG_HOST + photos.get(0)) != null);
		ImageView page = (ImageView) ((ViewGroup) v.findViewById(R.id.id_viewpager)).getChildAt(0);
		// The first pager page must then show a bitmap, not just the drawable it started with.
		waitFor(() -> ((BitmapDrawable) page.getDrawable()).getBitmap() != null);
		new File(Environment.getExternalStorageDirectory(), "soumingshi/d" + teacherId).mkdirs(); // no file to write
		// A directory already sits where the photo file would go, so savePhoto must report false.
		assertFalse(new ImageAnalysis().savePhoto(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "/d" + teacherId));
		// The gallery screen opens without extras and builds its video layout.
		assertNotNull(start(HomePhotoGallery.class).findViewById(R.id.video_layout));
	}
}

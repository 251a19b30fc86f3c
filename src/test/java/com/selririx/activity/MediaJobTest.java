/*
 * Robolectric tests of the media screens reached from HomeEditPageActivity: the four certification
 * types, the teaching video and the voice recording. A pick is answered by registering a content
 * Uri with the shadow content resolver and delivering a result. Uploads are awaited with waitFor,
 * and the stored bytes are read from Backend.state().files(). storage() runs before each test and
 * mounts external storage and the app folder. The last case checks that recording stops cleanly
 * without storage and that the recorder is released when the screen is left.
 */
package com.selririx.activity;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.activity.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;

import com.selririx.Constant;
import com.selririx.R;
import com.selririx.old.activity.Steps.MediaScanner;
import com.selririx.old.http.Api;
import com.selririx.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Certification, video and voice: each uploads its file to the replacement and shows what it holds. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobTest {

	/**
	 * JUnit builds a new instance for each test, so this initializer gives every test its own
	 * teacher.
	 */
	private final String teacherId = freshTeacherId();

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Constant.SMS_SD_ROOT_DIR).mkdirs(); // the app folder, made at the start
		Robolectric.setupContentProvider(MediaScanner.class, "media");
	}

	private static byte[] stored(String value) {
		synchronized (Backend.state()) {
			// The stored value minus its first character is the key in files(); the map is read
			// while holding the state's lock.
			return Backend.state().files().get(value.substring(1));
		}
	}

	/** Answers a pick started by a with a content Uri that holds bytes. */
	private static void give(Activity a, String uri, byte[] bytes) {
		give(a, uri, new ByteArrayInputStream(bytes));
	}

	private static void give(Activity a, String uri, InputStream in) {
		// The pick must already have been started; its intent is taken before the Uri's stream is
		// registered and the result delivered.
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a.getContentResolver()).registerInputStream(Uri.parse(uri), in);
		// RESULT_OK with the Uri as data is how a picker returns its choice.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachCertificationUploadsTheChosenImageAndThenWaits() {
		AuthTypeActivity types = open(start(HomeEditPageActivity.class, "teacherId", teacherId), R.id.ur_rzsz,
				AuthTypeActivity.class);
		int[] rows = { R.id.auth_type_shenfen, R.id.auth_type_jiaoshizike, R.id.auth_type_xueli,
				R.id.auth_type_zhuanyejineng };
		Class<? extends Activity>[] screens = new Class[] { AuthActivity.class, AuthJszkActivity.class,
				AuthXlActivity.class, AuthZyjnActivity.class };
		// Rows and screens are paired by index, and i + 1 is the authType the certification row is
		// saved with.
		for (int i = 0; i < 4; i++) {
			Activity a = open(types, rows[i], screens[i]);
			a.findViewById(R.id.auth_upload_image).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照, then cancelled
			// A cancelled camera result must start no upload, so no progress dialog appears.
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
			assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // no upload
			a.findViewById(R.id.auth_upload_image).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
			byte[] image = ("证件" + i).getBytes();
			give(a, "content://media/external/images/media/" + i, image);
			// The waiting notice shows once the upload reply is in; the certification row then has
			// authReturnCode "2" and exactly the chosen image's bytes.
			waitFor(() -> a.findViewById(R.id.txt_auth_wait).isShown());
			Map<String, Object> auth = row("auths", "teacherId", teacherId, "authType", i + 1);
			assertEquals("2", auth.get("authReturnCode"));
			assertArrayEquals(image, stored((String) auth.get("authImage")));
		}
	}

	@Test
	public void videoIsUploadedWithItsTitleShownAndDeletedByALongPress() {
		HomeVideoActivity v = open(start(HomeEditPageActivity.class, "teacherId", teacherId), R.id.ur_psp,
				HomeVideoActivity.class);
		v.findViewById(R.id.video_upload).performClick();
		byte[] clip = new byte[1024 * 1024 + 7]; // 1 to 50 MB are taken
		// a provider's stream that has only its first part at hand (available() is 4096)
		give(v, "content://media/external/video/media/3", new SequenceInputStream(new ByteArrayInputStream(clip, 0, 4096),
				new ByteArrayInputStream(clip, 4096, clip.length - 4096)));
		// The video screen starts HomeVideoAdd for a result; the test builds it from that intent,
		// and giveBack returns its result.
		HomeVideoAdd a = Robolectric.buildActivity(HomeVideoAdd.class,
				shadowOf(v).getNextStartedActivityForResult().intent).setup().get();
		type(a, R.id.video_title, "分数的加法");
		a.findViewById(R.id.video_type).performClick();
		// Item 1 of the type list is the one shown afterwards as 讲课短片.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		a.findViewById(R.id.video_add).performClick();
		waitFor(a::isFinishing);
		giveBack(v, a);
		assertEquals("分数的加法", text(v, R.id.video_name));
		assertEquals("讲课短片", text(v, R.id.video_type));
		Map<String, Object> video = row("videos", "teacherId", teacherId);
		// Only the length is compared: all of the 1 MB + 7 bytes arrived, although the stream
		// first had only 4096 bytes available.
		assertEquals(clip.length, stored((String) video.get("vedioUrl")).length);

		String host = Api.HOST;
		// Port 1 on the loopback address cannot be reached, so this delete fails and the video
		// stays shown.
		Api.HOST = "http://127.0.0.1:1/"; // the server can't be reached
		try {
			v.findViewById(R.id.video_layout).performLongClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		} finally {
			// HOST is restored in finally, so a failure here cannot break later requests.
			Api.HOST = host;
		}
		assertTrue(v.findViewById(R.id.video_layout).isShown());
		// With the host restored, the same delete succeeds: the upload button returns and the row
		// is gone.
		v.findViewById(R.id.video_layout).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(v.findViewById(R.id.video_upload).isShown());
		assertNull(row("videos", "teacherId", teacherId));
	}

	@Test
	public void voiceIsRecordedUploadedPlayedFromTheReplacementAndDeleted() throws Exception {
		SdsActivity s = open(start(HomeEditPageActivity.class, "teacherId", teacherId), R.id.ur_sds,
				SdsActivity.class);
		s.findViewById(R.id.sound_txt_btn).performClick();
		// Two seconds of looper time pass while the recording panel is open.
		shadowOf(s.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Known bytes are put into audioFile, so the upload and the later download can be compared
		// byte for byte.
		Files.write(s.audioFile.toPath(), "#!AMR".getBytes()); // what the microphone gave
		s.findViewById(R.id.sound_cm_btn).performClick();
		s.findViewById(R.id.sound_up_btn).performClick();
		waitFor(() -> s.findViewById(R.id.sound_l_wc).isShown());

		// A new screen for the same teacher shows the finished state from the stored voice row.
		SdsActivity again = start(SdsActivity.class, "teacherId", teacherId);
		assertTrue(again.findViewById(R.id.sound_l_wc).isShown());
		again.findViewById(R.id.sound_play_btn).performClick();
		String voiceUrl = (String) row("voices", "teacherId", teacherId).get("voiceUrl");
		String played = shadowOf(again).getNextStartedActivity().getDataString();
		// Playing starts an activity whose data is Api.audio() followed by the stored voiceUrl,
		// and opening that URL returns the uploaded bytes.
		assertEquals(Api.audio() + voiceUrl, played);
		assertArrayEquals("#!AMR".getBytes(), new URL(played).openStream().readAllBytes());
		// Deleting brings back the start button and removes the row.
		again.findViewById(R.id.sound_del_btn).performClick();
		assertTrue(again.findViewById(R.id.sound_txt_btn).isShown());
		assertNull(row("voices", "teacherId", teacherId));
	}

	@Test
	public void recordingCancelledWithoutStorageOrLeftByBackStopsCleanly() {
		ActivityController<SdsActivity> c = Robolectric.buildActivity(SdsActivity.class,
				new Intent().putExtra("teacherId", teacherId)).setup();
		SdsActivity s = c.get();
		// Storage is removed after setup, so the record button finds no SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		s.findViewById(R.id.sound_txt_btn).performClick(); // 找不到SD卡, yet the recording panel shows
		s.findViewById(R.id.sound_cancel_btn).performClick();
		assertTrue(s.findViewById(R.id.sound_txt_btn).isShown());
		s.findViewById(R.id.sound_txt_btn).performClick();
		s.findViewById(R.id.sound_cm_btn).performClick();
		// After sound_cm_btn the screen shows sound_gu_btn, and clicking it brings back the start
		// button.
		assertTrue(s.findViewById(R.id.sound_gu_btn).isShown());
		s.findViewById(R.id.sound_gu_btn).performClick();
		assertTrue(s.findViewById(R.id.sound_txt_btn).isShown());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		s.findViewById(R.id.sound_txt_btn).performClick();
		// The recorder is kept while recording, so its state can still be checked after the screen
		// is destroyed.
		MediaRecorder r = s.mediaRecorder;
		c.pause().stop().destroy(); // the system back key
		// Leaving through pause, stop and destroy must release the recorder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(r).getState());
	}
}

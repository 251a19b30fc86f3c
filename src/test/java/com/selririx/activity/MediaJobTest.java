package com.selririx.activity;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.activity.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.selririx.Constant;
import com.selririx.R;
import com.selririx.old.http.Api;
import com.selririx.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Certification, video and voice: each uploads its file to the replacement and shows what it holds. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobTest {

	private final String teacherId = freshTeacherId();

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Constant.SMS_SD_ROOT_DIR).mkdirs(); // the app folder, made at the start
	}

	private static byte[] stored(String value) {
		synchronized (Backend.state()) {
			return Backend.state().files().get(value.substring(1));
		}
	}

	/** Answers a pick started by a with a content Uri that holds bytes. */
	private static void give(Activity a, String uri, byte[] bytes) {
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(bytes));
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
		for (int i = 0; i < 4; i++) {
			Activity a = open(types, rows[i], screens[i]);
			a.findViewById(R.id.auth_upload_image).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
			byte[] image = ("证件" + i).getBytes();
			give(a, "content://media/external/images/media/" + i, image);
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
		give(v, "content://media/external/video/media/3", clip);
		HomeVideoAdd a = Robolectric.buildActivity(HomeVideoAdd.class,
				shadowOf(v).getNextStartedActivityForResult().intent).setup().get();
		type(a, R.id.video_title, "分数的加法");
		a.findViewById(R.id.video_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		a.findViewById(R.id.video_add).performClick();
		waitFor(a::isFinishing);
		giveBack(v, a);
		assertEquals("分数的加法", text(v, R.id.video_name));
		assertEquals("讲课短片", text(v, R.id.video_type));
		Map<String, Object> video = row("videos", "teacherId", teacherId);
		assertEquals(clip.length, stored((String) video.get("vedioUrl")).length);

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
		shadowOf(s.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Files.write(s.audioFile.toPath(), "#!AMR".getBytes()); // what the microphone gave
		s.findViewById(R.id.sound_cm_btn).performClick();
		s.findViewById(R.id.sound_up_btn).performClick();
		waitFor(() -> s.findViewById(R.id.sound_l_wc).isShown());

		SdsActivity again = start(SdsActivity.class, "teacherId", teacherId);
		assertTrue(again.findViewById(R.id.sound_l_wc).isShown());
		again.findViewById(R.id.sound_play_btn).performClick();
		String voiceUrl = (String) row("voices", "teacherId", teacherId).get("voiceUrl");
		String played = shadowOf(again).getNextStartedActivity().getDataString();
		assertEquals(Api.audio() + voiceUrl, played);
		assertArrayEquals("#!AMR".getBytes(), new URL(played).openStream().readAllBytes());
		again.findViewById(R.id.sound_del_btn).performClick();
		assertTrue(again.findViewById(R.id.sound_txt_btn).isShown());
		assertNull(row("voices", "teacherId", teacherId));
	}
}

/*
 * Covers the teacher media screens under Robolectric: the video list and add form, the photo grid
 * and viewer, the voice recording page and the avatar dialog, checking rows and files in Backend.
 * Before every test the SD card is mounted. Video picks are faked by registering a stream and a
 * cursor for a content URI and returning it to the chooser. Recording writes bytes into the shadow
 * recorder's output file. Uploads and loads finish off the main thread, so results are awaited
 * with waitFor.
 */
package com.selririx.old.activity;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.old.activity.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.old.http.Api;
import com.selririx.server.Backend;
import com.tencent.upload.UploadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Video, photos and voice introduction, uploaded to the replacement, shown and played from it, deleted. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobTest {
	/**
	 * The size limits tested below (1M and 50M) are measured in these units.
	 */
	private static final int MB = 1024 * 1024;

	@Before
	public void mountCard() {
		// External storage starts mounted in every test; the recording test unmounts it itself.
		sdCard();
	}

	@Test
	public void videoPickedUploadedListedPlayedAndDeleted() throws Exception {
		String teacherId = freshTeacher();
		HomeVideoActivity videos = open(editPage(teacherId), R.id.ur_psp, HomeVideoActivity.class);
		assertTrue(visible(videos, R.id.video_upload_layout));
		// Every MediaStore thumbnail becomes an 8×6 bitmap, and the list's thumbnail is later
		// recognised by its width of 8.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		// MB + 100 bytes is just above the lower limit, so the pick is accepted. Random content
		// makes the byte comparison after upload meaningful.
		byte[] clip = new byte[MB + 100];
		new java.util.Random().nextBytes(clip);
		HomeVideoAdd add = pickVideo(videos, clip);
		((EditText) add.findViewById(R.id.video_title)).setText("分数的加减");
		add.findViewById(R.id.video_type).performClick();
		// Item 1 of the type dialog must be stored as "讲课短片".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.video_add).performClick();
		// The form finishes only after its upload completes, so the test polls for it.
		waitFor(add::isFinishing);
		assertEquals("上传视频成功", toast());
		Map<String, Object> stored = rows("videos", teacherId).get(0);
		assertEquals("讲课短片", stored.get("type"));
		// "vedioUrl" is the column name as the Backend row holds it.
		String url = (String) stored.get("vedioUrl");
		assertArrayEquals(clip, fetch(url));

		// Hands the finished form's result back to the list, which then shows the new title and
		// thumbnail.
		giveBack(videos, add);
		assertEquals("分数的加减", ((TextView) videos.findViewById(R.id.video_name)).getText().toString());
		Drawable thumb = ((ImageView) videos.findViewById(R.id.video_file)).getDrawable();
		assertEquals(8, ((BitmapDrawable) thumb).getBitmap().getWidth());
		videos.findViewById(R.id.video_layout).performClick();
		// Tapping the item must start a view intent for exactly the stored URL.
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.parse(url), play.getData());

		// Item 0 of the long-click menu deletes. Afterwards the upload layout shows again and the
		// teacher has no video rows.
		videos.findViewById(R.id.video_layout).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("删除成功", toast());
		assertTrue(visible(videos, R.id.video_upload_layout));
		assertTrue(rows("videos", teacherId).isEmpty());
	}

	@Test
	public void aVideoOutsideTheSizeBoundsIsRefused() throws Exception {
		HomeVideoActivity videos = open(editPage(freshTeacher()), R.id.ur_psp, HomeVideoActivity.class);
		// MB - 1 is one byte under the minimum and 50 * MB + 1 is one over the maximum. Each
		// yields null because no add form starts, and the toast names the bound.
		assertNull(pickVideo(videos, new byte[MB - 1]));
		assertEquals("上传视频不能小于1M", toast());
		assertNull(pickVideo(videos, new byte[50 * MB + 1]));
		assertEquals("上传视频不能超过50M", toast());
	}

	@Test
	public void aVideoIsMeasuredByItsBytesNotByWhatItsStreamHasReady() throws Exception {
		HomeVideoActivity videos = open(editPage(freshTeacher()), R.id.ur_psp, HomeVideoActivity.class);
		byte[] clip = new byte[MB + 100];
		// available() on a SequenceInputStream reports only the current part, here 8192 bytes. The
		// copied file must still hold all MB + 100 bytes.
		HomeVideoAdd add = pickVideo(videos, clip.length, new SequenceInputStream(
				new ByteArrayInputStream(clip, 0, 8192), new ByteArrayInputStream(clip, 8192, clip.length - 8192)));
		// The add form's intent carries the copied file's path under "videoPath".
		assertEquals(clip.length, new File(add.getIntent().getStringExtra("videoPath")).length());
	}

	@Test
	public void aVideoTheServerDidNotDeleteStaysShown() {
		String teacherId = freshTeacher();
		// Seeds a row so the list shows a video without an upload.
		add("videos", teacherId, "title", "分数的加减", "type", "讲课短片", "vedioUrl", "", "thumbnail", "",
				"createTime", "2026-09-02 10:00:00");
		HomeVideoActivity videos = open(editPage(teacherId), R.id.ur_psp, HomeVideoActivity.class);
		// Direct edits of the shared state are made under its lock, as everywhere in these tests.
		// With the token emptied, the delete request is refused.
		synchronized (Backend.state()) { // the password was reset on another phone, which ends this session
			Backend.state().row("users", SelririxApplication.getInstance().getCurrentUser().getId()).put("token", "");
		}
		videos.findViewById(R.id.video_layout).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("删除失败", toast());
		// A refused delete leaves the item in the list.
		assertTrue(visible(videos, R.id.video_layout));
	}

	@Test
	public void withoutASignTheVideoUploadWaitsForTheCloudSign() throws Exception {
		HomeVideoAdd add = addBeforeTheSign(freshTeacher());
		waitFor(add::isFinishing);
		assertEquals("上传视频成功", toast());
	}

	@Test
	public void cancelledWhileWaitingForTheCloudSignNothingUploads() throws Exception {
		String teacherId = freshTeacher();
		HomeVideoAdd add = addBeforeTheSign(teacherId);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long cancelled = System.currentTimeMillis(); // an upload started now would end within seconds
		// Ends once a sign exists and either the form finished, meaning an upload ran, or five
		// seconds passed. The asserts below require the second.
		waitFor(() -> SelririxApplication.getInstance().sign != null
				&& (add.isFinishing() || System.currentTimeMillis() - cancelled > 5000));
		assertFalse(add.isFinishing());
		assertTrue(rows("videos", teacherId).isEmpty());
	}

	@Test
	public void aCancelledCameraOpensNoAvatarCrop() {
		HomePageSeting seting = open(editPage(freshTeacher()), R.id.ur_grzl, HomePageSeting.class);
		HomeDialogActivity avatar = open(seting, R.id.head_img, HomeDialogActivity.class);
		avatar.findViewById(R.id.head_paiz).performClick();
		// The camera request is answered with a cancel, so no crop request may follow.
		shadowOf(avatar).receiveResult(shadowOf(avatar).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(avatar).getNextStartedActivity());
	}

	@Test
	public void photosAddedFromGalleryAndCameraViewedAndDeleted() throws Exception {
		String teacherId = freshTeacher();
		HomePhotoActivity photos = open(editPage(teacherId), R.id.ur_fzp, HomePhotoActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.home_photo_grid);
		// The gallery pick comes first and the camera shot second, so the stored rows hold their
		// bytes in that order.
		byte[] first = galleryPick(photos, choose(photos, R.id.home_photo_add, 1));
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("上传成功", toast());
		byte[] second = cameraShot(photos, choose(photos, R.id.home_photo_add, 0));
		waitFor(() -> grid.getAdapter().getCount() == 2);
		List<Map<String, Object>> stored = rows("photos", teacherId);
		// photoUrl is relative, so it is prefixed with Api.photo() to fetch the stored bytes.
		assertArrayEquals(first, fetch(Api.photo() + stored.get(0).get("photoUrl")));
		assertArrayEquals(second, fetch(Api.photo() + stored.get(1).get("photoUrl")));

		// Child views must be laid out before one can be passed to performItemClick.
		waitFor(() -> grid.getChildCount() == 2);
		// Tapping position 1 must open the viewer on page 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class,
				shadowOf(photos).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.id_viewpager);
		assertEquals(1, pager.getCurrentItem());
		// Both pages must fade to the full image, which shown(View) recognises by its width of 8.
		waitFor(() -> pager.getChildCount() == 2 && shown(pager.getChildAt(0)) && shown(pager.getChildAt(1)));

		// Calls the long-click listener directly for position 0. Deleting the first photo leaves
		// the second one's id as the only row.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("删除成功", toast());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(stored.get(1).get("id"), rows("photos", teacherId).get(0).get("id"));
	}

	@Test
	public void withoutACardNoRecordingStartsAndLeavingStopsOne() {
		SdsActivity sds = open(editPage(freshTeacher()), R.id.ur_sds, SdsActivity.class);
		// The card is removed after the page opens, so only the record tap sees it missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		sds.findViewById(R.id.sound_txt_btn).performClick();
		assertEquals("找不到SD卡", toast());
		assertTrue(visible(sds, R.id.sound_txt_btn));
		assertFalse(visible(sds, R.id.sound_l_lzz));
		// mediaRecorder stays null when no recording was started.
		assertNull(sds.mediaRecorder);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A second instance is built from the same intent with the card mounted, and its lifecycle
		// is driven by hand.
		ActivityController<SdsActivity> c = Robolectric.buildActivity(SdsActivity.class, sds.getIntent()).setup();
		c.get().findViewById(R.id.sound_txt_btn).performClick();
		MediaRecorder r = c.get().mediaRecorder;
		c.pause().stop().destroy(); // the system back key
		// Leaving the page through pause, stop and destroy must release the recorder that was
		// running.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(r).getState());
	}

	@Test
	public void voiceRecordedUploadedPlayedReRecordedAndDeleted() throws Exception {
		String teacherId = freshTeacher();
		HomeEditPageActivity edit = editPage(teacherId);
		SdsActivity sds = open(edit, R.id.ur_sds, SdsActivity.class);
		sds.findViewById(R.id.sound_txt_btn).performClick();
		byte[] first = record(sds, "第一次");
		sds.findViewById(R.id.sound_up_btn).performClick();
		waitFor(() -> visible(sds, R.id.sound_l_wc));
		assertEquals("上传成功", toast());
		// The stored voiceUrl is relative to Api.audio().
		assertArrayEquals(first, fetch(Api.audio() + voiceUrl(teacherId)));

		SdsActivity again = open(edit, R.id.ur_sds, SdsActivity.class);
		// Gives the stored URL a 1500 ms duration with no preparation delay. Idling two seconds
		// then plays it to the end, and the page returns to its finished layout.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Api.audio() + voiceUrl(teacherId)),
				new ShadowMediaPlayer.MediaInfo(1500, 0));
		again.findViewById(R.id.sound_play_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(visible(again, R.id.sound_l_wc));

		again.findViewById(R.id.sound_re_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> visible(again, R.id.sound_l_lzz));
		assertNull(voiceUrl(teacherId));
		byte[] second = record(again, "第二次");
		again.findViewById(R.id.sound_up_btn).performClick();
		waitFor(() -> visible(again, R.id.sound_l_wc));
		assertArrayEquals(second, fetch(Api.audio() + voiceUrl(teacherId)));

		// Deleting shows the start button again and removes the voice row.
		again.findViewById(R.id.sound_del_btn).performClick();
		assertTrue(visible(again, R.id.sound_txt_btn));
		assertNull(voiceUrl(teacherId));
	}

	/** Picks a 1 MB video and taps add on its form while the cloud sign is still to come. */
	private static HomeVideoAdd addBeforeTheSign(String teacherId) throws Exception {
		HomeVideoActivity videos = open(editPage(teacherId), R.id.ur_psp, HomeVideoActivity.class);
		HomeVideoAdd add = pickVideo(videos, new byte[MB]);
		// The sign is cleared before the tap, so the form's add runs with no sign present.
		SelririxApplication.getInstance().sign = null;
		UploadManager.authorize(null, null, null);
		((EditText) add.findViewById(R.id.video_title)).setText("自我介绍");
		((TextView) add.findViewById(R.id.video_type)).setText("自我介绍");
		add.findViewById(R.id.video_add).performClick();
		return add;
	}

	/** Taps upload and hands back a picked video; returns the add screen it opened, or null. */
	private static HomeVideoAdd pickVideo(HomeVideoActivity videos, byte[] content) {
		return pickVideo(videos, content.length, new ByteArrayInputStream(content));
	}

	/**
	 * The length is passed separately because the stream is not asked for it. It names the URI and
	 * fills the _ID column.
	 */
	private static HomeVideoAdd pickVideo(HomeVideoActivity videos, int length, InputStream content) {
		videos.findViewById(R.id.video_upload).performClick();
		Intent chooser = shadowOf(videos).getNextStartedActivity();
		assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// Each length gets its own URI. For example, length 1048576 ends it in "video%3A1048576",
		// and the cursor below returns the same number as _ID.
		Uri uri = Uri.parse("content://com.android.providers.media.documents/document/video%3A" + length);
		shadowOf(videos.getContentResolver()).registerInputStream(uri, content);
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList("_ID"));
		row.setResults(new Object[][] { { (long) length } });
		shadowOf(videos.getContentResolver()).setCursor(uri, row);
		shadowOf(videos).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		Intent next = shadowOf(videos).getNextStartedActivity();
		// The add form starts only when the picked size is accepted; otherwise this returns null.
		return next == null ? null : Robolectric.buildActivity(HomeVideoAdd.class, next).setup().get();
	}

	/** Whether a photo page shows its photo, faded in from the full image. */
	private static boolean shown(View page) {
		Drawable d = ((ImageView) page.findViewById(R.id.photo)).getDrawable();
		// The full image is layer 1 of a TransitionDrawable. Any other drawable counts as not
		// shown yet.
		Bitmap full = d instanceof TransitionDrawable ? ((BitmapDrawable) ((TransitionDrawable) d).getDrawable(1)).getBitmap() : null;
		return full != null && full.getWidth() == 8;
	}

	/**
	 * Writes what the recorder would have recorded into its output file (Robolectric's writes
	 * nothing) and taps done until the second the code asks for (by the wall clock) has passed.
	 */
	private static byte[] record(SdsActivity sds, String sound) throws Exception {
		ShadowMediaRecorder recorder = shadowOf(sds.mediaRecorder);
		// The start tap must already have put the recorder in the recording state.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		// The text after the header differs for each call, so two recordings can be told apart by
		// their bytes.
		byte[] bytes = ("#!AMR\n" + sound).getBytes("UTF-8");
		Files.write(Paths.get(recorder.getOutputPath()), bytes);
		// Each poll taps done again. Early taps leave the page recording, and the loop ends when
		// the finished layout shows.
		waitFor(() -> {
			sds.findViewById(R.id.sound_cm_btn).performClick();
			return visible(sds, R.id.sound_l_js);
		});
		return bytes;
	}

	private static String voiceUrl(String teacherId) {
		List<Map<String, Object>> v = rows("voices", teacherId);
		// Null when the teacher has no voice row. Only the first row is read.
		return v.isEmpty() ? null : (String) v.get(0).get("voiceUrl");
	}
}

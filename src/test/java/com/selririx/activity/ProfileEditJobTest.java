/*
 * Drives the profile screens under Robolectric and checks two things for each: the text the screen
 * shows and the teacher row it writes in Backend.state(). Each test gets a newly created teacher.
 * It seeds or reads that teacher's row under the state lock, then reaches the screens with the
 * Steps helpers (start, open, type, giveBack). It waits for asynchronous loads and saves before
 * asserting. The experience and case tests first save a row through HomeAddResume, then open that
 * same row in the matching modify screen and check that the edit updates it in place.
 */
package com.selririx.activity;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.selririx.Constant;
import com.selririx.R;
import com.selririx.old.activity.Steps.MediaScanner;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Profile editing, experience and cases: each screen saves to the replacement and shows what it holds. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobTest {

	/**
	 * Each test instance registers a new teacher, so rows left by other tests never match this id.
	 */
	private final String teacherId = freshTeacherId();

	/**
	 * Returns the live row map rather than a snapshot, so reading it after a save sees what the
	 * screen wrote; the id is kept as a string and parsed only for this lookup.
	 */
	private Map<String, Object> teacher() {
		return Backend.state().row("teachers", Integer.parseInt(teacherId));
	}

	/**
	 * Goes from the home edit page to HomePageSeting through the profile entry, as a user would.
	 * The wait holds until the screen has filled itself from the backend: either the teaching age
	 * reads "0" or the experience text is non-empty. Without it, later reads could see the empty
	 * layout.
	 */
	private HomePageSeting seting() {
		HomePageSeting s = open(start(HomeEditPageActivity.class, "teacherId", teacherId), R.id.ur_grzl,
				HomePageSeting.class);
		waitFor(() -> "0".equals(text(s, R.id.m_teach_age)) || text(s, R.id.m_experience).length() > 0);
		return s;
	}

	@Test
	public void profileFieldsSaveFromTheEditorAndTheLists() {
		// Seeding is done under the state lock because the screens read the same state from
		// background work.
		synchronized (Backend.state()) {
			teacher().put("school", "北京大学");
		}
		HomePageSeting s = seting();
		assertEquals("北京大学", text(s, R.id.m_university));
		PersonalInfoEditActivity p = open(s, R.id.ll_name, PersonalInfoEditActivity.class);
		type(p, R.id.edit_my_baseinfo_field, "孙丽");
		p.findViewById(R.id.btn_my_save_baseinfo).performClick();
		waitFor(p::isFinishing);
		// The parent shows the new name only after the editor's result has been handed back to it
		// by hand.
		giveBack(s, p);
		assertEquals("孙丽", text(s, R.id.m_name));

		s.findViewById(R.id.ll_sex).performClick();
		// Item 1 of the sex dialog; the wait below shows which value it stands for.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> "女".equals(text(s, R.id.m_sex)));
		s.findViewById(R.id.ll_address).performClick();
		AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
		// In the multi-choice area dialog, items 0 and 2 are both checked before the positive
		// button is pressed. The saved and shown text joins the chosen areas with a comma, in item
		// order.
		shadowOf(areas).clickOnItem(0);
		shadowOf(areas).clickOnItem(2);
		areas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "城东,城南".equals(text(s, R.id.m_address)));
		// By now the UI waits have passed, so the row must already hold all three values the
		// dialogs and the editor set.
		assertEquals("孙丽", teacher().get("name"));
		assertEquals("女", teacher().get("sex"));
		assertEquals("城东,城南", teacher().get("teachingArea"));
	}

	@Test
	public void introIsLoadedAndSavedInXjj() {
		synchronized (Backend.state()) {
			teacher().put("intro", "旧简介");
		}
		HomePageSeting s = seting();
		XjjActivity x = open(s, R.id.ll_introduction, XjjActivity.class);
		// XjjActivity loads the intro asynchronously, so the test waits for the seeded text before
		// typing over it.
		waitFor(() -> "旧简介".equals(text(x, R.id.txt_grjj)));
		type(x, R.id.txt_grjj, "新简介");
		x.findViewById(R.id.btn_save_grjj).performClick();
		waitFor(x::isFinishing);
		giveBack(s, x);
		assertEquals("新简介", text(s, R.id.m_introduction));
		assertEquals("新简介", teacher().get("intro"));
	}

	@Test
	public void avatarPickedAndCroppedIsUploadedAndShown() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The picked image below is a content URI under the "media" authority, which this provider
		// answers.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		new File(Constant.SMS_SD_ROOT_DIR).mkdirs(); // the app folder, made at the start
		HomePageSeting s = seting();
		HomeDialogActivity d = open(s, R.id.head_img, HomeDialogActivity.class);
		d.findViewById(R.id.head_paiz).performClick(); // 拍照, then cancelled: nothing to crop
		// The camera request is answered with RESULT_CANCELED; the next assertion checks that no
		// crop request followed it.
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertNotEquals("com.android.camera.action.CROP",
				shadowOf(d).peekNextStartedActivityForResult().intent.getAction());
		d.findViewById(R.id.head_xiangcxz).performClick();
		IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		// A successful pick is followed at once by a crop request whose data is the chosen URI.
		IntentForResult crop = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(chosen, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(88, 88, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra; the dialog screen uploads it and
		// then finishes itself.
		shadowOf(d).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(d::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		synchronized (Backend.state()) {
			// The avatar value starts with a slash, and files() keys have no leading slash, so the
			// first character is dropped. For example "/a.jpg" is looked up as "a.jpg".
			assertNotNull(Backend.state().files().get(((String) teacher().get("avatar")).substring(1)));
		}
		// assertSame shows that the head image displays the very bitmap object returned by the
		// crop, not one decoded again.
		assertSame(cropped, ((BitmapDrawable) ((ImageView) s.findViewById(R.id.head_img)).getDrawable()).getBitmap());
	}

	@Test
	public void experienceIsAddedThenChanged() {
		// The "sign" extra picks the form: "resume" here for experience, "cases" in the next test.
		HomeAddResume a = start(HomeAddResume.class, "sign", "resume", "teacherId", teacherId);
		a.findViewById(R.id.tv_start_time).performClick();
		// pickDate counts months from 1, so this is March, and it is saved as "2015-03-08
		// 00:00:00".
		pickDate(2015, 3, 8);
		a.findViewById(R.id.tv_end_time).performClick();
		pickDate(2018, 7, 1);
		type(a, R.id.edittext, "育才中学数学老师");
		a.saveResume(null);
		waitFor(a::isFinishing);
		// The new row's id comes back as a string extra of the result intent, not through the UI.
		String id = shadowOf(a).getResultIntent().getStringExtra("id");
		Map<String, Object> career = Backend.state().row("careers", Integer.parseInt(id));
		assertEquals("2015-03-08 00:00:00", career.get("beginTime"));

		// The modify screen receives its fields as extras, with the times in the backend's
		// "yyyy-MM-dd HH:mm:ss" form; the next assertion shows it displays them in the 年月日 form.
		HomeModResume m = start(HomeModResume.class, "careerId", id, "teacherId", teacherId, "startTime",
				(String) career.get("beginTime"), "endTime", (String) career.get("endTime"), "summary", "育才中学数学老师");
		assertEquals("2015年03月08日", text(m, R.id.tv_start_time));
		type(m, R.id.summary, "育才中学数学组长");
		m.saveResume(null);
		waitFor(m::isFinishing);
		// The end time was not touched in the modify screen, so it must keep the value from the
		// add.
		assertEquals("育才中学数学组长", career.get("summary"));
		assertEquals("2018-07-01 00:00:00", career.get("endTime"));
	}

	@Test
	public void caseIsAddedThenChanged() {
		HomeAddResume a = start(HomeAddResume.class, "sign", "cases", "teacherId", teacherId);
		type(a, R.id.case_title, "竞赛辅导");
		// Called directly with a null view; it opens the date picker that pickDate then confirms.
		a.onCaseTimeClick(null);
		pickDate(2019, 6, 1);
		type(a, R.id.case_content, "学生获省级一等奖");
		a.saveCases(null);
		waitFor(a::isFinishing);
		String id = shadowOf(a).getResultIntent().getStringExtra("id");
		Map<String, Object> share = Backend.state().row("shares", Integer.parseInt(id));
		assertEquals("竞赛辅导", share.get("title"));

		HomeModShare m = start(HomeModShare.class, "shareId", id, "teacherId", teacherId, "startTime",
				(String) share.get("beginTime"), "title", "竞赛辅导", "summary", "学生获省级一等奖");
		type(m, R.id.case_title, "数学竞赛辅导");
		m.saveCases(null);
		waitFor(m::isFinishing);
		assertEquals("数学竞赛辅导", share.get("title"));
		// The begin time is not picked again in HomeModShare, so saving the new title must keep
		// the date from the add.
		assertEquals("2019-06-01 00:00:00", share.get("beginTime"));
	}

}

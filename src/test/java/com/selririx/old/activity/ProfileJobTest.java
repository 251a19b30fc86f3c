/*
 * Drives the profile screens from MainActivity under Robolectric. menu() creates the teacher and
 * sets teacherId and main, which the other helpers and tests rely on. The helpers open the
 * settings page, screens started for a result, dialogs and list rows, and hand results back with
 * Steps.giveBack. Tests either change values through the screens and then read Backend rows
 * (always under the lock on Backend.state()) and the current user, or seed rows and files and
 * check what the preview, community and avatar screens show. Much of the work finishes off the
 * main thread, so waitFor polls for each expected state.
 */
package com.selririx.old.activity;

import static com.selririx.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.activity.PhtotoListActivity;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.comment.CommentFragment;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.old.Constant;
import com.selririx.old.http.Api;
import com.selririx.old.http.Http;
import com.selririx.old.util.DateUtil;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The profile: editing it, the avatar, experience and cases, the preview and the community. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	/**
	 * Set by menu(). set() and the tests that read rows need menu() to have run first.
	 */
	private String teacherId;
	/**
	 * Kept so tests can tap the tabs after other screens have opened.
	 */
	private MainActivity main;

	/**
	 * Reads starts recorded on the application shadow, so it finds intents started by any
	 * activity. Each call takes the next one, and it returns null when none is left.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Test ids are strings, but the row lookup takes an int.
	 */
	private static Map<String, Object> teacher(String id) {
		synchronized (Backend.state()) {
			return Backend.state().row("teachers", Integer.parseInt(id));
		}
	}

	private void set(String key, Object value) {
		synchronized (Backend.state()) {
			Backend.state().row("teachers", Integer.parseInt(teacherId)).put(key, value);
		}
	}

	/** Logs in as a fresh teacher and opens the home page menu from the home tab. */
	private HomeEditPageActivity menu() {
		teacherId = Steps.freshTeacher();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping this home tab button starts the edit menu read by next().
		main.findViewById(R.id.home_b_wszl).performClick();
		return Robolectric.buildActivity(HomeEditPageActivity.class, next()).setup().get();
	}

	private static HomePageSeting seting(Intent intent) {
		HomePageSeting s = Robolectric.buildActivity(HomePageSeting.class, intent).setup().get();
		// The experience text fills only once the page has loaded, so tests read the page only
		// after that.
		waitFor(() -> !text(s, R.id.m_experience).isEmpty());
		return s;
	}

	private HomePageSeting seting() {
		menu().findViewById(R.id.ur_grzl).performClick();
		return seting(next());
	}

	/** The screen that the caller started for a result. */
	private static <T extends Activity> T started(Activity caller, Class<T> type) {
		// Fails if the started screen is not of the expected class; it is then built from the very
		// intent that was sent.
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private static void done(Activity caller, Activity callee) {
		// Waits for the callee to finish before its result is handed back to the caller.
		waitFor(callee::isFinishing);
		Steps.giveBack(caller, callee);
	}

	/**
	 * Taps a row, picks an item and waits until the shown view holds the value. For example, item
	 * 1 of the sex dialog must show "女".
	 */
	private static void choose(HomePageSeting s, int row, int item, int shown, String value) {
		s.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		waitFor(() -> text(s, shown).equals(value));
	}

	/**
	 * Nickname and teaching age share one edit screen, which must close after saving.
	 */
	private static void edit(HomePageSeting s, int row, String value) {
		s.findViewById(row).performClick();
		PersonalInfoEditActivity e = started(s, PersonalInfoEditActivity.class);
		((EditText) e.findViewById(R.id.edit_my_baseinfo_field)).setText(value);
		e.findViewById(R.id.btn_my_save_baseinfo).performClick();
		done(s, e);
	}

	private static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Months count from zero, so month 2 shows as 03.
		shadowOf(Looper.getMainLooper()).idle(); // the dialog's buttons answer through its handler
	}

	@Test
	public void profileEditsAreSavedShownAgainAndRefreshTheUser() {
		HomeEditPageActivity menu = menu();
		set("intro", "旧简介");
		set("nickName", "小赵");
		menu.findViewById(R.id.ur_grzl).performClick();
		Intent open = next();
		HomePageSeting s = seting(open);
		// A new teacher has no sex set, which shows "未设置".
		assertEquals("未设置", text(s, R.id.m_sex));

		choose(s, R.id.ll_sex, 1, R.id.m_sex, "女");
		choose(s, R.id.ll_degree, 3, R.id.m_edu, "本科");
		choose(s, R.id.ll_teacher_auth, 1, R.id.teacher_auth, "在校学生");
		s.findViewById(R.id.ll_address).performClick();
		AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks items 0 and 2, which are shown joined with a comma.
		shadowOf(areas).clickOnItem(0);
		shadowOf(areas).clickOnItem(2);
		synchronized (Backend.state()) { // holds the reply back: the spinner stays until it comes
			areas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Asserted inside the lock, while the reply can still be held back.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		waitFor(() -> text(s, R.id.m_address).equals("城东,城南"));
		s.findViewById(R.id.ll_birthday).performClick();
		pickDate(1990, 2, 5);
		waitFor(() -> text(s, R.id.m_birthday).equals("1990-03-05"));
		edit(s, R.id.ll_nickname, "赵老师");
		// The entered "07" is shown as "7", which is what the loop below expects.
		edit(s, R.id.ll_teach_age, "07");
		s.findViewById(R.id.ll_introduction).performClick();
		XjjActivity x = started(s, XjjActivity.class);
		EditText intro = (EditText) x.findViewById(R.id.txt_grjj);
		// The intro screen must load the current intro before it is changed.
		waitFor(() -> intro.getText().toString().equals("旧简介"));
		intro.setText("新简介");
		x.findViewById(R.id.btn_save_grjj).performClick();
		done(s, x);

		// shown, ids and keys are parallel: each entry is the text, its view and the teacher
		// column it is saved under.
		String[] shown = { "女", "本科", "在校学生", "城东,城南", "1990-03-05", "赵老师", "7", "新简介" };
		int[] ids = { R.id.m_sex, R.id.m_edu, R.id.teacher_auth, R.id.m_address, R.id.m_birthday, R.id.m_nickname,
				R.id.m_teach_age, R.id.m_introduction };
		String[] keys = { "sex", "degree", "status", "teachingArea", "birthday", "nickName", "teachingAge", "intro" };
		// Reopening with the same intent must show the saved values from Backend.
		HomePageSeting again = seting(open);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(s, ids[i]));
			assertEquals(shown[i], text(again, ids[i]));
			// String.valueOf lets a numeric column, such as teaching age 7, be compared as text.
			// startsWith allows the stored value to hold more than the page shows.
			assertTrue(String.valueOf(teacher(teacherId).get(keys[i])).startsWith(shown[i]));
		}
		// The app's current user must be refreshed too, not only the row.
		UserEntity u = SelririxApplication.getInstance().getCurrentUser();
		assertEquals("女", u.getTeacherInfo().getSex());
		assertEquals("赵老师", u.getTeacherInfo().getDisplayName());
	}

	@Test
	public void emptyValuesAreRefusedOnTheEditScreens() {
		HomePageSeting s = seting();
		s.findViewById(R.id.ll_nickname).performClick();
		PersonalInfoEditActivity e = started(s, PersonalInfoEditActivity.class);
		// Saving with the field left empty.
		e.findViewById(R.id.btn_my_save_baseinfo).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.ll_introduction).performClick();
		XjjActivity x = started(s, XjjActivity.class);
		// The intro screen shows a dialog while it loads, so the test waits for it to close before
		// saving.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		x.findViewById(R.id.btn_save_grjj).performClick();
		assertEquals("简介不能为空", ShadowToast.getTextOfLatestToast());
		// Neither screen may close after a refused save.
		assertFalse(e.isFinishing() || x.isFinishing());
	}

	/** The system's crop: reads the picture it is given and returns it as 88×88 return-data. */
	private void crop(HomeDialogActivity d) throws Exception {
		// Must be a crop request. Its picture is decoded from the intent's data URI and scaled to
		// 88×88.
		IntentForResult crop = shadowOf(d).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap picture = BitmapFactory.decodeStream(d.getContentResolver().openInputStream(crop.intent.getData()));
		Bitmap cropped = Bitmap.createScaledBitmap(picture, 88, 88, true);
		shadowOf(d).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(d::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The current user's avatar path must equal the one saved in the teacher row.
		assertEquals(SelririxApplication.getInstance().getCurrentUser().getTeacherAvatar(), teacher(teacherId).get("avatar"));
	}

	private HomeDialogActivity avatarDialog(HomePageSeting s) {
		Steps.sdCard();
		new File(Constant.SMS_SD_ROOT_DIR).mkdirs(); // the app folder, made at the start on a device
		s.findViewById(R.id.head_img).performClick();
		return Robolectric.buildActivity(HomeDialogActivity.class, next()).setup().get();
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShownAgain() throws Exception {
		menu().findViewById(R.id.ur_grzl).performClick();
		Intent open = next();
		HomeDialogActivity d = avatarDialog(seting(open));
		d.findViewById(R.id.head_xiangcxz).performClick();
		IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Steps.galleryPick(d, pick.intent);
		crop(d);

		String avatar = SelririxApplication.getInstance().getCurrentUser().getTeacherAvatar();
		synchronized (Backend.state()) {
			// The first character of the avatar path is dropped to form the key in the Backend's
			// file map.
			assertNotNull(Backend.state().files().get(avatar.substring(1)));
		}
		// A settings page opened again shows the uploaded 88-wide avatar.
		ImageView head = (ImageView) seting(open).findViewById(R.id.head_img);
		assertEquals(88, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		main.findViewById(R.id.main_ll_id_me).performClick();
		// The me tab's avatar view exists only after the tab is built, so the test waits for it
		// before reading its image.
		waitFor(() -> main.findViewById(R.id.me_csi_id_avatar) != null);
		ImageView me = (ImageView) main.findViewById(R.id.me_csi_id_avatar);
		waitFor(() -> me.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) me.getDrawable()).getBitmap().getWidth() == 88);
	}

	@Test
	public void avatarFromTheCameraIsCroppedFromTheTakenFile() throws Exception {
		HomeDialogActivity d = avatarDialog(seting());
		d.findViewById(R.id.head_paiz).performClick();
		// The camera request is answered with a shot, so the crop must read the file that was
		// taken.
		Steps.cameraShot(d, shadowOf(d).getNextStartedActivityForResult().intent);
		crop(d);
	}

	private static ListView list(HomeResumes r) {
		View l = r.findViewById(R.id.resumes_list);
		// HomeResumes shows the experience list or the cases list, depending on which row opened
		// it.
		return (ListView) (l != null ? l : r.findViewById(R.id.cases_list));
	}

	private static HomeResumes resumes(HomePageSeting s, int row) {
		s.findViewById(row).performClick();
		HomeResumes r = started(s, HomeResumes.class);
		waitFor(() -> list(r).getAdapter() != null);
		return r;
	}

	private static void tapRow(HomeResumes r, int position, int action) {
		shadowOf(list(r)).performItemClick(position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action); // 0 编辑, 1 删除
	}

	private static String row(HomeResumes r, int position, int id) {
		ListView list = list(r);
		// Builds a fresh row view from the adapter rather than reading laid-out children.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	@Test
	public void experienceIsAddedEditedAndDeletedAndItsCountFollows() {
		HomePageSeting s = seting();
		HomeResumes r = resumes(s, R.id.ll_experience);
		for (String summary : new String[] { "育才中学数学老师", "少年宫辅导员" }) {
			// The click handlers are called directly, with a null view.
			r.onAddResumeClick(null);
			HomeAddResume add = started(r, HomeAddResume.class);
			add.onStartTimeClick(null);
			pickDate(2012, 8, 1);
			add.onEndTimeClick(null);
			pickDate(2015, 6, 30);
			((EditText) add.findViewById(R.id.edittext)).setText(summary);
			add.saveResume(null);
			done(r, add);
		}
		// Both entries share the picked dates, shown with months plus one: month 8 becomes 09 and
		// month 6 becomes 07.
		assertEquals("2012年09月01日 到 2015年07月30日", row(r, 0, R.id.time));
		tapRow(r, 0, 0);
		HomeModResume mod = started(r, HomeModResume.class);
		((EditText) mod.findViewById(R.id.summary)).setText("少年宫数学辅导员");
		mod.saveResume(null);
		done(r, mod);
		assertEquals("少年宫数学辅导员", row(r, 0, R.id.content));
		// Deleting row 1 leaves only the edited entry, as the Backend check below confirms.
		tapRow(r, 1, 1);
		waitFor(() -> list(r).getAdapter().getCount() == 1);
		List<Map<String, Object>> careers = Steps.rows("careers", teacherId);
		assertEquals(1, careers.size());
		assertEquals("少年宫数学辅导员", careers.get(0).get("summary"));
		// The end time is stored with a time part added.
		assertEquals("2015-07-30 00:00:00", careers.get(0).get("endTime"));
		r.back(null);
		Steps.giveBack(s, r);
		// The count on the settings page follows the one remaining entry.
		assertEquals("已设置1条", text(s, R.id.m_experience));
	}

	@Test
	public void aNewCaseCanBeEditedAtOnceAndFiveAreTheMost() {
		HomePageSeting s = seting();
		HomeResumes r = resumes(s, R.id.ll_case);
		r.onAddCasesClick(null);
		HomeAddResume add = started(r, HomeAddResume.class);
		((EditText) add.findViewById(R.id.case_title)).setText("中考数学满分");
		add.onCaseTimeClick(null);
		pickDate(2016, 5, 20);
		((EditText) add.findViewById(R.id.case_content)).setText("两名学生满分");
		add.saveCases(null);
		done(r, add);
		tapRow(r, 0, 0);
		HomeModShare mod = started(r, HomeModShare.class);
		EditText title = (EditText) mod.findViewById(R.id.case_title);
		// An empty title is refused: focus moves to the title and the screen stays open.
		title.setText("");
		mod.saveCases(null);
		assertTrue(title.isFocused());
		title.setText("中考数学满分两人");
		mod.saveCases(null);
		done(r, mod);
		assertEquals("中考数学满分两人", Steps.rows("shares", teacherId).get(0).get("title"));
		assertEquals("中考数学满分两人", row(r, 0, R.id.title));

		// Four seeded rows plus the one added above make five, the limit.
		for (int i = 0; i < 4; i++) {
			Steps.add("shares", teacherId, "beginTime", "2017-01-01 00:00:00",
					"title", "成果" + i, "summary", "", "createTime", "");
		}
		// Reopened so the list loads the seeded rows.
		r = resumes(s, R.id.ll_case);
		// Clears earlier starts, so a null from next() proves the refused add started nothing.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		r.onAddCasesClick(null);
		assertEquals("最多添加5个成果", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		r.back(null);
		Steps.giveBack(s, r);
		assertEquals("已设置5条", text(s, R.id.m_case));
	}

	@Test
	public void previewShowsWhatTheTeacherStored() throws Exception {
		HomeEditPageActivity menu = menu();
		// A date one week ahead; monday is the first date getWeekDate returns for that week.
		Date nextWeek = new Date(System.currentTimeMillis() + 7 * 86400000L);
		String monday = DateUtil.dateToString(DateUtil.getWeekDate(nextWeek).get(0), "yyyy-MM-dd");
		set("intro", "耐心讲解每一道题");
		Steps.add("careers", teacherId, "beginTime", "2012-09-01 00:00:00",
				"endTime", "2015-07-01 00:00:00", "summary", "育才中学");
		Steps.add("careers", teacherId, "beginTime", "2015-09-01 00:00:00",
				"endTime", "2018-07-01 00:00:00", "summary", "少年宫");
		Steps.add("shares", teacherId, "beginTime", "2016-06-20 00:00:00", "title", "中考数学满分", "summary", "两名学生满分");
		Steps.add("keshi", teacherId, "classDate", monday + " 00:00:00", "classDuration", "am");
		Steps.add("photos", teacherId, "photoUrl", "/p" + teacherId + ".jpg",
				"photoThumb", "/p" + teacherId + "_low.jpg");
		Steps.add("voices", teacherId, "voiceUrl", "/v" + teacherId + ".amr"); // no clip: MediaPlayer.create gives null
		Steps.add("comments", teacherId, "studentId", "201", "orderId", "0", "content", "讲得很清楚", "styleScore", "4",
				"effectScore", "5", "isRead", "0", "createTime", "2026-12-01 10:00:00");
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// A real 8×6 JPEG, so the image can be decoded. The same bytes serve as both the full and
		// the low copy.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		synchronized (Backend.state()) {
			// File keys lack the leading "/" of photoUrl and photoThumb.
			Backend.state().files().put("p" + teacherId + ".jpg", jpg.toByteArray());
			Backend.state().files().put("p" + teacherId + "_low.jpg", jpg.toByteArray());
		}

		menu.findViewById(R.id.preview_home_page).performClick();
		TeacherHomeActivity h = Robolectric.buildActivity(TeacherHomeActivity.class, next()).setup().get();
		// Waits for the loaded count text, which marks the page as filled.
		waitFor(() -> text(h, R.id.view_count).equals("人气：1"));
		// The stored intro is shown as the view's hint.
		assertEquals("耐心讲解每一道题", ((TextView) h.findViewById(R.id.tv_intro)).getHint().toString());
		assertTrue(Steps.visible(h, R.id.content_voice));
		ListView careers = (ListView) h.findViewById(R.id.listview_career);
		waitFor(() -> careers.getChildCount() == 2); // every row shows inside the page's ScrollView
		assertEquals("少年宫", text(careers.getChildAt(1), R.id.career_summary));
		assertEquals("2016-06-20  中考数学满分", text(h, R.id.share_title));
		assertEquals("讲得很清楚", text(h, R.id.home_comment_content));
		h.findViewById(R.id.more_comment).performClick();
		Intent comments = next();
		// Comments open by fragment class name, with the teacher's id passed along.
		assertEquals(CommentFragment.class.getName(), comments.getStringExtra("fragment_classname"));
		assertEquals(teacherId, comments.getStringExtra("teacherId"));

		h.findViewById(R.id.container_keshi_list_more).performClick();
		KeshiGridActivity k = Robolectric.buildActivity(KeshiGridActivity.class, next()).setup().get();
		// The grid is moved to the next week, where the seeded lesson lies.
		k.findViewById(R.id.next_zhou).performClick();
		GridView grid = (GridView) k.findViewById(R.id.grid_keshi);
		for (int cell = 0; cell < 2; cell++) { // next Monday morning is free, Tuesday's is not
			View c = grid.getAdapter().getView(cell, null, grid).findViewById(R.id.keshi_item_container);
			assertEquals(k.getResources().getColor(cell == 0 ? R.color.green : R.color.white),
					((ColorDrawable) c.getBackground()).getColor());
		}

		h.findViewById(R.id.container_photo_list_more).performClick();
		PhtotoListActivity p = Robolectric.buildActivity(PhtotoListActivity.class, next()).setup().get();
		GridView photos = (GridView) p.findViewById(R.id.photo_grid);
		assertEquals(1, photos.getAdapter().getCount());
		// The single seeded photo opens the viewer with one page.
		shadowOf(photos).performItemClick(0);
		ImageViewActivity v = Robolectric.buildActivity(ImageViewActivity.class, next()).setup().get();
		ViewPager pager = (ViewPager) v.findViewById(R.id.id_viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		ImageView shown = (ImageView) pager.getChildAt(0).findViewById(R.id.photo);
		assertNotNull(shown.getDrawable()); // the low-resolution copy first
		waitFor(() -> shown.getDrawable() instanceof TransitionDrawable);
	}

	@Test
	public void moreLessonsOnAnUnloadedPreviewSaysSo() {
		HomeEditPageActivity menu = menu();
		// With no active network, the preview cannot load.
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu.findViewById(R.id.preview_home_page).performClick();
		TeacherHomeActivity h = Robolectric.buildActivity(TeacherHomeActivity.class, next()).setup().get();
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		h.findViewById(R.id.container_keshi_list_more).performClick();
		// Without a loaded preview, more lessons is refused and nothing is started.
		assertEquals("无法查看更多课时", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void communityLoadsThisTeachersIndexPageAndRefreshes() throws Exception {
		menu();
		Steps.add("shares", teacherId, "beginTime", "2016-06-20 00:00:00", "title", "中考数学满分", "summary", "两名学生满分");
		main.findViewById(R.id.home_b_sqjl).performClick();
		SheQvActivity q = Robolectric.buildActivity(SheQvActivity.class, next()).setup().get();
		WebView web = (WebView) q.findViewById(R.id.sheqv_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL carries the teacher id and a t parameter. Fetching it must list the share as
		// "title：summary".
		assertTrue(url.startsWith(Api.HOST + "indexPage.do?teacherId=" + teacherId + "&t="));
		assertTrue(Http.getInstance().GetString(url, null).contains("中考数学满分：两名学生满分"));

		Steps.add("shares", teacherId, "beginTime", "2017-05-01 00:00:00", "title", "数学竞赛一等奖", "summary", "三人获奖");
		q.findViewById(R.id.btn_sheqv_refresh).performClick();
		// Refresh reloads once and shows a progress dialog until the page finishes.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Http.getInstance().GetString(url, null).contains("数学竞赛一等奖：三人获奖"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The shadow WebView loads nothing, so onPageFinished is called by hand, and it must close
		// the dialog.
		client.onPageFinished(web, url);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(client.shouldOverrideUrlLoading(web, url)); // the replacement's pages load as they are
		// A javascript: URL is intercepted, returning true.
		assertTrue(client.shouldOverrideUrlLoading(web, "javascript:void(0)"));
	}
}

/*
 * Tests the Me tab, with shared helpers other tests can use: loginFresh registers a teacher, sets
 * teacher fields and logs in; meTab opens the tab; open taps an entry and returns the started
 * intent. The tests cover the user's name, sex icon, avatar and unread badge, and each entry's
 * target. They also cover the suggestion page, which refuses an empty text and sends once, and the
 * update check. When Backend reports the same version, a toast says so. When it reports a newer
 * one, the app downloads the APK with progress into a folder on external storage and offers to
 * install it; if the file is missing, it says so. Tests that change Backend's version or config
 * restore them in finally.
 */
package com.selririx.android.lapp.control.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.comment.CommentFragment;
import com.selririx.android.lapp.control.wallet.WalletFragment;
import com.selririx.old.activity.AboutUsActivity;
import com.selririx.old.activity.HomePageSeting;
import com.selririx.old.activity.ModifyPasswordActivity;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** The me tab: the user, the unread badge, its entries, suggestions, the update check, about. */
@RunWith(RobolectricTestRunner.class)
public class MeJobTest {

	/** Registers and logs in a fresh teacher whose teacher row got the values kv; returns its id. */
	public static int loginFresh(Object... kv) {
		// newTeacher registers an account and returns its phone, which is matched against
		// users.account to find the teacher id.
		String phone = TestSupport.newTeacher();
		int id = 0;
		synchronized (Backend.state()) {
			for (Map<String, Object> u : Backend.state().rows("users")) {
				// The ternary keeps the id of the last matching user and leaves it 0 when none
				// matches.
				id = phone.equals(u.get("account")) ? ((Number) u.get("teacherId")).intValue() : id;
			}
			// kv is read as key/value pairs. An odd length throws ArrayIndexOutOfBoundsException
			// at kv[i + 1], and an empty one changes nothing.
			for (int i = 0; i < kv.length; i += 2) {
				Backend.state().row("teachers", id).put((String) kv[i], kv[i + 1]);
			}
		}
		assertTrue(TestSupport.login(phone, "123456").isFinishing());
		return id;
	}

	/** MainActivity with the me tab shown. */
	public static MainActivity meTab() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_ll_id_me).performClick();
		// The name view appears only once the me tab is inflated.
		TestSupport.waitFor(() -> m.findViewById(R.id.me_tv_id_name) != null);
		return m;
	}

	/** Taps the entry and returns the screen it started. */
	public static Intent open(MainActivity m, int entry) {
		m.findViewById(entry).performClick();
		// Returns the next intent the application started, or null if the tap started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Pairs keys and values the same way as loginFresh.
	 */
	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> r = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	@Test
	public void meTabShowsTheUserAndTheBadgeAndOpensEachEntry() throws Exception {
		int id;
		synchronized (Backend.state()) {
			// The avatar bytes are put in Backend's files so the avatar path set below has
			// content. The source-tree path works because tests run from the module directory.
			Backend.state().files().put("me-avatar.png",
					Files.readAllBytes(Paths.get("src/main/res/drawable/avatar_default.png")));
		}
		id = loginFresh("nickName", "张老师", "sex", "男", "avatar", "/me-avatar.png");
		synchronized (Backend.state()) {
			for (int i = 0; i < 2; i++) {
				Backend.state().add("comments", row("teacherId", id, "studentId", 201, "orderId", 0, "content", "好",
						"styleScore", 5, "effectScore", 5, "isRead", 0, "createTime", "2026-12-01 10:00:00"));
			}
		}
		MainActivity m = meTab();
		assertEquals("张老师", ((TextView) m.findViewById(R.id.me_tv_id_name)).getText().toString());
		assertEquals(m.getDrawable(R.drawable.h_man).getConstantState(),
				((ImageView) m.findViewById(R.id.teacher_sex)).getDrawable().getConstantState());
		// The image loader's memory cache keys begin with the full avatar URL, so a matching key
		// means the avatar was fetched and decoded.
		TestSupport.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(k -> k.startsWith(Api.AVATAR + "/me-avatar.png")));
		TextView badge = (TextView) m.findViewById(R.id.me_tv_id_comment_unread);
		// Two unread comments seeded for this teacher make the badge read 2.
		TestSupport.waitFor(() -> "2".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		// the comment page marks them read; coming back from it (code 50) reloads the badge
		Intent comments = open(m, R.id.me_rl_id_comment);
		assertEquals(CommentFragment.class.getName(), comments.getStringExtra("fragment_classname"));
		// The comment page is not built; its effect of marking the teacher's comments read is
		// applied directly in Backend, and other teachers' rows keep their value.
		synchronized (Backend.state()) {
			for (Map<String, Object> c : Backend.state().rows("comments")) {
				c.put("isRead", id == ((Number) c.get("teacherId")).intValue() ? 1 : c.get("isRead"));
			}
		}
		shadowOf(m).receiveResult(comments, MainActivity.RESULT_CANCELED, null);
		TestSupport.waitFor(() -> badge.getVisibility() == View.GONE);

		assertEquals(WalletFragment.class.getName(),
				open(m, R.id.me_rl_id_wallet).getStringExtra("fragment_classname"));
		assertEquals(SugFragment.class.getName(), open(m, R.id.rl_sug).getStringExtra("fragment_classname"));
		Intent pass = open(m, R.id.rl_mod_pass);
		assertEquals(ModifyPasswordActivity.class.getName(), pass.getComponent().getClassName());
		// The password screen receives the logged-in account.
		assertFalse(pass.getStringExtra("account").isEmpty());
		for (int entry : new int[] { R.id.me_csi_id_avatar, R.id.container_my_baseInfo }) {
			Intent home = open(m, entry);
			assertEquals(HomePageSeting.class.getName(), home.getComponent().getClassName());
			// Both the avatar and the base-info block open HomePageSeting with the teacher id as a
			// string.
			assertEquals(id + "", home.getStringExtra("teacherId"));
		}
		Intent about = open(m, R.id.rl_about_us);
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("版本 1.0", ((TextView) a.findViewById(R.id.about_version)).getText().toString());
	}

	private static void tap(View v) {
		// A real down/up touch honours the view's clickable flag, unlike performClick, so a
		// non-clickable button ignores it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void suggestionReachesTheReplacementOnceAndAnEmptyOneIsRefused() {
		int id = loginFresh();
		Intent sug = open(meTab(), R.id.rl_sug);
		MainFragmentActivity s = Robolectric.buildActivity(MainFragmentActivity.class, sug).setup().get();
		View save = s.findViewById(R.id.btn_save_sug);
		tap(save);
		// The empty suggestion is refused with a toast and the button stays clickable.
		assertEquals("请输入您的建议与创意", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isClickable());

		((EditText) s.findViewById(R.id.txt_sug)).setText("希望增加课程提醒");
		tap(save);
		assertFalse(save.isClickable()); // a second tap sends nothing
		tap(save);
		// The send finishes the page and a toast confirms it.
		TestSupport.waitFor(s::isFinishing);
		assertEquals("服务器收到了您的意见！", ShadowToast.getTextOfLatestToast());
		int sent = 0;
		synchronized (Backend.state()) {
			for (Map<String, Object> r : Backend.state().rows("suggestions")) {
				// Counts this teacher's rows with the text, so exactly 1 proves the second tap
				// sent nothing.
				sent += id == ((Number) r.get("teacherId")).intValue() && "希望增加课程提醒".equals(r.get("content")) ? 1 : 0;
			}
		}
		assertEquals(1, sent);
	}

	@Test
	public void sameVersionSaysLatest() {
		assertTrue(TestSupport.login("13800000001", "123456").isFinishing());
		MainActivity m = meTab();
		// Clears earlier toasts, so the latest toast must come from this check.
		ShadowToast.reset();
		m.findViewById(R.id.me_rl_id_update).performClick();
		TestSupport.waitFor(() -> "当前已是最新版本，无需升级！".equals(ShadowToast.getTextOfLatestToast()));
		// With the same version no dialog is shown.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** With a newer version in the replacement: the dialog that "检查更新" shows, its upgrade tapped. */
	private static ProgressDialog upgrade() {
		// The download needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(TestSupport.login("13800000001", "123456").isFinishing());
		MainActivity m = meTab();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the start's own check
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		// The start-up dialog is dismissed with its negative button, and the next dialog is
		// recognised by being a different object.
		atStart.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		m.findViewById(R.id.me_rl_id_update).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本特征", shadowOf(d).getTitle().toString());
		synchronized (Backend.state()) {
			// The dialog's message is the version summary from Backend config.
			assertEquals(((Map<?, ?>) Backend.state().config().get("version")).get("summary"),
					shadowOf(d).getMessage().toString());
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the positive button and an idle, the latest dialog is the download's
		// ProgressDialog, a subclass of AlertDialog.
		return (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionDownloadsWithProgressIntoTheAppFolderThenOffersTheInstall() throws Exception {
		// Backend now reports 1.1, newer than the app's 1.0; finally restores 1.0 so other tests
		// see the same version.
		Backend.setAppVersion("1.1");
		try {
			ProgressDialog pd = upgrade();
			// The download is done once an activity was started and the progress dialog is closed.
			TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
					&& !pd.isShowing());
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The APK is saved in the "soumingshi" folder on external storage.
			assertEquals(new File(Environment.getExternalStorageDirectory(), "soumingshi"), apk.getParentFile());
			byte[] served;
			synchronized (Backend.state()) {
				served = Backend.state().files().get("selririx.apk");
			}
			assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
			// Max and progress both equal the served length, so the progress bar was sized to the
			// file and reached its end.
			assertEquals(served.length, pd.getMax());
			assertEquals(served.length, pd.getProgress());
		} finally {
			Backend.setAppVersion("1.0");
		}
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndSaysSo() {
		Map<String, Object> v;
		synchronized (Backend.state()) {
			v = (Map<String, Object>) Backend.state().config().get("version");
			// Pointing the version at a file that Backend does not serve makes the download fail;
			// finally puts the path back.
			v.put("filePath", "/missing.apk");
		}
		Backend.setAppVersion("1.1");
		try {
			ProgressDialog pd = upgrade();
			TestSupport.waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()) && !pd.isShowing());
		} finally {
			synchronized (Backend.state()) {
				v.put("filePath", "/selririx.apk");
			}
			Backend.setAppVersion("1.0");
		}
	}
}

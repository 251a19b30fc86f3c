/*
 * Runs the account screens end to end against the Backend: registering from the login screen,
 * resetting a forgotten password and changing it from the me tab. Each flow builds the next
 * activity from the intent the previous one started. Where a result is expected, it passes that
 * result back with receiveResult. SMS codes are read from Backend.smsCode, and user() looks up the
 * stored users row to confirm what the server saved. Random phone numbers keep registrations from
 * colliding with seeded accounts or earlier runs.
 */
package com.selririx.old.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.LoginActivity;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.old.http.Http;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.Random;

/** Register, forgotten password and changed password, through the old screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	@Test
	public void registerFromLoginThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regit_view).performClick();
		// The register link starts the agreement screen for a result. The request is kept so its
		// result can be routed back to login later.
		ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class, req.intent).setup().get();
		String terms = shadowOf((WebView) a.findViewById(R.id.service_webview)).getLastLoadedUrl();
		// Fetches the terms URL that the web view loaded, through the old Http client, and checks
		// the page text.
		assertTrue(Http.getInstance().GetString(terms, null).contains("用户服务条款"));
		openRegist(a);

		// 136 followed by a number from 10000000 to 99999999 gives an 11-digit phone.
		String phone = "136" + (10000000 + new Random().nextInt(90000000));
		type(a, R.id.reg_phonenum, phone);
		Button codeBtn = (Button) a.findViewById(R.id.reg_hqyzm_btn);
		codeBtn.performClick();
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		// Running the first countdown tick shows 59 seconds and leaves the button disabled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("59秒", codeBtn.getText().toString());
		assertFalse(codeBtn.isClickable());
		// It is still disabled after 59 more seconds. Two more seconds end the countdown and
		// restore both the label and the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(codeBtn.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("获取动态码", codeBtn.getText().toString());
		assertTrue(codeBtn.isClickable());

		type(a, R.id.reg_pwd, "654321");
		type(a, R.id.reg_yzm, Backend.smsCode(phone));
		a.findViewById(R.id.reg_wc_btn).performClick();
		// Registration finishes the agreement screen, and the stored password shows the server
		// saved the account.
		assertTrue(a.isFinishing());
		assertEquals("654321", user(phone).get("password"));

		// Routes the result to login, which fills the phone field from it.
		shadowOf(login).receiveResult(req.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals(phone, text(login, R.id.login_user));
		type(login, R.id.login_passwd, "654321");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor(login::isFinishing);
		// A successful login finishes LoginActivity and sets the application's current user.
		assertEquals(phone, SelririxApplication.getInstance().getCurrentUser().getAccount());
	}

	@Test
	public void registeredPhoneAndWrongCodeGiveTheirMessages() {
		AgreementActivity a = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		openRegist(a);
		type(a, R.id.reg_phonenum, "13800000001");
		a.findViewById(R.id.reg_hqyzm_btn).performClick();
		// An already registered number is refused when a code is requested, and submitting anyway
		// produces a second message.
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		type(a, R.id.reg_pwd, "654321");
		type(a, R.id.reg_yzm, "000000");
		a.findViewById(R.id.reg_wc_btn).performClick();
		assertEquals("手机号已被注册,请输入新的手机号", ShadowToast.getTextOfLatestToast());

		String phone = "135" + (10000000 + new Random().nextInt(90000000));
		type(a, R.id.reg_phonenum, phone);
		a.findViewById(R.id.reg_hqyzm_btn).performClick();
		// Chooses a code that is sure to differ from the one issued.
		type(a, R.id.reg_yzm, Backend.smsCode(phone).equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.reg_wc_btn).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// A failed registration must leave no users row.
		assertNull(user(phone));
	}

	@Test
	public void forgottenPasswordIsResetFromLogin() {
		// The account made here has password 123456, as the logins below rely on.
		String phone = TestSupport.newTeacher();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.pwd_wjview).performClick();
		ForgetPasswordOneActivity one = Robolectric
				.buildActivity(ForgetPasswordOneActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(one, R.id.f_p_mobile, phone);
		one.findViewById(R.id.f_p_vcode).performClick();
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		type(one, R.id.f_p_txt_vcode, Backend.smsCode(phone));
		one.findViewById(R.id.f_p_next_btn).performClick();
		// A correct code finishes step one, which starts step two with the phone.
		assertTrue(one.isFinishing());

		ForgetPasswordTwoActivity two = Robolectric
				.buildActivity(ForgetPasswordTwoActivity.class, shadowOf(one).getNextStartedActivity()).setup().get();
		assertEquals(phone, text(two, R.id.f_r_p_mobile));
		type(two, R.id.f_r_p_pass, "abcdef");
		type(two, R.id.f_r_p_pass_re, "abcdef");
		two.findViewById(R.id.f_r_p_ok).performClick();
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(two.isFinishing());

		// TestSupport.login returns the login activity, which finishes only when the credentials
		// are accepted. The old password must therefore fail and the new one succeed.
		assertFalse(TestSupport.login(phone, "123456").isFinishing());
		assertTrue(TestSupport.login(phone, "abcdef").isFinishing());
	}

	@Test
	public void forgetPasswordRefusesAnUnboundPhoneAndAWrongCode() {
		ForgetPasswordOneActivity one = Robolectric.buildActivity(ForgetPasswordOneActivity.class).setup().get();
		// A number with no account is refused as soon as a code is requested.
		type(one, R.id.f_p_mobile, "13400000000");
		one.findViewById(R.id.f_p_vcode).performClick();
		assertEquals("该手机号未被绑定", ShadowToast.getTextOfLatestToast());

		String phone = TestSupport.newTeacher();
		type(one, R.id.f_p_mobile, phone);
		one.findViewById(R.id.f_p_vcode).performClick();
		type(one, R.id.f_p_txt_vcode, Backend.smsCode(phone).equals("000000") ? "111111" : "000000");
		one.findViewById(R.id.f_p_next_btn).performClick();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(one.isFinishing());
	}

	@Test
	public void changePasswordFromMe() {
		String phone = TestSupport.newTeacher();
		assertTrue(TestSupport.login(phone, "123456").isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_id_me).performClick();
		// The me tab's views are inflated later, so the test waits for the entry to exist.
		TestSupport.waitFor(() -> main.findViewById(R.id.rl_mod_pass) != null);
		// Drops the intents started earlier, so the next one is the one the modify-password entry
		// starts.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.rl_mod_pass).performClick();
		ModifyPasswordActivity m = Robolectric
				.buildActivity(ModifyPasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(phone, text(m, R.id.activity_modify_pass_phone));
		type(m, R.id.activity_modify_pass_edit_old_password, "123456");
		type(m, R.id.activity_modify_pass_edit_password, "abcdef");
		type(m, R.id.activity_modify_pass_repeat_password, "abcdef");
		m.findViewById(R.id.activity_modify_pass_btn_confirm).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
		// The app must hold the token now stored for the user, so its later requests still
		// authenticate.
		assertEquals(user(phone).get("token"), SelririxApplication.getInstance().getCurrentUser().getToken());

		assertTrue(TestSupport.login(phone, "abcdef").isFinishing());
	}

	@Test
	public void changePasswordRefusesADifferentConfirmationAndAWrongOldPassword() {
		String phone = TestSupport.newTeacher();
		assertTrue(TestSupport.login(phone, "123456").isFinishing());
		// Builds the screen's intent directly, passing id as a string and account as extras.
		Intent i = new Intent().putExtra("id", user(phone).get("id") + "").putExtra("account", phone);
		ModifyPasswordActivity m = Robolectric.buildActivity(ModifyPasswordActivity.class, i).setup().get();
		type(m, R.id.activity_modify_pass_edit_old_password, "123456");
		type(m, R.id.activity_modify_pass_edit_password, "abcdef");
		type(m, R.id.activity_modify_pass_repeat_password, "abcdeg");
		m.findViewById(R.id.activity_modify_pass_btn_confirm).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

		// Only the old password is wrong this time, since the new and repeat fields match again.
		type(m, R.id.activity_modify_pass_edit_old_password, "1234567");
		type(m, R.id.activity_modify_pass_repeat_password, "abcdef");
		m.findViewById(R.id.activity_modify_pass_btn_confirm).performClick();
		assertEquals("原始密码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong old password clears that field and leaves the stored password unchanged.
		assertEquals("", text(m, R.id.activity_modify_pass_edit_old_password));
		assertFalse(m.isFinishing());
		assertEquals("123456", user(phone).get("password"));
	}

	/** Checks the terms box and goes on to RegistFragment. */
	private static void openRegist(AgreementActivity a) {
		// The next button stays disabled until the terms box is checked.
		assertFalse(a.findViewById(R.id.service_next).isClickable());
		a.findViewById(R.id.service_check).performClick();
		assertTrue(a.findViewById(R.id.service_next).isClickable());
		a.findViewById(R.id.service_next).performClick();
		// Runs the posted work so RegistFragment's views exist for the finds that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The replacement's users row of an account, or null. */
	private static Map<String, Object> user(String account) {
		// Scans under the Backend lock and returns null when no row has the account, which tests
		// use to prove nothing was saved.
		synchronized (Backend.state()) {
			for (Map<String, Object> u : Backend.state().rows("users")) {
				if (account.equals(u.get("account"))) {
					return u;
				}
			}
		}
		return null;
	}
}

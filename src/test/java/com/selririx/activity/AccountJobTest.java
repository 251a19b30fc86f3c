/*
 * Robolectric tests of the account screens: login with the seeded teacher, registration with the
 * SMS code read from Backend, a reset of a forgotten password, and a password change from the Me
 * tab. Each case types into fields and clicks through the Steps helpers, then checks toasts,
 * started activities and a later login. Cases that change a password use a random or freshly
 * registered phone, so the seeded account keeps "123456".
 */
package com.selririx.activity;

import static com.selririx.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Log in, register, forgotten password and change of password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	/** Logs in as a user does; the screen is finishing when it worked, else its toast is the latest. */
	static LoginActivity login(String account, String password) {
		final LoginActivity a = start(LoginActivity.class);
		type(a, R.id.login_user, account);
		type(a, R.id.login_passwd, password);
		click(a, R.id.login_btn);
		// Returns as soon as the screen finishes or any toast appears; callers tell the two apart
		// with isFinishing.
		TestSupport.waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
		return a;
	}

	private static String phone() {
		// The 136 prefix keeps these phones distinct from the 137 ones TestSupport.newTeacher
		// makes; with eight random digits the phone has 11 digits.
		return "136" + (10000000 + new Random().nextInt(90000000));
	}

	@Test
	public void rightPasswordOpensMainWithTheTeachersIds() {
		// The seeded account maps to teacher 101 and user 1, and LoginActivity passes both ids and
		// the account on as string extras.
		LoginActivity a = login("13800000001", "123456");
		assertTrue(a.isFinishing());
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals("101", main.getStringExtra("teacherId"));
		assertEquals("1", main.getStringExtra("userId"));
		assertEquals("13800000001", main.getStringExtra("account"));
		MainActivity m = main(main);
		// The Me tab is opened to check that the logout entry is shown for a session built from
		// these extras.
		tab(m, R.id.main_tab_w);
		assertTrue(m.findViewById(R.id.login_out).isShown());
	}

	@Test
	public void wrongPasswordAndEmptyFieldsGiveTheirMessages() {
		LoginActivity a = login("13800000001", "wrong1");
		assertFalse(a.isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Each empty field gives its own toast, whatever is in the other field.
		login("", "123456");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		login("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		String phone = phone();
		RegistActivity r = start(RegistActivity.class, "lgparam", "regsit");
		type(r, R.id.reg_phonenum, phone);
		// click returns the toast the click produced; the code has to be requested before
		// Backend.smsCode can give it.
		assertEquals("验证码已发送，请注意查收", click(r, R.id.reg_hqyzm_btn));
		type(r, R.id.reg_pwd, "654321");
		type(r, R.id.reg_yzm, Backend.smsCode(phone));
		assertEquals("会员注册成功，您可以登录了！", click(r, R.id.reg_wc_btn));
		// After a successful registration the screen starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), started(r));
		assertTrue(login(phone, "654321").isFinishing());
	}

	@Test
	public void registerRefusesATakenPhoneAndAWrongCode() {
		RegistActivity r = start(RegistActivity.class, "lgparam", "regsit");
		type(r, R.id.reg_phonenum, "13800000001");
		// A phone that already has an account is refused at the code request itself.
		assertEquals("该手机号已注册", click(r, R.id.reg_hqyzm_btn));
		String phone = phone();
		type(r, R.id.reg_phonenum, phone);
		click(r, R.id.reg_hqyzm_btn);
		type(r, R.id.reg_pwd, "654321");
		// Prefixing the real code with x makes only the code wrong, while the rest of the form
		// stays valid.
		type(r, R.id.reg_yzm, "x" + Backend.smsCode(phone));
		assertEquals("验证码不正确", click(r, R.id.reg_wc_btn));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		// A freshly registered teacher is used, so the reset leaves the seeded account untouched.
		String phone = TestSupport.newTeacher();
		ForgetPasswordOneActivity one = start(ForgetPasswordOneActivity.class);
		// A new random 136 phone has no account, so the code request is refused.
		type(one, R.id.f_p_mobile, phone());
		assertEquals("该手机号未被绑定", click(one, R.id.f_p_vcode));
		type(one, R.id.f_p_mobile, phone);
		assertEquals("验证码已发送，请注意查收", click(one, R.id.f_p_vcode));
		type(one, R.id.f_p_txt_vcode, Backend.smsCode(phone));
		ForgetPasswordTwoActivity two = open(one, R.id.f_p_next_btn, ForgetPasswordTwoActivity.class);
		// The second screen shows the phone passed on from the first.
		assertEquals(phone, text(two, R.id.f_r_p_mobile));
		type(two, R.id.f_r_p_pass, "777777");
		type(two, R.id.f_r_p_pass_re, "777778");
		// Mismatched entries are refused; once the confirmation is retyped to match, the reset
		// succeeds and the new password logs in.
		assertEquals("两次输入密码不一致", click(two, R.id.f_r_p_ok));
		type(two, R.id.f_r_p_pass_re, "777777");
		assertEquals("重置成功", click(two, R.id.f_r_p_ok));
		assertTrue(login(phone, "777777").isFinishing());
	}

	@Test
	public void passwordIsChangedFromTheMeTab() {
		// The account in the extras from fresh() starts with password 123456, which is changed
		// here and then used to log in.
		Intent i = fresh();
		MainActivity m = main(i);
		tab(m, R.id.main_tab_w);
		ModifyPasswordActivity p = open(m, R.id.comtainer_my_modify_password, ModifyPasswordActivity.class);
		assertEquals(i.getStringExtra("account"), text(p, R.id.activity_modify_pass_phone));
		// A wrong old password with matching new ones tests only the old-password check.
		type(p, R.id.activity_modify_pass_edit_old_password, "1234567");
		type(p, R.id.activity_modify_pass_edit_password, "888888");
		type(p, R.id.activity_modify_pass_repeat_password, "888888");
		assertEquals("原始密码不正确", click(p, R.id.activity_modify_pass_btn_confirm));
		type(p, R.id.activity_modify_pass_edit_old_password, "123456");
		assertEquals("修改成功", click(p, R.id.activity_modify_pass_btn_confirm));
		assertTrue(login(i.getStringExtra("account"), "888888").isFinishing());
	}
}

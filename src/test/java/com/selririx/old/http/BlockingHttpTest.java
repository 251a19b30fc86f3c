/*
 * Drives the blocking HTTP clients against the backend replacement. A code is requested for a
 * random phone, read back from Backend and used to register, and then login is tried with it. Chat
 * contacts are added, listed and deleted through ChatDao. Each test uses fresh random numbers, so
 * rows left by other tests or runs do not interfere.
 */
package com.selririx.old.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selririx.android.lapp.model.dao.ChatDao;
import com.selririx.android.lapp.model.entity.UserContactEntity;
import com.selririx.old.util.ExJSONObject;
import com.selririx.server.Backend;

import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The blocking clients against the backend replacement: old.http.Http with SelririxHttp (SMS code,
 * registration, login) and ChatDao over HttpHelper and HttpManager (the chat contacts).
 */
@RunWith(RobolectricTestRunner.class)
public class BlockingHttpTest {

	private final Http http = Http.getInstance();
	/**
	 * 137 followed by eight digits from 10000000 to 99999999 gives an 11-digit number, fresh for
	 * each test instance.
	 */
	private final String phone = "137" + (10000000 + new Random().nextInt(90000000));

	private String sendCode() throws Exception {
		ExJSONObject param = new ExJSONObject();
		param.putValue("mobile", phone);
		// errorCode "0" marks success; the code is then taken from what Backend recorded for this
		// phone.
		assertEquals("0", http.PostJson(Api.getVCode(), param.toString()).getValue("errorCode"));
		return Backend.smsCode(phone);
	}

	private String regist(String code) throws Exception {
		org.json.JSONObject reg = new org.json.JSONObject();
		reg.put("account", phone);
		reg.put("password", "abc123");
		reg.put("regCode", code);
		reg.put("userFrom", 1);
		// Only the errorCode of the parsed answer is returned, so callers compare codes such as
		// "0" or "10003".
		return new org.json.JSONObject(new SelririxHttp().regist(reg.toString())).getString("errorCode");
	}

	@Test
	public void registersWithSmsCodeThenLogsIn() throws Exception {
		assertEquals("0", regist(sendCode()));

		ExJSONObject login = new ExJSONObject();
		login.putValue("account", phone);
		login.putValue("password", "abc123");
		// Login goes as GET. Success shows as the absence of errorCode together with the echoed
		// account.
		ExJSONObject user = http.GetJson(Api.login(), login);
		assertFalse(user.containtKey("errorCode"));
		assertEquals(phone, user.getValue("account"));
	}

	@Test
	public void wrongSmsCodeIsAnsweredWithItsErrorCode() throws Exception {
		sendCode();
		// A code that was never sent must be refused with 10003, even while a real one exists for
		// the phone.
		assertEquals("10003", regist("abcdef"));
	}

	@Test
	public void refusedGetJsonGivesNull() throws Exception {
		// An unknown action is refused, and GetJson turns that refusal into null rather than an
		// object.
		assertNull(http.GetJson(Api.HOST + "noSuchAction.do?data=", "{}"));
	}

	@Test
	public void contactIsAddedListedAndDeleted() {
		ChatDao dao = new ChatDao(RuntimeEnvironment.getApplication());
		// A random master id from 100000 to 999999 keeps this test's contacts apart from others in
		// the shared database.
		int master = 100000 + new Random().nextInt(900000);
		UserContactEntity contact = new UserContactEntity();
		contact.setMaster(master);
		contact.setFriend(201);
		contact.setName("刘洋");
		dao.newOrUpdateTeacherConcat(contact);

		List<UserContactEntity> list = dao.getTeacherConcats(master);
		assertEquals(1, list.size());
		assertEquals("刘洋", list.get(0).getName());
		// deleteConcat returns true for the stored id, and afterwards the list for this master is
		// empty.
		assertTrue(dao.deleteConcat(list.get(0).getId()));
		assertTrue(dao.getTeacherConcats(master).isEmpty());
	}
}

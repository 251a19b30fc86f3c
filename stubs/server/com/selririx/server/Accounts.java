package com.selririx.server;

// Stands in for the app server's accounts (group A): registration with SMS codes, login with
// tokens, password changes. An SMS is "sent" by appending a line to the outbox file
// (system property selririx.outbox, default target/sms-outbox.txt).

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

class Accounts implements Backend.Handler {

	static final long CODE_LIFE = 10 * 60 * 1000L;

	static void register() {
		String[] paths = { "login.do", "newUser.do", "getVCode.do", "getVCodeForForgetPass.do",
				"checkForgetPassVCode.do", "modifyPasswordByAccount.do" };
		Accounts a = new Accounts();
		Backend.on(a, paths);
		Backend.open(paths);
		Backend.on(a, "modifyPassword.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		switch (r.path) {
		case "login.do":
			return login(r);
		case "newUser.do":
			return newUser(r);
		case "getVCode.do":
			if (state.user(r.need("mobile")) != null) {
				throw new Backend.Fail(10000, "phone registered");
			}
			send(r.need("mobile"), "register");
			return Backend.ok();
		case "getVCodeForForgetPass.do":
			bound(r.need("mobile"));
			send(r.need("mobile"), "forget");
			return Backend.ok();
		case "checkForgetPassVCode.do":
			bound(r.need("account"));
			check(r.need("account"), "forget", r.need("regCode")).put("verified", 1);
			return Backend.ok();
		case "modifyPasswordByAccount.do":
			return reset(r);
		default:
			return modifyPassword(r);
		}
	}

	private Object login(Backend.Req r) {
		JSONObject u = state.user(r.str("account"));
		if (u == null || !u.getString("password").equals(r.str("password"))) {
			throw new Backend.Fail(10001, "wrong account or password");
		}
		u.put("token", Backend.uuid());
		return user(u);
	}

	/** The login object (UserEntity) of an account. */
	static JSONObject user(JSONObject u) {
		JSONObject t = Backend.state().find("teachers", u.getIntValue("teacherId"));
		return Backend.obj("id", u.getIntValue("id"), "account", u.getString("account"), "mobile",
				u.getString("mobile"), "token", u.getString("token"), "teacherId", u.getIntValue("teacherId"),
				"teacherAvatar", t.getString("avatar"), "teacherHX", u.getString("hxAccount"), "teacherInfo",
				Profile.info(t));
	}

	private Object newUser(Backend.Req r) {
		String account = r.need("account");
		String password = r.need("password");
		if (state.user(account) != null) {
			throw new Backend.Fail(10000, "phone registered");
		}
		state.table("codes").remove(check(account, "register", r.str("regCode")));
		JSONObject t = state.insert("teachers", Backend.obj("userId", 0, "name", "", "nickName", "", "avatar", "",
				"birthday", "", "sex", "", "degree", "", "school", "", "major", "", "teachingAge", 0, "status", "",
				"company", "", "teachingLocation", "", "teachingArea", "", "intro", "", "trait", "", "money", 0,
				"views", 0));
		JSONObject u = state.insert("users", Backend.obj("account", account, "mobile", account, "password",
				password, "token", "", "userFrom", r.str("userFrom"), "teacherId", t.getIntValue("id"),
				"hxAccount", "t" + t.getIntValue("id"), "createTime", Backend.now()));
		t.put("userId", u.getIntValue("id"));
		return Backend.ok();
	}

	private Object reset(Backend.Req r) {
		String account = r.need("account");
		JSONObject u = bound(account);
		JSONObject code;
		if (r.str("regCode").isEmpty()) {
			code = last(account, "forget");
			if (code == null || code.getIntValue("verified") != 1) {
				throw new Backend.Fail(10003, "code not checked");
			}
			if (code.getLongValue("expiresAt") < System.currentTimeMillis()) {
				throw new Backend.Fail(10002, "code expired");
			}
		} else {
			code = check(account, "forget", r.str("regCode"));
		}
		state.table("codes").remove(code);
		u.put("password", r.need("password"));
		u.put("token", "");
		return Backend.ok();
	}

	private Object modifyPassword(Backend.Req r) {
		JSONObject u = r.num("id") > 0 ? state.find("users", r.num("id")) : state.user(r.str("account"));
		if (u == null || !u.getString("password").equals(r.str("oldPassword"))) {
			throw new Backend.Fail(10001, "wrong old password");
		}
		u.put("password", r.need("password"));
		u.put("token", Backend.uuid());
		return Backend.ok("token", u.getString("token"));
	}

	private JSONObject bound(String mobile) {
		JSONObject u = state.user(mobile);
		if (u == null) {
			throw new Backend.Fail(10004, "phone not bound");
		}
		return u;
	}

	private JSONObject last(String mobile, String purpose) {
		JSONObject found = null;
		for (JSONObject c : state.where("codes", "mobile", mobile)) {
			if (purpose.equals(c.getString("purpose"))) {
				found = c;
			}
		}
		return found;
	}

	private JSONObject check(String mobile, String purpose, String code) {
		JSONObject c = last(mobile, purpose);
		if (c == null || !c.getString("code").equals(code.trim())) {
			throw new Backend.Fail(10003, "wrong code");
		}
		if (c.getLongValue("expiresAt") < System.currentTimeMillis()) {
			throw new Backend.Fail(10002, "code expired");
		}
		return c;
	}

	private void send(String mobile, String purpose) throws IOException {
		List<JSONObject> old = state.where("codes", "mobile", mobile);
		state.table("codes").removeAll(old);
		String code = String.format("%06d", new Random().nextInt(1000000));
		state.insert("codes", Backend.obj("mobile", mobile, "purpose", purpose, "code", code, "expiresAt",
				System.currentTimeMillis() + CODE_LIFE, "verified", 0));
		File outbox = new File(System.getProperty("selririx.outbox", "target/sms-outbox.txt"));
		if (outbox.getAbsoluteFile().getParentFile() != null) {
			outbox.getAbsoluteFile().getParentFile().mkdirs();
		}
		Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8);
		w.write(Backend.now() + " " + mobile + " " + purpose + " 您的验证码是" + code + "，10分钟内有效。\n");
		w.close();
	}
}

package com.selririx.server;

// Stands in for the app server's chat contacts (group J): the teacher's contact list and the
// names behind IM accounts.

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class Contacts implements Backend.Handler {

	static void register() {
		Backend.on(new Contacts(), "getTeacherConcats.do", "newOrUpdateTeacherConcat.do",
				"newOrUpdateStudentConcat.do", "deleteTeacherConcat.do", "getConcatTeacherName.do",
				"getConcatStudentName.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		switch (r.path) {
		case "getTeacherConcats.do":
			return Backend.obj("list", Backend.newestFirst(state.where("contacts", "master", r.num("master"))));
		case "newOrUpdateTeacherConcat.do":
			return save(r, "teacher");
		case "newOrUpdateStudentConcat.do":
			return save(r, "student");
		case "deleteTeacherConcat.do":
			state.table("contacts").remove(state.find("contacts", r.num("id")));
			return Backend.ok();
		case "getConcatTeacherName.do":
			List<JSONObject> users = state.where("users", "hxAccount", r.need("hxAccount"));
			if (users.isEmpty()) {
				throw new Backend.Fail(-2, "no such account");
			}
			JSONObject t = state.find("teachers", users.get(0).getIntValue("teacherId"));
			return Backend.obj("id", t.getIntValue("id"), "name", Profile.info(t).getString("displayName"),
					"avatar", t.getString("avatar"), "mobile", users.get(0).getString("mobile"));
		default:
			List<JSONObject> students = state.where("students", "hxAccount", r.need("hxAccount"));
			if (students.isEmpty()) {
				throw new Backend.Fail(-2, "no such account");
			}
			JSONObject s = students.get(0);
			return Backend.obj("id", s.getIntValue("id"), "name", s.getString("disName"), "avatar",
					s.getString("avatar"), "mobile", s.getString("mobile"));
		}
	}

	private Object save(Backend.Req r, String kind) {
		Object when = r.p.get("createTime");
		String createTime = when instanceof Number
				? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((Number) when).longValue()))
				: r.str("createTime").isEmpty() ? Backend.now() : Backend.time(r.str("createTime"));
		JSONObject c = null;
		for (JSONObject row : state.where("contacts", "master", r.num("master"))) {
			if (row.getString("friend").equals(r.str("friend")) && kind.equals(row.getString("kind"))) {
				c = row;
			}
		}
		if (c == null) {
			c = state.insert("contacts", Backend.obj("master", r.num("master"), "friend", r.need("friend"), "kind",
					kind));
		}
		for (String f : new String[] { "name", "avatar", "mobile", "message" }) {
			c.put(f, r.str(f));
		}
		c.put("createTime", createTime);
		c.put("unreadCount", r.num("unreadCount"));
		return Backend.ok("id", c.getIntValue("id"));
	}
}

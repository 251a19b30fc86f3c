package com.selririx.server;

// Stands in for the app server's orders, comments and students (group G). Students, their orders
// and their comments on the teacher come from the seed (the platform's other side).

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Orders implements Backend.Handler {

	static void register() {
		Backend.on(new Orders(), "getTeacherOrder.do", "getTeacherOrderInfo.do", "deleteTeacherOrder.do",
				"cancelTeacherOrder.do", "newCommentByTeacher.do", "getCommentByStudent.do",
				"getTeacherCommentUnread.do", "updateTeacherCommentState.do", "studentInfoById.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		int teacherId = r.num("teacherId");
		switch (r.path) {
		case "getTeacherOrder.do":
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : state.where("orders", "teacherId", teacherId)) {
				if (o.getIntValue("state") == r.num("state") && o.getIntValue("isDeleteByTeacher") == 0
						&& o.getString("cancelPerson").isEmpty()) {
					rows.add(order(o));
				}
			}
			return Backend.olderPage(rows, r.num("lastId"), "lastId");
		case "getTeacherOrderInfo.do":
			return order(own(r));
		case "deleteTeacherOrder.do":
			JSONObject o = own(r);
			if (o.getIntValue("state") == 1) {
				throw new Backend.Fail(-2, "order in progress");
			}
			o.put("isDeleteByTeacher", 1);
			o.put("lastTime", Backend.now());
			return Backend.ok();
		case "cancelTeacherOrder.do":
			o = own(r);
			if (o.getIntValue("state") != 0) {
				throw new Backend.Fail(-2, "order paid");
			}
			o.put("cancelPerson", r.need("cancelPerson"));
			o.put("lastTime", Backend.now());
			return Backend.ok();
		case "newCommentByTeacher.do":
			o = state.find("orders", r.num("orderId"));
			if (o == null || o.getIntValue("teacherId") != teacherId || o.getIntValue("state") != 2
					|| !o.getString("commentTime").isEmpty() || o.getIntValue("studentId") != r.num("studentId")) {
				throw new Backend.Fail(-2, "order can not be commented");
			}
			JSONObject c = state.insert("teacherComments", Backend.obj("teacherId", teacherId, "studentId",
					r.num("studentId"), "orderId", o.getIntValue("id"), "content", r.need("content"), "createTime",
					Backend.now()));
			o.put("commentTime", c.getString("createTime"));
			return Backend.ok();
		case "getCommentByStudent.do":
			rows = new ArrayList<JSONObject>();
			for (JSONObject row : state.where("comments", "teacherId", teacherId)) {
				rows.add(comment(row));
			}
			return Backend.olderPage(rows, r.num("lastId"), "lastId");
		case "getTeacherCommentUnread.do":
			return Backend.obj("unread", unread("comments", teacherId));
		case "updateTeacherCommentState.do":
			if (r.user != null && r.user.getIntValue("teacherId") == teacherId) {
				for (JSONObject row : state.where("comments", "teacherId", teacherId)) {
					row.put("isRead", 1);
				}
			}
			return Backend.ok();
		default:
			JSONObject s = state.find("students", r.num("studentId"));
			if (s == null) {
				throw new Backend.Fail(-2, "no student");
			}
			return Backend.obj("id", s.getIntValue("id"), "disName", s.getString("disName"), "avatar",
					s.getString("avatar"), "sign", s.getString("sign"), "sex", s.getString("sex"), "address",
					s.getString("address"), "mobile", s.getString("mobile"));
		}
	}

	private JSONObject own(Backend.Req r) {
		JSONObject o = state.find("orders", r.num("id"));
		if (o == null || o.getIntValue("teacherId") != r.num("teacherId")) {
			throw new Backend.Fail(-2, "no such order");
		}
		return o;
	}

	static int unread(String table, int teacherId) {
		int n = 0;
		for (JSONObject row : Backend.state().where(table, "teacherId", teacherId)) {
			n += row.getIntValue("isRead") == 0 ? 1 : 0;
		}
		return n;
	}

	/** An order as the app reads it: with the student's name and avatar and the student's comment time. */
	static JSONObject order(JSONObject o) {
		JSONObject out = new JSONObject(true);
		out.putAll(o);
		JSONObject s = Backend.state().find("students", o.getIntValue("studentId"));
		out.put("studentName", s.getString("disName"));
		out.put("avatar", s.getString("avatar"));
		List<JSONObject> c = Backend.state().where("comments", "orderId", o.getIntValue("id"));
		out.put("commentTime1", c.isEmpty() ? "" : c.get(0).getString("createTime"));
		return out;
	}

	/** A student's comment on a teacher, with the student's name, avatar, sign, sex and address. */
	static JSONObject comment(JSONObject c) {
		JSONObject out = new JSONObject(true);
		out.putAll(c);
		JSONObject s = Backend.state().find("students", c.getIntValue("studentId"));
		out.put("studentName", s.getString("disName"));
		out.put("avatar", s.getString("avatar"));
		out.put("sign", s.getString("sign"));
		out.put("sex", s.getString("sex"));
		out.put("address", s.getString("address"));
		return out;
	}
}

package com.selririx.server;

// Stands in for the app server's subjects (group F): the subject catalogue, the teacher's
// one-to-one and small-class subjects, available slots (keshi) and schedule lessons (kb).

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

class Subjects implements Backend.Handler {

	static void register() {
		Backend.on(new Subjects(), "getSubject.do", "getTeacherSubject.do", "addSingleSubject.do",
				"addClassSubject.do", "deleteTeacherSubject.do", "getTeacherKeshi.do", "newKeshi.do", "addKb.do",
				"getKb.do", "deleteKb.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		switch (r.path) {
		case "getSubject.do":
			return Backend.obj("date", Backend.now(), "list", state.table("subjects"));
		case "getTeacherSubject.do":
			return Backend.obj("list", state.where("teacherSubjects", "teacherId", r.num("teacherId")));
		case "addSingleSubject.do":
			return Backend.obj("id", addSubject(r, "1").getIntValue("id"));
		case "addClassSubject.do":
			int teacherId = r.num("teacherId");
			int classes = 0;
			for (JSONObject s : state.where("teacherSubjects", "teacherId", teacherId)) {
				classes += "2".equals(s.getString("type")) ? 1 : 0;
			}
			if (!Certification.canAddClass(teacherId) || classes >= state.cfg().getIntValue("xbkcNo")) {
				throw new Backend.Fail(-2, "small class not allowed");
			}
			return Backend.obj("id", addSubject(r, "2").getIntValue("id"));
		case "deleteTeacherSubject.do":
			JSONObject s = state.find("teacherSubjects", r.num("id"));
			if (s != null && s.getString("type").equals(r.str("type"))) {
				state.table("teacherSubjects").remove(s);
			}
			return Backend.ok();
		case "getTeacherKeshi.do":
			return Backend.obj("keshi", state.where("keshi", "teacherId", r.num("id")));
		case "newKeshi.do":
			return newKeshi(r);
		case "addKb.do":
			return addKb(r);
		case "getKb.do":
			return Backend.obj("list", state.where("kb", "teacherId", r.num("teacherId")));
		default:
			state.table("kb").remove(state.find("kb", r.num("id")));
			return Backend.ok();
		}
	}

	private JSONObject addSubject(Backend.Req r, String type) {
		int teacherId = r.num("teacherId");
		if (state.find("teachers", teacherId) == null) {
			throw new Backend.Fail(-2, "no teacher " + teacherId);
		}
		return state.insert("teacherSubjects", Backend.obj("teacherId", teacherId, "type", type, "subjectName",
				r.need("subjectName"), "money", r.need("money"), "personNo",
				"1".equals(type) ? "1" : r.str("personNo"), "classDate", Backend.time(r.str("classDate")),
				"classTime", r.str("classTime"), "description", r.str("description"), "address", r.str("address")));
	}

	private Object newKeshi(Backend.Req r) {
		int teacherId = r.num("teacherId");
		Object list = r.p.get("list");
		JSONArray items = list instanceof JSONArray ? (JSONArray) list : JSON.parseArray(r.str("list"));
		JSONArray slots = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (int i = 0; items != null && i < items.size(); i++) {
			JSONObject k = items.getJSONObject(i);
			String date = Backend.time(k.getString("classDate"));
			if (seen.add(date.substring(0, 10) + k.getString("classDuration"))) {
				slots.add(Backend.obj("teacherId", teacherId, "classDate", date, "classDuration",
						k.getString("classDuration")));
			}
		}
		state.table("keshi").removeAll(state.where("keshi", "teacherId", teacherId));
		for (int i = 0; i < slots.size(); i++) {
			state.table("keshi").add(slots.getJSONObject(i));
		}
		return Backend.ok();
	}

	private Object addKb(Backend.Req r) {
		int teacherId = r.num("teacherId");
		String date = Backend.time(r.need("classDate"));
		String classTime = r.need("classTime");
		for (JSONObject kb : state.where("kb", "teacherId", teacherId)) {
			if (kb.getString("classDate").equals(date) && kb.getString("classTime").equals(classTime)) {
				throw new Backend.Fail(-2, "slot taken");
			}
		}
		return Backend.obj("id", state.insert("kb", Backend.obj("teacherId", teacherId, "subjectName",
				r.need("subjectName"), "classDate", date, "classTime", classTime)).getIntValue("id"));
	}
}

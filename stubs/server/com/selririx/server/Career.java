package com.selririx.server;

// Stands in for the app server's career ("经历") and share ("成果") records (group C), five of
// each per teacher at most.

import com.alibaba.fastjson.JSONObject;

class Career implements Backend.Handler {

	static final int MAX = 5;

	static void register() {
		Backend.on(new Career(), "newTeacherCareer.do", "modifyTeacherCareer.do", "teacherCareerList.do",
				"deleteTeacherCareer.do", "newTeacherShare.do", "modifyTeacherShare.do", "teacherShareList.do",
				"deleteTeacherShare.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		switch (r.path) {
		case "newTeacherCareer.do":
			return Backend.obj("careerId", add("careers", r, "endTime", "summary").get("id"));
		case "modifyTeacherCareer.do":
			fill(own("careers", r.num("id"), r), r, "endTime", "summary");
			return Backend.ok();
		case "teacherCareerList.do":
			return Backend.obj("list", state.where("careers", "teacherId", r.num("teacherId")));
		case "deleteTeacherCareer.do":
			state.table("careers").remove(state.find("careers", r.num("careerId")));
			return Backend.ok();
		case "newTeacherShare.do":
			return Backend.obj("shareId", add("shares", r, "title", "summary").get("id"));
		case "modifyTeacherShare.do":
			fill(own("shares", r.num("id"), r), r, "title", "summary");
			return Backend.ok();
		case "teacherShareList.do":
			return Backend.obj("list", state.where("shares", "teacherId", r.num("teacherId")));
		default:
			state.table("shares").remove(state.find("shares", r.num("shareId")));
			return Backend.ok();
		}
	}

	private JSONObject add(String table, Backend.Req r, String... fields) {
		int teacherId = r.num("teacherId");
		if (state.find("teachers", teacherId) == null || state.where(table, "teacherId", teacherId).size() >= MAX) {
			throw new Backend.Fail(-2, "at most " + MAX);
		}
		JSONObject row = Backend.obj("teacherId", teacherId, "createTime", Backend.now());
		return state.insert(table, fill(row, r, fields));
	}

	private JSONObject own(String table, int id, Backend.Req r) {
		JSONObject row = state.find(table, id);
		if (row == null || row.getIntValue("teacherId") != r.num("teacherId")) {
			throw new Backend.Fail(-2, "no such record");
		}
		return row;
	}

	private JSONObject fill(JSONObject row, Backend.Req r, String... fields) {
		JSONObject values = Backend.obj("beginTime", Backend.time(r.str("beginTime")));
		for (String f : fields) {
			values.put(f, "endTime".equals(f) ? Backend.time(r.str(f)) : r.str(f));
		}
		row.putAll(values);
		return row;
	}
}

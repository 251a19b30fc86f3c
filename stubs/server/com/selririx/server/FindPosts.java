package com.selririx.server;

// Stands in for the app server's find-teacher posts of students ("找学生", group H) and the
// teachers' self-introductions to them.

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class FindPosts implements Backend.Handler {

	static void register() {
		Backend.on(new FindPosts(), "getOldFindTeacher.do", "getNewFindTeacher.do", "newSelfIntroduce.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		int teacherId = r.num("teacherId");
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject p : state.table("findPosts")) {
			posts.add(post(p, teacherId));
		}
		switch (r.path) {
		case "getOldFindTeacher.do":
			return Backend.olderPage(posts, r.num("nextId"), "nextId");
		case "getNewFindTeacher.do":
			int nextId = r.num("nextId");
			List<JSONObject> newer = new ArrayList<JSONObject>();
			for (JSONObject p : posts) {
				if (p.getIntValue("id") > nextId) {
					newer.add(p);
				}
			}
			Collections.sort(newer, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return a.getIntValue("id") - b.getIntValue("id");
				}
			});
			List<JSONObject> page = new ArrayList<JSONObject>(newer.subList(0, Math.min(10, newer.size())));
			Collections.reverse(page);
			return Backend.obj("list", new JSONArray(new ArrayList<Object>(page)), "nextId",
					page.isEmpty() ? nextId : page.get(0).getIntValue("id"), "haveMore", newer.size() > page.size());
		default:
			int postId = r.num("findTeacherId");
			if (state.find("findPosts", postId) == null) {
				throw new Backend.Fail(-2, "no such post");
			}
			for (JSONObject i : state.where("introduces", "postId", postId)) {
				if (i.getIntValue("teacherId") == teacherId) {
					throw new Backend.Fail(-2, "already introduced");
				}
			}
			state.insert("introduces", Backend.obj("postId", postId, "teacherId", teacherId, "teacherName",
					r.str("teacherName"), "createTime", Backend.now()));
			return Backend.ok();
		}
	}

	private JSONObject post(JSONObject p, int teacherId) {
		JSONObject out = new JSONObject(true);
		out.putAll(p);
		JSONObject s = state.find("students", p.getIntValue("studentId"));
		out.put("studentName", s.getString("disName"));
		out.put("avatar", s.getString("avatar"));
		List<JSONObject> introduces = state.where("introduces", "postId", p.getIntValue("id"));
		out.put("introduceCount", introduces.size());
		int mine = 0;
		for (JSONObject i : introduces) {
			mine = i.getIntValue("teacherId") == teacherId ? 1 : mine;
		}
		out.put("isIntroduce", mine);
		return out;
	}
}

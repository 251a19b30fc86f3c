package com.selririx.server;

// Stands in for the app server's teacher profile (group B): teacher info, avatar, intro, the
// home-page completion, the public teacher page, the home statistics and the good teachers.

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class Profile implements Backend.Handler {

	static final List<String> FIELDS = Arrays.asList("userId", "name", "nickName", "avatar", "birthday", "sex",
			"degree", "school", "major", "teachingAge", "status", "company", "teachingLocation", "teachingArea",
			"intro", "trait");
	static final List<String> EDITABLE = Arrays.asList("name", "nickName", "school", "major", "company",
			"teachingAge", "teachingLocation", "trait", "birthday", "sex", "degree", "status", "teachingArea");

	static void register() {
		Backend.on(new Profile(), "queryTeacherInfo.do", "editTeacherInfo.do", "modifyAvatar.do",
				"getTeacherIntro.do", "modifyTeacherIntro.do", "teacherHomePage.do", "teacherPersonalPage.do",
				"getTeacherStatis.do", "getTeacherInHome.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		switch (r.path) {
		case "queryTeacherInfo.do":
			JSONObject t = teacher(r.num("teacherId"));
			JSONObject i = info(t);
			i.put("careerCount", state.where("careers", "teacherId", t.get("id")).size());
			i.put("shareCount", state.where("shares", "teacherId", t.get("id")).size());
			return i;
		case "editTeacherInfo.do":
			return edit(teacher(r.num("id")), r);
		case "modifyAvatar.do":
			Backend.Part f = r.file("avatarFile");
			String avatar = Backend.store(Backend.uuid() + Backend.ext(f, ".jpg"), f);
			teacher(r.num("teacherId")).put("avatar", avatar);
			return Backend.ok("avatar", avatar);
		case "getTeacherIntro.do":
			return Backend.obj("intro", teacher(r.num("id")).getString("intro"));
		case "modifyTeacherIntro.do":
			teacher(r.num("id")).put("intro", r.str("intro"));
			return Backend.ok();
		case "teacherHomePage.do":
			t = teacher(r.num("teacherId"));
			return Backend.obj("execution", execution(t), "name", info(t).getString("displayName"), "avatar",
					t.getString("avatar"));
		case "teacherPersonalPage.do":
			return personalPage(teacher(r.num("teacherId")));
		case "getTeacherStatis.do":
			return statis(teacher(r.num("teacherId")));
		default:
			return goodTeachers();
		}
	}

	private JSONObject teacher(int id) {
		JSONObject t = state.find("teachers", id);
		if (t == null) {
			throw new Backend.Fail(-2, "no teacher " + id);
		}
		return t;
	}

	/** The teacher info object (TI) built from the teacher's row, subjects and comments. */
	static JSONObject info(JSONObject t) {
		State state = Backend.state();
		JSONObject i = Backend.obj("id", t.getIntValue("id"));
		for (String f : FIELDS) {
			i.put(f, t.get(f));
		}
		i.put("displayName", t.getString("nickName").isEmpty() ? t.getString("name") : t.getString("nickName"));
		List<JSONObject> subjects = state.where("teacherSubjects", "teacherId", t.get("id"));
		i.put("subjectName", subjects.isEmpty() ? "" : subjects.get(0).getString("subjectName"));
		List<JSONObject> comments = state.where("comments", "teacherId", t.get("id"));
		i.put("styleScore", average(comments, "styleScore"));
		i.put("effectScore", average(comments, "effectScore"));
		return i;
	}

	private static String average(List<JSONObject> rows, String key) {
		if (rows.isEmpty()) {
			return "";
		}
		double sum = 0;
		for (JSONObject row : rows) {
			sum += row.getDoubleValue(key);
		}
		return String.format("%.1f", sum / rows.size());
	}

	private Object edit(JSONObject t, Backend.Req r) {
		boolean changed = false;
		for (String f : EDITABLE) {
			if (!r.p.containsKey(f)) {
				continue;
			}
			String v = r.str(f).trim();
			if ("teachingAge".equals(f)) {
				int age = v.isEmpty() ? 0 : Integer.parseInt(v);
				if (age < 0 || age > 99) {
					throw new Backend.Fail(-2, "bad teachingAge");
				}
				t.put(f, age);
			} else {
				t.put(f, "birthday".equals(f) ? Backend.time(v) : v);
			}
			changed = true;
		}
		if (!changed) {
			throw new Backend.Fail(-2, "no editable field");
		}
		return Backend.ok();
	}

	private int execution(JSONObject t) {
		int filled = 0;
		for (String f : FIELDS.subList(1, FIELDS.size())) {
			if ("teachingAge".equals(f) ? t.getIntValue(f) > 0 : !t.getString(f).isEmpty()) {
				filled++;
			}
		}
		filled += state.where("careers", "teacherId", t.get("id")).isEmpty() ? 0 : 1;
		filled += state.where("shares", "teacherId", t.get("id")).isEmpty() ? 0 : 1;
		int total = FIELDS.size() - 1 + 2;
		return Math.round(100f * filled / total);
	}

	private Object personalPage(JSONObject t) {
		Object id = t.get("id");
		t.put("views", t.getIntValue("views") + 1);
		List<JSONObject> videos = Backend.newestFirst(state.where("videos", "teacherId", id));
		List<JSONObject> auths = new ArrayList<JSONObject>();
		for (JSONObject a : state.where("auths", "teacherId", id)) {
			if ("1".equals(a.getString("authReturnCode"))) {
				auths.add(a);
			}
		}
		JSONArray comments = new JSONArray();
		for (JSONObject c : Backend.newestFirst(state.where("comments", "teacherId", id))) {
			if (comments.size() < 5) {
				comments.add(Orders.comment(c));
			}
		}
		return Backend.obj("info", info(t), "keshi", state.where("keshi", "teacherId", id), "career",
				state.where("careers", "teacherId", id), "share", state.where("shares", "teacherId", id), "photo",
				state.where("photos", "teacherId", id), "vedio", videos, "video", videos, "voice",
				state.where("voices", "teacherId", id), "auth", auths, "comment", comments, "views",
				t.getIntValue("views"));
	}

	private Object statis(JSONObject t) {
		int hours = 0;
		Set<Object> students = new HashSet<Object>();
		for (JSONObject o : state.where("orders", "teacherId", t.get("id"))) {
			if (o.getIntValue("state") == 2) {
				hours += o.getIntValue("count");
			}
			if (o.getIntValue("state") > 0) {
				students.add(o.getIntValue("studentId"));
			}
		}
		return Backend.obj("classTime", hours, "studentCount", students.size());
	}

	private Object goodTeachers() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : state.table("teachers")) {
			JSONObject i = info(t);
			if (i.getString("displayName").isEmpty()) {
				continue;
			}
			String money = "";
			for (JSONObject s : state.where("teacherSubjects", "teacherId", t.get("id"))) {
				if ("1".equals(s.getString("type"))
						&& (money.isEmpty() || s.getDoubleValue("money") < Double.parseDouble(money))) {
					money = s.getString("money");
				}
			}
			list.add(Backend.obj("teacherId", t.getIntValue("id"), "name", i.getString("displayName"),
					"teachingAge", t.getIntValue("teachingAge"), "subjectName", i.getString("subjectName"), "money",
					money, "avatar", t.getString("avatar"), "score", i.getString("styleScore"), "views",
					t.getIntValue("views")));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score"));
				return c != 0 ? c : b.getIntValue("views") - a.getIntValue("views");
			}
		});
		return Backend.obj("list", list.subList(0, Math.min(20, list.size())));
	}
}

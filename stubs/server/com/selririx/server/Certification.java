package com.selririx.server;

// Stands in for the app server's certifications ("资质认证", group E). A new one waits ("2") until
// the platform's side passes ("1") or rejects ("0") it in the state.

import com.alibaba.fastjson.JSONObject;

import java.util.List;

class Certification implements Backend.Handler {

	static void register() {
		Backend.on(new Certification(), "getTeacherAuth.do", "newTeacherAuth.do", "getTeacherClassConfig.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		switch (r.path) {
		case "getTeacherAuth.do":
			JSONObject a = auth(r.num("teacherId"), r.need("authType"));
			return a == null ? Backend.obj("isNull", true) : a;
		case "newTeacherAuth.do":
			Backend.Part f = r.file("authImage");
			int teacherId = r.num("teacherId");
			if (state.find("teachers", teacherId) == null) {
				throw new Backend.Fail(-2, "no teacher " + teacherId);
			}
			a = auth(teacherId, r.need("authType"));
			if (a == null) {
				a = state.insert("auths", Backend.obj("teacherId", teacherId, "authType", r.need("authType")));
			}
			a.put("authImage", Backend.store(Backend.uuid() + Backend.ext(f, ".jpg"), f));
			a.put("authReturnCode", "2");
			a.put("authReturnContent", "");
			a.put("createTime", Backend.now());
			return Backend.ok();
		default:
			return Backend.obj("canAddXbkc", canAddClass(r.num("teacherId")) ? 1 : 0, "xbkcNo",
					state.cfg().getIntValue("xbkcNo"));
		}
	}

	private JSONObject auth(int teacherId, String authType) {
		for (JSONObject a : state.where("auths", "teacherId", teacherId)) {
			if (authType.equals(a.getString("authType"))) {
				return a;
			}
		}
		return null;
	}

	/** Small classes need the identity (1) and the teacher certificate (2) passed. */
	static boolean canAddClass(int teacherId) {
		int passed = 0;
		List<JSONObject> auths = Backend.state().where("auths", "teacherId", teacherId);
		for (JSONObject a : auths) {
			String type = a.getString("authType");
			if ("1".equals(a.getString("authReturnCode")) && ("1".equals(type) || "2".equals(type))) {
				passed++;
			}
		}
		return passed == 2;
	}
}

package com.selririx.server;

// Stands in for the rest of the app server (group K): suggestions, the app version and its apk,
// system messages, and the two HTML pages (community page, terms of service).

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

class Misc implements Backend.Handler {

	static void register() throws IOException {
		Backend.on(new Misc(), "newSug.do", "getAppVersion.do", "getTeacherNews.do", "updateTeacherNewsIsRead.do",
				"getTeacherUnreadNews.do", "indexPage.do", "service.html");
		// The apk of the version's filePath: the package that the build made of the app (the one
		// Robolectric's test_config.properties names), when there is one.
		InputStream in = Misc.class.getResourceAsStream("/com/android/tools/test_config.properties");
		if (in != null) {
			Properties p = new Properties();
			p.load(in);
			File apk = new File(p.getProperty("android_resource_apk", ""));
			if (apk.isFile()) {
				String name = Backend.state().cfg().getJSONObject("version").getString("filePath");
				Backend.state().files().put(name.substring(name.lastIndexOf('/') + 1), Files.readAllBytes(apk.toPath()));
			}
		}
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		int teacherId = r.num("teacherId");
		switch (r.path) {
		case "newSug.do":
			state.insert("suggestions", Backend.obj("teacherId", teacherId, "content", r.need("content"),
					"createTime", Backend.now()));
			return Backend.ok();
		case "getAppVersion.do":
			JSONObject v = state.cfg().getJSONObject("version");
			return Backend.obj("version", Backend.obj("versionNo", v.getString("versionNo"), "summary",
					v.getString("summary"), "filePath", Backend.root() + "res/selririxMobile/file/apk"
							+ v.getString("filePath")));
		case "getTeacherNews.do":
			return Backend.obj("list", Backend.newestFirst(state.where("sysmsgs", "teacherId", teacherId)));
		case "updateTeacherNewsIsRead.do":
			for (JSONObject m : r.num("id") > 0 ? state.where("sysmsgs", "id", r.num("id"))
					: state.where("sysmsgs", "teacherId", teacherId)) {
				m.put("isRead", 1);
			}
			return Backend.ok();
		case "getTeacherUnreadNews.do":
			return Backend.obj("unread", Orders.unread("sysmsgs", teacherId));
		case "indexPage.do":
			return indexPage(teacherId);
		default:
			return page("服务条款", state.cfg().getString("terms"));
		}
	}

	private String indexPage(int teacherId) {
		StringBuilder body = new StringBuilder();
		JSONObject t = state.find("teachers", teacherId);
		if (t != null) {
			body.append("<h2>").append(esc(Profile.info(t).getString("displayName"))).append("</h2><ul>");
			for (JSONObject s : state.where("shares", "teacherId", teacherId)) {
				body.append("<li>").append(esc(s.getString("title"))).append("：").append(esc(s.getString("summary")))
						.append("</li>");
			}
			body.append("</ul>");
		}
		body.append("<h3>最新找老师</h3><ul>");
		int n = 0;
		for (JSONObject p : Backend.newestFirst(state.table("findPosts"))) {
			if (n++ < 5) {
				body.append("<li>").append(esc(p.getString("className"))).append("：").append(esc(p.getString("content")))
						.append("</li>");
			}
		}
		return page("社区", body.append("</ul>").toString());
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

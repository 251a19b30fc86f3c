package com.selririx.server;

// Stands in for the app server's voice, video and photo records and for the video cloud (group D):
// the cloud sign, and videoUpload.do, where the upload SDK stand-in sends its file.

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

class Media implements Backend.Handler {

	static void register() {
		Backend.on(new Media(), "teacherVoiceList.do", "newTeacherVoice.do", "deleteTeacherVoice.do",
				"newTeacherVideo.do", "newTeacherVedio.do", "teacherVideoList.do", "teacherVedioList.do",
				"deleteTeacherVideo.do", "deleteTeacherVedio.do", "getCloudSign.do", "videoUpload.do",
				"videoUpload", "teacherPhotoList.do", "newTeacherPhoto.do", "deleteTeacherPhoto.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		switch (r.path) {
		case "teacherVoiceList.do":
			return new JSONArray(new ArrayList<Object>(state.where("voices", "teacherId", r.num("teacherId"))));
		case "newTeacherVoice.do":
			Backend.Part f = r.file("audioFile");
			int teacherId = r.num("teacherId");
			deleteVoices(teacherId);
			String voiceUrl = Backend.store(Backend.uuid() + Backend.ext(f, ".amr"), f);
			state.insert("voices", Backend.obj("teacherId", teacherId, "voiceUrl", voiceUrl, "createTime",
					Backend.now()));
			return Backend.ok("voiceUrl", voiceUrl);
		case "deleteTeacherVoice.do":
			deleteVoices(r.num("teacherId"));
			return Backend.ok();
		case "newTeacherVideo.do":
		case "newTeacherVedio.do":
			return newVideo(r);
		case "teacherVideoList.do":
		case "teacherVedioList.do":
			return Backend.obj("list", Backend.newestFirst(state.where("videos", "teacherId", r.num("teacherId"))));
		case "deleteTeacherVideo.do":
		case "deleteTeacherVedio.do":
			JSONObject v = state.find("videos", r.num("vedioId"));
			if (v != null) {
				state.table("videos").remove(v);
				state.files().remove(name(v.getString("vedioUrl")));
				state.files().remove(name(v.getString("thumbnail")));
			}
			return Backend.ok();
		case "teacherPhotoList.do":
			return Backend.obj("list", state.where("photos", "teacherId", r.num("teacherId")));
		case "newTeacherPhoto.do":
			f = r.file("photoFile");
			String uuid = Backend.uuid();
			String photoUrl = Backend.store(uuid + Backend.ext(f, ".jpg"), f);
			// Grids show photoThumb, and the photo viewer first loads "<name>_low<ext>": the same bytes.
			String photoThumb = Backend.store(uuid + "_low" + Backend.ext(f, ".jpg"), f);
			JSONObject p = state.insert("photos", Backend.obj("teacherId", r.num("teacherId"), "photoUrl", photoUrl,
					"photoThumb", photoThumb));
			return Backend.ok("id", p.getIntValue("id"), "photoUrl", photoUrl, "photoThumb", photoThumb);
		case "deleteTeacherPhoto.do":
			p = state.find("photos", r.num("photoId"));
			if (p != null) {
				state.table("photos").remove(p);
				state.files().remove(name(p.getString("photoUrl")));
				state.files().remove(name(p.getString("photoThumb")));
			}
			return Backend.ok();
		case "getCloudSign.do":
			JSONObject cloud = state.cfg().getJSONObject("cloud");
			return Backend.obj("appid", cloud.getString("appid"), "userid", cloud.getString("userid"), "sign",
					cloud.getString("sign"));
		default:
			f = r.file("file");
			return Backend.obj("url", Backend.root() + "res/selririxMobile/file/video"
					+ Backend.store(Backend.uuid() + Backend.ext(f, ".mp4"), f));
		}
	}

	private void deleteVoices(int teacherId) {
		for (JSONObject v : state.where("voices", "teacherId", teacherId)) {
			state.table("voices").remove(v);
			state.files().remove(name(v.getString("voiceUrl")));
		}
	}

	private Object newVideo(Backend.Req r) {
		int teacherId = r.num("teacherId");
		if (state.find("teachers", teacherId) == null) {
			throw new Backend.Fail(-2, "no teacher " + teacherId);
		}
		String uuid = Backend.uuid();
		String vedioUrl;
		String videoUrl = r.str("videoUrl");
		if (r.files.containsKey("videoFile")) {
			vedioUrl = Backend.store(uuid + Backend.ext(r.file("videoFile"), ".mp4"), r.file("videoFile"));
			videoUrl = Backend.root() + "video" + vedioUrl;
		} else if (!videoUrl.isEmpty()) {
			vedioUrl = videoUrl;
		} else {
			throw new Backend.Fail(-3, "missing videoFile or videoUrl");
		}
		String thumbnail = r.files.containsKey("thumbFile") ? Backend.store(uuid + ".jpg", r.file("thumbFile")) : "";
		JSONObject v = state.insert("videos", Backend.obj("teacherId", teacherId, "title", r.str("title"), "type",
				r.str("type"), "createTime", Backend.now(), "vedioUrl", vedioUrl, "videoUrl", videoUrl, "thumbnail",
				thumbnail));
		return Backend.ok("id", v.getIntValue("id"));
	}

	private static String name(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}

/*
 * Wraps three Http calls, each sending a ready JSON string to an Api address. Registration and
 * video deletion return the server's reply, and the video list is unpacked into beans. Exceptions
 * from Http reach the caller.
 */
package com.selririx.old.http;

import com.alibaba.fastjson.JSON;
import com.selririx.old.domain.TeacherVedio;
import com.selririx.old.util.ExJSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册和老师视频的请求
 */
public class SelririxHttp {

	private Http http = Http.getInstance();

	// 用户注册，返回服务器应答的JSON文本（含errorCode）
	public String regist(String json) throws Exception {
		ExJSONObject rs = http.PostJson(Api.regist(), json);
		// A null reply from PostJson becomes a null string, not an exception.
		return rs == null ? null : rs.toString();
	}

	// 老师视频列表
	public List<TeacherVedio> teacherVedioList(String json) throws Exception {
		ExJSONObject rs = http.GetJson(Api.teacherVedioList(), json);
		// A missing reply and an error reply with no list both give an empty list, so callers can
		// loop over the result without checks.
		if (rs == null || !rs.has("list")) {
			return new ArrayList<TeacherVedio>();
		}
		// The array is turned back into text and parsed by fastjson, which matches its keys to
		// TeacherVedio's setters.
		return JSON.parseArray(rs.getJSONArray("list").toString(), TeacherVedio.class);
	}

	// 删除视频
	public ExJSONObject deleteTeacherVedio(String json) throws Exception {
		return http.PostJson(Api.deleteTeacherVedio(), json);
	}
}

/*
 * Maps org.json objects from the server into the old domain beans: teacher info, career, subject,
 * schedule entry and share. Each static method builds a fresh bean and fills it with string fields
 * read by getString under fixed keys, with no state shared between calls. All five share one
 * failure rule: a JSONException from any key discards the bean, prints the stack trace and returns
 * null. Callers get either a fully filled bean or null, never a partly filled one.
 */
package com.selririx.util;

import com.selririx.old.domain.Career;
import com.selririx.old.domain.Share;
import com.selririx.old.domain.TeacherInfo;
import com.selririx.old.domain.TeacherKb;
import com.selririx.old.domain.TeacherSubject;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanUtil {
	/**
	 * Every key from id to trait must be present, so one absent key, such as no "intro", makes the
	 * result null. A null json argument throws NullPointerException, which the catch does not
	 * cover.
	 */
	public static TeacherInfo getTeacherFromJSON(JSONObject json) {
		TeacherInfo teacher;
		try {
			teacher = new TeacherInfo();
			teacher.setId(json.getString("id"));
			teacher.setUserId(json.getString("userId"));
			teacher.setName(json.getString("name"));
			teacher.setNickName(json.getString("nickName"));
			teacher.setAvatar(json.getString("avatar"));
			teacher.setBirthday(json.getString("birthday"));
			teacher.setSex(json.getString("sex"));
			teacher.setDegree(json.getString("degree"));
			teacher.setSchool(json.getString("school"));
			teacher.setMajor(json.getString("major"));
			teacher.setTeachingAge(json.getString("teachingAge"));
			teacher.setStatus(json.getString("status"));
			teacher.setCompany(json.getString("company"));
			teacher.setTeachingLocation(json.getString("teachingLocation"));
			teacher.setTeachingArea(json.getString("teachingArea"));
			teacher.setIntro(json.getString("intro"));
			teacher.setTrait(json.getString("trait"));
			teacher.setCompany(json.getString("company"));

		} catch (JSONException e) {
			teacher = null;
			e.printStackTrace();
		}
		return teacher;
	}

	/**
	 * All five keys must exist: a record without endTime yields null rather than a career with no
	 * end.
	 */
	public static Career getCareerFromJSON(JSONObject json) {
		Career career;

		try {
			career = new Career();
			career.setId(json.getString("id"));
			career.setTeacherId(json.getString("teacherId"));
			career.setBeginTime(json.getString("beginTime"));
			career.setEndTime(json.getString("endTime"));
			career.setSummary(json.getString("summary"));

		} catch (JSONException e) {
			career = null;
			e.printStackTrace();
		}

		return career;

	}

	/**
	 * money and personNo are stored through the setters as strings, with no numeric parsing here.
	 */
	public static TeacherSubject getSubjectFromJSON(JSONObject json) {
		TeacherSubject subject;

		try {
			subject = new TeacherSubject();
			subject.setId(json.getString("id"));
			subject.setTeacherId(json.getString("teacherId"));
			subject.setMoney(json.getString("money"));
			subject.setPersonNo(json.getString("personNo"));
			subject.setClassDate(json.getString("classDate"));
			subject.setSubjectName(json.getString("subjectName"));
			subject.setType(json.getString("type"));

		} catch (JSONException e) {
			subject = null;
			e.printStackTrace();
		}
		return subject;
	}

	public static TeacherKb getKbFromJSON(JSONObject json) {
		TeacherKb kb;
		try {
			kb = new TeacherKb();
			kb.setId(json.getString("id"));
			kb.setTeacherId(json.getString("teacherId"));
			kb.setClassDate(json.getString("classDate"));
			kb.setSubjectName(json.getString("subjectName"));
			kb.setClassTime(json.getString("classTime"));
		} catch (JSONException e) {
			kb = null;
			e.printStackTrace();
		}
		return kb;
	}

	/**
	 * Needs id, teacherId, beginTime, title and summary; any one missing gives null.
	 */
	public static Share getShareFromJSON(JSONObject json) {
		Share share;
		try {
			share = new Share();
			share.setId(json.getString("id"));
			share.setTeacherId(json.getString("teacherId"));
			share.setBeginTime(json.getString("beginTime"));
			share.setTitle(json.getString("title"));
			share.setSummary(json.getString("summary"));
		} catch (JSONException e) {
			share = null;
			e.printStackTrace();
		}
		return share;
	}
}

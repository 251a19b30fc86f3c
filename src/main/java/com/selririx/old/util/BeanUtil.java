/*
 * Converts JSONObject records into TeacherInfo, Career, TeacherSubject, TeacherKb and Share beans.
 * Each converter reads every field with getString, which throws JSONException when a key is
 * absent. The catch prints the trace and sets the result to null, so a record missing any one key
 * returns null, never a partly filled bean, and callers must null-check the result.
 */
package com.selririx.old.util;

import com.selririx.old.domain.Career;
import com.selririx.old.domain.Share;
import com.selririx.old.domain.TeacherInfo;
import com.selririx.old.domain.TeacherKb;
import com.selririx.old.domain.TeacherSubject;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanUtil {

	/**
	 * Needs seventeen keys: id, userId, name, nickName, avatar, birthday, sex, degree, school,
	 * major, teachingAge, status, company, teachingLocation, teachingArea, intro and trait.
	 */
	public static TeacherInfo getTeacherFromJSON(JSONObject json) {
		TeacherInfo ti = null;
		try {
			ti = new TeacherInfo();
			ti.setId(json.getString("id"));
			ti.setUserId(json.getString("userId"));
			ti.setName(json.getString("name"));
			ti.setNickName(json.getString("nickName"));
			ti.setAvatar(json.getString("avatar"));
			ti.setBirthday(json.getString("birthday"));
			ti.setSex(json.getString("sex"));
			ti.setDegree(json.getString("degree"));
			ti.setSchool(json.getString("school"));
			ti.setMajor(json.getString("major"));
			ti.setTeachingAge(json.getString("teachingAge"));
			ti.setStatus(json.getString("status"));
			ti.setCompany(json.getString("company"));
			ti.setTeachingLocation(json.getString("teachingLocation"));
			ti.setTeachingArea(json.getString("teachingArea"));
			ti.setIntro(json.getString("intro"));
			ti.setTrait(json.getString("trait"));
			ti.setCompany(json.getString("company"));
		} catch (JSONException e) {
			e.printStackTrace();
			// The half-built object is discarded; for example, JSON lacking only trait still
			// yields null.
			ti = null;
		}
		return ti;
	}

	/**
	 * Requires id, teacherId, beginTime, endTime and summary; the two times are kept as raw
	 * strings and are not parsed into dates.
	 */
	public static Career getCareerFromJSON(JSONObject json) {
		Career career = null;
		try {
			career = new Career();
			career.setId(json.getString("id"));
			career.setTeacherId(json.getString("teacherId"));
			career.setBeginTime(json.getString("beginTime"));
			career.setEndTime(json.getString("endTime"));
			career.setSummary(json.getString("summary"));
		} catch (JSONException e) {
			e.printStackTrace();
			career = null;
		}
		return career;
	}
	/**
	 * Requires ten keys; money and personNo are stored as strings with no numeric check.
	 */
	public static TeacherSubject getSubjectFromJSON(JSONObject json) {
		TeacherSubject subject = null;
		try {
			subject = new TeacherSubject();
			subject.setId(json.getString("id"));
			subject.setTeacherId(json.getString("teacherId"));
			subject.setMoney(json.getString("money"));
			subject.setPersonNo(json.getString("personNo"));
			subject.setClassDate(json.getString("classDate"));
			subject.setSubjectName(json.getString("subjectName"));
			subject.setType(json.getString("type"));
			subject.setDescription(json.getString("description"));
			subject.setAddress(json.getString("address"));
			subject.setClassTime(json.getString("classTime"));
		} catch (JSONException e) {
			e.printStackTrace();
			subject = null;
		}
		return subject;
	}
	/**
	 * Reads five keys: id, teacherId, classDate, subjectName and classTime. An absent key gives
	 * null.
	 */
	public static TeacherKb getKbFromJSON(JSONObject json) {
		TeacherKb kb = null;
		try {
			kb = new TeacherKb();
			kb.setId(json.getString("id"));
			kb.setTeacherId(json.getString("teacherId"));
			kb.setClassDate(json.getString("classDate"));
			kb.setSubjectName(json.getString("subjectName"));
			kb.setClassTime(json.getString("classTime"));
		} catch (JSONException e) {
			e.printStackTrace();
			kb = null;
		}
		return kb;
	}
	/**
	 * Uses the same pattern with id, teacherId, beginTime, title and summary, so a missing title
	 * returns null.
	 */
	public static Share getShareFromJSON(JSONObject json) {
		Share share = null;
		try {
			share = new Share();
			share.setId(json.getString("id"));
			share.setTeacherId(json.getString("teacherId"));
			share.setBeginTime(json.getString("beginTime"));
			share.setTitle(json.getString("title"));
			share.setSummary(json.getString("summary"));
		} catch (JSONException e) {
			e.printStackTrace();
			share = null;
		}
		return share;
	}
	

}

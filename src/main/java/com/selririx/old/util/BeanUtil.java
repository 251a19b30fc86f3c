package com.selririx.old.util;

import com.selririx.old.domain.Career;
import com.selririx.old.domain.Share;
import com.selririx.old.domain.TeacherInfo;
import com.selririx.old.domain.TeacherKb;
import com.selririx.old.domain.TeacherSubject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method needs every key it reads. One missing key discards the whole object and returns
 * null. A null json throws NullPointerException, which is not caught here.
 */
public class BeanUtil {

	public static TeacherInfo getTeacherFromJSON(JSONObject json) {
		TeacherInfo ti = null;
		try {
			ti = new TeacherInfo();
			// getString also accepts numbers and booleans, storing their text form.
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
			ti = null;
		}
		return ti;
	}

	public static Career getCareerFromJSON(JSONObject json) {
		Career as = null;
		try {
			as = new Career();
			// Career requires id, teacherId, beginTime, endTime and summary.
			as.setId(json.getString("id"));
			as.setTeacherId(json.getString("teacherId"));
			as.setBeginTime(json.getString("beginTime"));
			as.setEndTime(json.getString("endTime"));
			as.setSummary(json.getString("summary"));
		} catch (JSONException e) {
			e.printStackTrace();
			as = null;
		}
		return as;
	}
	public static TeacherSubject getSubjectFromJSON(JSONObject json) {
		TeacherSubject as = null;
		try {
			as = new TeacherSubject();
			// TeacherSubject requires all ten keys, including money and personNo.
			as.setId(json.getString("id"));
			as.setTeacherId(json.getString("teacherId"));
			as.setMoney(json.getString("money"));
			as.setPersonNo(json.getString("personNo"));
			as.setClassDate(json.getString("classDate"));
			as.setSubjectName(json.getString("subjectName"));
			as.setType(json.getString("type"));
			as.setDescription(json.getString("description"));
			as.setAddress(json.getString("address"));
			as.setClassTime(json.getString("classTime"));
		} catch (JSONException e) {
			e.printStackTrace();
			as = null;
		}
		return as;
	}
	public static TeacherKb getKbFromJSON(JSONObject json) {
		TeacherKb as = null;
		try {
			as = new TeacherKb();
			// TeacherKb requires id, teacherId, classDate, subjectName and classTime.
			as.setId(json.getString("id"));
			as.setTeacherId(json.getString("teacherId"));
			as.setClassDate(json.getString("classDate"));
			as.setSubjectName(json.getString("subjectName"));
			as.setClassTime(json.getString("classTime"));
		} catch (JSONException e) {
			e.printStackTrace();
			as = null;
		}
		return as;
	}
	public static Share getShareFromJSON(JSONObject json) {
		Share as = null;
		try {
			as = new Share();
			// Share requires id, teacherId, beginTime, title and summary.
			as.setId(json.getString("id"));
			as.setTeacherId(json.getString("teacherId"));
			as.setBeginTime(json.getString("beginTime"));
			as.setTitle(json.getString("title"));
			as.setSummary(json.getString("summary"));
		} catch (JSONException e) {
			e.printStackTrace();
			as = null;
		}
		return as;
	}
	

}

/*
 * Holds a teacher's profile fields, all of them strings. Every field has only a setter and none
 * has a getter, so values put in through this class cannot be read back through it. Birthday,
 * teaching age and status are kept as text and are not parsed.
 */
package com.selririx.old.domain;

public class TeacherInfo {
	/**
	 * id and userId are two separate values, both strings.
	 */
	private String id;
	private String userId;
	private String name;
	private String nickName;
	private String avatar;
	private String birthday;
	private String sex;
	private String degree;
	private String school;
	private String major;
	private String teachingAge;
	private String status;
	private String company;
	private String teachingLocation;
	private String teachingArea;
	private String intro;
	private String trait;

	public void setId(String id) {
		this.id = id;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public void setTeachingAge(String teachingAge) {
		this.teachingAge = teachingAge;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setTeachingLocation(String teachingLocation) {
		this.teachingLocation = teachingLocation;
	}
	public void setTeachingArea(String teachingArea) {
		this.teachingArea = teachingArea;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setTrait(String trait) {
		this.trait = trait;
	}
}

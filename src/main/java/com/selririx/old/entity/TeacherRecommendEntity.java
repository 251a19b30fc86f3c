/*
 * Bean for one teacher card on the home page, with a getter and setter for each field.
 */
package com.selririx.old.entity;

/**
 * A recommended teacher on the home page. An empty money hides the price.
 */
public class TeacherRecommendEntity {
	/**
	 * The teacher id is an int here, unlike the string ids of the domain beans.
	 */
	private int teacherId;
	private String name;
	private String teachingAge;
	private String subjectName;
	/**
	 * The price is text, so the empty-string check that hides it works on the raw value.
	 */
	private String money;
	private String avatar;

	public int getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTeachingAge() {
		return teachingAge;
	}
	public void setTeachingAge(String teachingAge) {
		this.teachingAge = teachingAge;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}

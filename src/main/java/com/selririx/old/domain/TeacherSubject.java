/*
 * Bean for one subject a teacher offers: price, type, head count, date, time, place and
 * description, all as strings with getters and setters. teacherId has only a setter.
 */
package com.selririx.old.domain;

/**
 * type "1" is one-to-one, "2" a small class.
 */
public class TeacherSubject {
	private String id;
	private String subjectName;
	/**
	 * Money is kept as text, so any arithmetic on it needs parsing first.
	 */
	private String money;
	private String type;
	/**
	 * The head count is also a string, kept as given.
	 */
	private String personNo;
	private String classDate;
	private String classTime;
	private String address;
	private String description;
	private String teacherId;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPersonNo() {
		return personNo;
	}
	public void setPersonNo(String personNo) {
		this.personNo = personNo;
	}
	public String getClassDate() {
		return classDate;
	}
	public void setClassDate(String classDate) {
		this.classDate = classDate;
	}
	public String getClassTime() {
		return classTime;
	}
	public void setClassTime(String classTime) {
		this.classTime = classTime;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Write-only through this class, because no getter exists.
	 */
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
}

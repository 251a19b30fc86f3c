/*
 * Bean for one timetable row: id, class date, subject name and class time as strings, each with a
 * getter and setter. teacherId can be written but not read through this class.
 */
package com.selririx.old.domain;

public class TeacherKb {
	private String id;
	private String classDate;
	private String subjectName;
	private String classTime;
	private String teacherId;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getClassDate() {
		return classDate;
	}
	public void setClassDate(String classDate) {
		this.classDate = classDate;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getClassTime() {
		return classTime;
	}
	public void setClassTime(String classTime) {
		this.classTime = classTime;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
}

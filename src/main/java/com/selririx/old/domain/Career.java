/*
 * Plain bean for one career entry, with every field a string kept as given. teacherId has only a
 * setter, so it can be written but not read back through this class.
 */
package com.selririx.old.domain;

public class Career {
	private String id;
	private String beginTime;
	private String endTime;
	private String summary;
	private String teacherId;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
}

/*
 * Holds one find-teacher post with the posting student's name and avatar; setters store values
 * unchecked, so unset text is null and unset numbers 0.
 */
package com.selririx.android.lapp.model.entity;

/**
 * A student's find-teacher post. status is display text, so a String. isIntroduce 1 means
 * this teacher already introduced himself.
 */
public class FindTeacherEntity {
	/**
	 * id identifies the post and studentId its author; the two are separate numbers and are never
	 * compared here.
	 */
	private int id;
	private int studentId;
	private String avatar;
	private String studentName;
	private String content;
	private String className;
	private String status;
	private String createTime;
	/**
	 * Unset, it reads 0, so by the class rule the teacher counts as not yet introduced; only 1
	 * means introduced.
	 */
	private int isIntroduce;
	/**
	 * A count of its own, separate from isIntroduce; nothing here keeps the two consistent.
	 */
	private int introduceCount;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStudentId() {
		return studentId;
	}
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getIsIntroduce() {
		return isIntroduce;
	}
	public void setIsIntroduce(int isIntroduce) {
		this.isIntroduce = isIntroduce;
	}
	public int getIntroduceCount() {
		return introduceCount;
	}
	public void setIntroduceCount(int introduceCount) {
		this.introduceCount = introduceCount;
	}
}

/*
 * Holds one comment with the commenting student's profile fields alongside it; setters store
 * values unchecked, so unset text is null and unset numbers 0.
 */
package com.selririx.android.lapp.model.entity;

/**
 * A student's comment on the teacher; scores are 0 to 5.
 */
public class CommentEntity {
	private int id;
	private String studentName;
	private String avatar;
	private String sign;
	/**
	 * sex is text, so comparisons must use exact strings rather than numbers.
	 */
	private String sex;
	private String address;
	private String content;
	/**
	 * Nothing here holds the scores to the 0 to 5 range; a setter keeps any int, and an unset
	 * score reads as 0.
	 */
	private int styleScore;
	private int effectScore;
	/**
	 * Plain text; this class never parses it as a date.
	 */
	private String createTime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getStyleScore() {
		return styleScore;
	}
	public void setStyleScore(int styleScore) {
		this.styleScore = styleScore;
	}
	public int getEffectScore() {
		return effectScore;
	}
	public void setEffectScore(int effectScore) {
		this.effectScore = effectScore;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

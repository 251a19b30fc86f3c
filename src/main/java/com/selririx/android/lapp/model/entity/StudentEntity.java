/*
 * Holds one student's profile as text fields plus a numeric id; setters store values unchecked, so
 * unset text stays null and the id 0.
 */
package com.selririx.android.lapp.model.entity;

public class StudentEntity {
	private int id;
	private String avatar;
	/**
	 * disName is the name to show; this bean has no fallback like
	 * TeacherInfoEntity.getDisplayName, so an unset one is null.
	 */
	private String disName;
	private String sign;
	private String sex;
	private String address;
	private String mobile;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getDisName() {
		return disName;
	}
	public void setDisName(String disName) {
		this.disName = disName;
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
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}

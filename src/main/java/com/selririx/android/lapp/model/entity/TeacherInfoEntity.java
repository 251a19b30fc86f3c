/*
 * Holds the teacher's names and sex, and picks one name to show.
 */
package com.selririx.android.lapp.model.entity;

import android.text.TextUtils;

/**
 * Teacher info as the server sends it (login's teacherInfo, queryTeacherInfo).
 */
public class TeacherInfoEntity {
	private String name;
	private String sex;
	private String nickName;
	private String displayName;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * The server's displayName when sent, else nickName when set, else name.
	 */
	public String getDisplayName() {
		// Empty and null count alike here. Example: displayName "", nickName null and name "A"
		// give "A"; a nickName "B" would give "B"; if name is null too, the result is null.
		if (!TextUtils.isEmpty(displayName)) {
			return displayName;
		}
		return TextUtils.isEmpty(nickName) ? name : nickName;
	}
}

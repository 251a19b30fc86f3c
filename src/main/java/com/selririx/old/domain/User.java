/*
 * Read-only view of a user: strings for identity and contact, ints for counters and a boolean
 * flag, each with a getter only. With no setters and no constructor arguments, the fields keep
 * their defaults (null, 0, false) unless something outside this class sets them.
 */
package com.selririx.old.domain;

public class User {
	private String id;
	private String teacherId;
	private String name;
	private String mobile;
	private String avatar;
	private int execution;
	private int dynamicCount;
	private int mouthPeriods;
	private int totalPeriods;
	private int unreadMessage;
	private boolean ifHaveLesson;

	public String getId() {
		return id;
	}
	public String getTeacherId() {
		return teacherId;
	}
	public String getName() {
		return name;
	}
	public String getMobile() {
		return mobile;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getExecution() {
		return execution;
	}
	public int getDynamicCount() {
		return dynamicCount;
	}
	public int getMouthPeriods() {
		return mouthPeriods;
	}
	public int getTotalPeriods() {
		return totalPeriods;
	}
	public int getUnreadMessage() {
		return unreadMessage;
	}
	public boolean isIfHaveLesson() {
		return ifHaveLesson;
	}
}

/*
 * Plain bean with ints for the ids and the count and text for everything else; setters store
 * values unchecked.
 */
package com.selririx.android.lapp.model.entity;

/**
 * A chat contact row. Its properties are also the server's parameter names, since the whole bean
 * is posted.
 */
public class UserContactEntity {
	/**
	 * Because the whole bean is posted, renaming any property renames the parameter sent, and
	 * every property, unreadCount included, goes with each post.
	 */
	private int id;
	/**
	 * master and friend are separate ints; swapping them changes what the server receives.
	 */
	private int master;
	private int friend;
	private String name;
	private String createTime;
	private String message;
	private String avatar;
	private String mobile;
	/**
	 * Unset, it reads 0; the bean never counts messages itself, so the value is only what a caller
	 * set.
	 */
	private int unreadCount;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMaster() {
		return master;
	}
	public void setMaster(int master) {
		this.master = master;
	}
	public int getFriend() {
		return friend;
	}
	public void setFriend(int friend) {
		this.friend = friend;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}

/*
 * Plain data holder for one order: each property is a private field with a getter and setter that
 * stores the value as given, with no checks or conversions. Times, count and money are kept as
 * text, so any parsing or formatting happens where they are shown.
 */
package com.selririx.android.lapp.control.order;

/**
 * An order. classType 1 is one-to-one, else a small class; state 0 unpaid, 1 in progress, 2
 * completed. commentTime is the teacher's comment time, commentTime1 the student's.
 */
public class OrderEntity {
	private int id;
	private int classType;
	private String classWay;
	private String className;
	private String avatar;
	private int studentId;
	private String studentName;
	/**
	 * A fresh bean has state 0 and classType 0, so before its setters run it reads, by the class
	 * rules, as an unpaid small-class order.
	 */
	private int state;
	/**
	 * Stored and returned unchanged; nothing here gives it a value other than the int default 0.
	 */
	private int isDeleteByStudent;
	private String commentTime;
	private String commentTime1;
	/**
	 * count and money are Strings, so values such as "10" or "99.50" keep their exact text and
	 * need parsing before any arithmetic.
	 */
	private String count;
	private String money;
	/**
	 * The five time fields are independent text; nothing checks their order or format, and any
	 * that are never set stay null.
	 */
	private String createTime;
	private String lastTime;
	private String payTime;
	private String completeTime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getClassType() {
		return classType;
	}
	public void setClassType(int classType) {
		this.classType = classType;
	}
	public String getClassWay() {
		return classWay;
	}
	public void setClassWay(String classWay) {
		this.classWay = classWay;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getStudentId() {
		return studentId;
	}
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getIsDeleteByStudent() {
		return isDeleteByStudent;
	}
	public void setIsDeleteByStudent(int isDeleteByStudent) {
		this.isDeleteByStudent = isDeleteByStudent;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	public String getCommentTime1() {
		return commentTime1;
	}
	public void setCommentTime1(String commentTime1) {
		this.commentTime1 = commentTime1;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public String getCompleteTime() {
		return completeTime;
	}
	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}
}

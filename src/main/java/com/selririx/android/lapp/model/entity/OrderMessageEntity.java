/*
 * Carries the order id and the student and class details that an order system message refers to;
 * each property is a plain field with a getter and setter.
 */
package com.selririx.android.lapp.model.entity;

/**
 * The JSON body of an order system message.
 */
public class OrderMessageEntity {
	/**
	 * The ids are ints, so a key absent from the body leaves them at 0.
	 */
	private int orderId;
	private int studentId;
	private String studentName;
	private String className;
	private String studentAvatar;

	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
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
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getStudentAvatar() {
		return studentAvatar;
	}
	public void setStudentAvatar(String studentAvatar) {
		this.studentAvatar = studentAvatar;
	}
}

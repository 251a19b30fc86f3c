/*
 * Wraps one system message: its type, its body text and its creation time.
 */
package com.selririx.android.lapp.model.entity;

/**
 * A system message: messageType 1 new order, 2 completed order; messageBody is the JSON text
 * of an OrderMessageEntity.
 */
public class SysMessageEntity {
	private int messageType;
	/**
	 * Raw text, not an object: reading the order details takes a second JSON parse of this string.
	 */
	private String messageBody;
	private String createTime;

	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public String getMessageBody() {
		return messageBody;
	}
	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}

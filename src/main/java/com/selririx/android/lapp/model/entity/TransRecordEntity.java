/*
 * Holds one wallet record: the amount and type, the student and class fields, and the account
 * details of a withdrawal. Setters store values unchecked.
 */
package com.selririx.android.lapp.model.entity;

/**
 * A wallet record: transType 1 is a reward, anything else a withdrawal (to a bank card when
 * zhiAccount is empty). money is text because callers build a BigDecimal from it.
 */
public class TransRecordEntity {
	/**
	 * Example: "12.30" gives new BigDecimal("12.30") exactly, where a double field could not hold
	 * 12.30 exactly.
	 */
	private String money;
	/**
	 * Unset, it reads 0, which is not 1, so a fresh record counts as a withdrawal; 2 and 0 both
	 * take the withdrawal branch.
	 */
	private int transType;
	private String studentAvatar;
	private String studentName;
	private int classType;
	private String className;
	private String zhiAccount;
	private String zhiAccountName;
	private String accountName;
	private String bankName;
	/**
	 * cardNo is text, so leading zeros and long digit runs survive that an int or long would drop
	 * or overflow.
	 */
	private String cardNo;

	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public int getTransType() {
		return transType;
	}
	public void setTransType(int transType) {
		this.transType = transType;
	}
	public String getStudentAvatar() {
		return studentAvatar;
	}
	public void setStudentAvatar(String studentAvatar) {
		this.studentAvatar = studentAvatar;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	public int getClassType() {
		return classType;
	}
	public void setClassType(int classType) {
		this.classType = classType;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getZhiAccount() {
		return zhiAccount;
	}
	public void setZhiAccount(String zhiAccount) {
		this.zhiAccount = zhiAccount;
	}
	public String getZhiAccountName() {
		return zhiAccountName;
	}
	public void setZhiAccountName(String zhiAccountName) {
		this.zhiAccountName = zhiAccountName;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}

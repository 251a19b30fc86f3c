/*
 * Plain mutable data holder for one payout account, with a getter and setter per field and no
 * validation. It carries a bank name, card number and account name, a separate zhiAccount and
 * zhiAccountName pair, and an int teacherId. Setters store values exactly as given; string fields
 * start as null until set.
 */
package com.selririx.android.lapp.model.entity;

public class WithdrawCashAccountEntity {
	private String bankName;
	/**
	 * A primitive int, so an object whose id was never set reports 0 rather than null.
	 */
	private int teacherId;
	private String zhiAccount;
	private String cardNo;
	private String accountName;
	private String zhiAccountName;

	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public int getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}
	public String getZhiAccount() {
		return zhiAccount;
	}
	public void setZhiAccount(String zhiAccount) {
		this.zhiAccount = zhiAccount;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getZhiAccountName() {
		return zhiAccountName;
	}
	public void setZhiAccountName(String zhiAccountName) {
		this.zhiAccountName = zhiAccountName;
	}


}

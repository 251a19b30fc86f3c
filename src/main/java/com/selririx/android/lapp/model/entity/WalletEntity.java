/*
 * Holds the wallet balance as a BigDecimal, so amounts keep exact decimal places.
 */
package com.selririx.android.lapp.model.entity;

import java.math.BigDecimal;

public class WalletEntity {
	private BigDecimal money;

	public BigDecimal getMoney() {
		return money;
	}
	public void setMoney(BigDecimal money) {
		this.money = money;
	}
}

package com.dorrezo.kuaidibang.model;

/**
 * One movement of the wallet balance (alipay/moneylist): amount, description and time.
 */
public class MyWalletDetailItem {

	private String money;

	private String desc;

	private String time;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

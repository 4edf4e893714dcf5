/*
 * Holds only an order id, as a String, behind one getter and one setter.
 */
package com.dorrezo.kuaidibang.model;

/**
 * 订单列表的一行
 */
public class OrderItem {

	private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}

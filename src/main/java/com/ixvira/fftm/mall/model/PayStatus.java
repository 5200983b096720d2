/*
 * Payment status codes 0 to 3, with getValue and a fromValue lookup from an integer back to its
 * constant.
 */
package com.ixvira.fftm.mall.model;

/**
 * 付款状态
 * 
 * 
 */
public enum PayStatus {

	/**
	 * 未付款
	 */
	UNPAYED(0),

	/**
	 * 付款中
	 */
	PAYING(1),

	/**
	 * 已付款
	 */
	PAYED(2),

	REFUND(3);

	private int value;

	private PayStatus(int value) {
		this.value = value;
	}

	/**
	 * Linear scan: fromValue(2) gives PAYED, while an unknown code gives null.
	 */
	static public PayStatus fromValue(int value) {
		for (PayStatus v : values()) {
			if (value == v.value) {
				return v;
			}
		}
		return null;
	}

	public int getValue() {
		return value;
	}

}

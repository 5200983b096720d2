/*
 * Shipping status codes 0 to 8, with integer lookup in both directions and an unshipped test.
 */
package com.ixvira.fftm.mall.model;

/**
 * 发货状态
 * 
 * 
 */
public enum ShippingStatus {

	/**
	 * 未发货
	 */
	UNSHIPPED(0),

	/**
	 * 已发货
	 */
	SHIPPED(1),

	/**
	 * 收货确认
	 */
	RECEIVED(2),

	PREPARING(3),

	SHIPPEDPART(4),

	SHIPPEDING(5),

	RETURNING(6),

	MISSED(7),

	RETURNED(8);

	private int value;

	private ShippingStatus(int value) {
		this.value = value;
	}

	/**
	 * An unmatched code returns null rather than throwing.
	 */
	static public ShippingStatus fromValue(int value) {
		for (ShippingStatus v : values()) {
			if (value == v.value) {
				return v;
			}
		}
		return null;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Compares codes, and every constant has a distinct value, so this is true only for UNSHIPPED.
	 */
	public boolean unShipped() {
		return this.value == UNSHIPPED.value;
	}

}

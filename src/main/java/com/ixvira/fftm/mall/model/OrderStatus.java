/*
 * Order status codes 0 to 8, with fromValue turning a stored integer back into its constant.
 */
package com.ixvira.fftm.mall.model;

/**
 * 大订单状态
 * 
 * 
 */
public enum OrderStatus {

	/**
	 * 初始订单状态，预订单
	 */
	UNCONFIRMED(0),
	/**
	 * 确认订单
	 */
	CONFIRMED(1),
	/**
	 * 取消订单
	 */
	CANCELED(2),
	/**
	 * 无效订单
	 */
	INVALID(3),
	/**
	 * 退货订单
	 */
	RETURNED(4),
	/**
	 * 分单完成订单
	 */
	SPLITED(5),
	/**
	 * 正在分单订单
	 */
	SPLITINGPART(6),

	FINISHED(7),

	REFUNDING(8);

	private int value;

	/**
	 * Scans values() in declaration order; a code with no match, such as 9, yields null, so
	 * callers must check before use.
	 */
	static public OrderStatus fromValue(int value) {

		for (OrderStatus v : values()) {
			if (value == v.value) {
				return v;
			}
		}

		return null;
	}

	public int getValue() {
		return value;
	}

	private OrderStatus(int value) {
		this.value = value;
	}

}

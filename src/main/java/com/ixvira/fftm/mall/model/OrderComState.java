/*
 * Integer codes for the combined mall order state; 0 through 10 run in sequence, and UNEXPECT
 * stands apart at 100.
 */
package com.ixvira.fftm.mall.model;

/**
 * 商城订单的综合状态
 * 
 */
public enum OrderComState {

	WAITINGFORPAY(0), PAYED(1), PREPARING(2), SHIPPING(3), SHIPPED(4), DONE(5), CANCEL(
			6), MISSED(7), RETURNING(8), RETURNED(9), REFUNDING(10), UNEXPECT(
			100);

	private int value;

	public int getValue() {
		return this.value;
	}

	private OrderComState(int value) {
		this.value = value;
	}

}

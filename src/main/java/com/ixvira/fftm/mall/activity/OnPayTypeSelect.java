/*
 * Callback that PaySelDialog calls with the chosen payment type, bound to one order.
 */
package com.ixvira.fftm.mall.activity;

import com.ixvira.fftm.mall.model.OrderModel;

public abstract class OnPayTypeSelect {
	public static final int TYPE_ALI = 1;
	public static final int TYPE_WECHAT = 2;

	public OnPayTypeSelect(OrderModel orderInfo) {
		this.orderInfo = orderInfo;
	}

	OrderModel orderInfo;

	public abstract void select(int type);
}

/*
 * A Jackson-mapped order that carries its Address and its goods lines. The state fields are enum
 * types, and the lines can be null when the JSON omits them.
 */
package com.ixvira.fftm.mall.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 商城订单; 金额以分为单位
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderModel implements Serializable {

	public long id;
	public long userId;
	public String orderSN;
	public int orderAmount;
	public OrderComState userOrderComState;
	public PayStatus payStatus;
	public Date createDate;
	public String remark;
	public String device;
	public String postId;
	public String postComTxt;
	public Address address;
	public List<OrderGoodsModel> goodsModels;

	public List<OrderGoodsModel> getGoodsModels() {
		return goodsModels;
	}
}

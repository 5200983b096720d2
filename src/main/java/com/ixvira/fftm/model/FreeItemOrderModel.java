/*
 * Fields of one points exchange order. It links the item and the user by id and adds name, mobile,
 * account and remark strings.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 积分兑换订单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeItemOrderModel implements Serializable {

	public long freeItemId;
	public long userId;
	public String name;
	public String mobile;
	public String account;
	public String remark;
}

/*
 * A Jackson-mapped sales record entry. Its price is a double, unlike the int amounts of
 * OrderModel, and unknown fields are skipped.
 */
package com.ixvira.fftm.mall.model;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 成交记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SellRecord implements Serializable {

	public String maskPhone;
	public Date createTime;
	public double price;
	public int count;
	public String detail;
}

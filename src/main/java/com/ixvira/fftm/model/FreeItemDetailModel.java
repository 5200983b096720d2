/*
 * Jackson-mapped detail of one points item. points is an int cost, and unknown JSON fields are
 * ignored.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 积分商品详情; needAccount为0时需要支付宝账号
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeItemDetailModel implements Serializable {

	public long id;
	public String title;
	public int points;
	public String mainPicUrl;
	public String desc;
	public int needAccount;
}

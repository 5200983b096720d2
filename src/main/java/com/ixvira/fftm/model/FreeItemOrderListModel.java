/*
 * Jackson-mapped exchange history entry. It has an int status and the createTime of the exchange,
 * together with the item's title, thumbnail and points.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 积分兑换记录; status 0-待处理 其他-已完成
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeItemOrderListModel implements Serializable {

	public long id;
	public String title;
	public String thumbPic;
	public int points;
	public int status;
	public Date createTime;
}

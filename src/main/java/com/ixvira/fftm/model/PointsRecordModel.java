/*
 * Jackson-mapped points history entry. It has an int type and its display text, a points amount
 * and a time.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 积分记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointsRecordModel implements Serializable {

	public int type;
	public String typeText;
	public int points;
	public Date createTime;
}

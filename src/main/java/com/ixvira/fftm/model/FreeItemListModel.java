/*
 * A list entry of the points mall that carries only the id, title, points cost and thumbnail
 * picture string.
 */
package com.ixvira.fftm.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 积分商城商品
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FreeItemListModel implements Serializable {

	public long id;
	public String title;
	public int points;
	public String thumbPic;
}

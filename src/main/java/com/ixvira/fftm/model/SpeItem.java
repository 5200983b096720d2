/*
 * Extends Commodity with an item id and a large picture string; it is listed in SpeSubModel.items.
 */
package com.ixvira.fftm.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 专题中的商品; itemId为商品id
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpeItem extends Commodity {

	public long itemId;
	public String bigPicUrl;
}

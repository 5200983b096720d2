/*
 * Listed in ShopItem.products. Its storge belongs to this one attribute combination, apart from
 * ShopItem.storge.
 */
package com.ixvira.fftm.mall.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 一种属性组合的货品; goodsAttr为各属性值id以"|"拼接
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopProduct implements Serializable {

	public long id;
	public String goodsAttr;
	public int storge;
}

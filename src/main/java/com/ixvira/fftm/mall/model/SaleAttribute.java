/*
 * Listed in ShopItem.saleAttrs. title labels the attribute, and productAttrList holds its
 * ProductAttr values.
 */
package com.ixvira.fftm.mall.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 销售属性(如颜色)及其可选值
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleAttribute implements Serializable {

	public String title;
	public ProductAttr[] productAttrList;
}

/*
 * A Jackson-mapped item detail whose prices are doubles, unlike the int amounts of OrderModel. It
 * holds an item-wide storge as well as per-combination ShopProduct entries built from its
 * saleAttrs.
 */
package com.ixvira.fftm.mall.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 商城商品详情; 价格以元为单位, storge为库存
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopItem implements Serializable {

	public long id;
	public long itemId;
	public String title;
	public double price;
	public double originPrice;
	public int volume;
	public String ratio;
	public String location;
	public String thumb;
	public String[] mainPicUrls;
	public String[] gallery;
	public String desc;
	public String sn;
	public int storge;
	public SaleAttribute[] saleAttrs;
	public ShopProduct[] products;
}

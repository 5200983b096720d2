/*
 * A Jackson-mapped line of an order, kept in OrderModel.goodsModels. productId is a boxed Long, so
 * it is null when the JSON gives none.
 */
package com.ixvira.fftm.mall.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 订单中的商品; 价格以分为单位, goodsAttr为"属性 : 值"按行拼接, goodsAttrIds为属性id以"|"拼接
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderGoodsModel implements Serializable {

	public long goodsId;
	public String goodsName;
	public String goodsSN;
	public int goodsNumber;
	public int goodsPrice;
	public int marketPrice;
	public String goodsAttr;
	public String goodsAttrIds;
	public Long productId;
	public String picUrl;
}

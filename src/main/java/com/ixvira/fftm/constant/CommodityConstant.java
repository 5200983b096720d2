/*
 * Item detail keys, the http and tag URL prefixes, collect (0) and cancel (1) task types, and
 * three price order codes starting at 0x2000 for unsorted.
 */
package com.ixvira.fftm.constant;

public interface CommodityConstant {
	String KEY_ITEM_ID = "key_item_id";
	String KEY_ITEM_DEAIL = "key_item_detail";

	String SPE_SUB_PREFIX_URL = "http://";
	String SPE_SUB_PREFIX_TAG = "tag://";
	
	int COLL_TASK_TYPE_COLL = 0;
	int COLL_TASK_TYPE_CANCLE = 1;
	
	int ORDER_PRICE_UNCHECKED = 0x2000;// 不排序
	
	int ORDER_PRICE_CHECKED_DESC = 0x2001;// 价格高到低
	int ORDER_PRICE_CHECKED_ASC = 0x2002; // 价格低到高
}

/*
 * Requests mall item data through BaseService.doGet, building relative paths from the item id and
 * handing results to the caller's listener.
 */
package com.ixvira.fftm.mall.service;

import com.ixvira.fftm.service.BaseService;
import com.ixvira.fftm.ui.listener.BaseVollyListener;

public class FFMallItemService extends BaseService {

	/**
	 * 获取商城单个商品的详情
	 * 
	 * @param ffItemId
	 * @param listener
	 */
	public void getShopItemDetail(long ffItemId, BaseVollyListener listener) {
		String url = "detail/v1/" + ffItemId;
		doGet(url, null, listener);
	}

	/**
	 * 获取商品销售记录
	 * 
	 * @param ffItemId
	 * @param listener
	 */
	public void getItemSellRecord(long ffItemId, BaseVollyListener listener) {
		// Same item path as the detail request with /record appended, so item 42 gives
		// detail/v1/42/record.
		String url = "detail/v1/" + ffItemId + "/record";
		doGet(url, null, listener);
	}

}

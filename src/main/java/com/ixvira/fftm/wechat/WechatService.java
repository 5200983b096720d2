/*
 * Builds the WeChat-related network requests and puts them on the queue inherited from
 * BaseService, handing each result to the caller's listener. getPackageArgs sends order details
 * from an OrderModel to the app server, getWechatOrder posts a parameter map as XML to the
 * unified-order endpoint, and getAccessToken issues a plain GET. getMapFromUrl is a standalone
 * helper that turns a query string into a map.
 */
package com.ixvira.fftm.wechat;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.ixvira.fftm.mall.model.OrderGoodsModel;
import com.ixvira.fftm.mall.model.OrderModel;
import com.ixvira.fftm.service.BaseService;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.XMLUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WechatService extends BaseService {

	public void getAccessToken(BaseVollyListener listener) {
		String url = String.format(
				"https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s",
				WechatPayUtil.WX_APP_ID, WechatPayUtil.WX_APP_SECRECT);
		doUrlGet(url, null, listener);
	}

	@SuppressLint("DefaultLocale")
	public void getPackageArgs(OrderModel orderInfo, BaseVollyListener listener) {
		OrderGoodsModel goods = orderInfo.goodsModels.get(0);
		Map<String, String> params = new HashMap<String, String>();
		try {
			String title;
			if (TextUtils.isEmpty(goods.goodsAttr)) {
				title = URLEncoder.encode(
						String.format("%s x%d", goods.goodsName,
								goods.goodsNumber), "UTF-8");
			} else {
				title = URLEncoder.encode(
						String.format("%s(%s) x%d", goods.goodsName,
								goods.goodsAttr, goods.goodsNumber), "UTF-8");
			}
			params.put("title", title);
		} catch (Exception e) {
		}

		params.put("outTradNo", orderInfo.orderSN);
		// The amount is sent as Java's string form of orderAmount, without reformatting.
		params.put("totalFee", String.valueOf(orderInfo.orderAmount));

		BaseService.doGet("wx_pay_callback/pay_param", params, listener);
	}

	public void getWechatOrder(Map<String, Object> params,
			BaseVollyListener listener) {
		doXMLPost("https://api.mch.weixin.qq.com/pay/unifiedorder",
				XMLUtils.getXmlString(params), listener);
	}

	/**
	 * Logs the XML body, then queues it as a POST whose response goes to the listener.
	 */
	protected static void doXMLPost(String url, String xml,
			BaseVollyListener listener) {
		Log.e("POST", xml);
		XMLRequest req = new XMLRequest(Method.POST, url, xml, listener);
		queue.add(req);
	}

	/**
	 * Takes the text between the first and any second '?', splits it on '&', and skips pairs of
	 * two characters or fewer; "pay?code=5&st=" gives {code=5, st=""}, because split drops the
	 * trailing empty value. Null or empty input returns null.
	 */
	public static Map<String, String> getMapFromUrl(String string) {
		if (TextUtils.isEmpty(string)) {
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();
		if (string.indexOf("?") >= 0) {
			string = string.split("\\?")[1];
		}
		String[] pairs = string.split("&");
		for (String pair : pairs) {
			if (pair.length() > 2) {
				String[] keyValue = pair.split("=");
				map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		return map;
	}

	/**
	 * The map becomes the request's params; getAccessToken passes null.
	 */
	private static void doUrlGet(String url, Map<String, String> map,
			BaseVollyListener vollyListener) {
		MyStringRequest req = new MyStringRequest(url, Method.GET,
				vollyListener);
		req.params = map;
		queue.add(req);
	}

}

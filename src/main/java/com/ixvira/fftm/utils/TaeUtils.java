/*
 * Routes the app to item and page views and to payment. showItemDetail chooses, in order, the
 * app's own mall screen, a TAE SDK item page when the openId is valid, or else a WebView. The
 * showTaobao methods open named TAE pages, and pay turns the AlipaySDK result status into one of
 * the three PayCallBack calls.
 */
package com.ixvira.fftm.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alipay.sdk.auth.AlipaySDK;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.ali.PayCallBack;
import com.ixvira.fftm.mall.activity.MallItemDetailActivity;
import com.ixvira.fftm.mall.model.OrderModel;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.ui.activity.WebViewActivity;
import com.taobao.tae.sdk.TaeSDK;

public class TaeUtils {

	/**
	 * TAE finds the app's Alipay hook by this class name; without it Taobao purchases cannot be paid.
	 */
	public static void checkPay(FFApplication app) {
		try {
			// Only an error log is written when the class is missing; startup continues.
			app.getClassLoader().loadClass("com.taobao.tae.sdk.alipay.AlipayServiceImpl");
		} catch (ClassNotFoundException e) {
			LogUtils.postErrorLog("支付宝组件缺失");
		}
	}

	public static void showItemDetail(Commodity com, Activity act) {
		// Order matters: a mall item goes to the native screen even if it also has a valid openId.
		if (com.isFFMall()) {
			act.startActivity(new Intent(act, MallItemDetailActivity.class).putExtra(MallItemDetailActivity.KEY_GOODS_ITEM, com));
		} else if (com.isOpenIdValid()) {
			TaeSDK.showTaokeItemDetail(act, com.openId, FFApplication.TAOKE_PID);
		} else {
			// The WebView screen reads the item from the "key_item_detail" extra, so the key must
			// match what WebViewActivity expects.
			act.startActivity(new Intent(act, WebViewActivity.class).putExtra("key_item_detail", com));
		}
	}

	public static void showItemDetail(Commodity com, Fragment fragment) {
		showItemDetail(com, fragment.getActivity());
	}

	public static void showTaobaoCart(Fragment fragment) {
		TaeSDK.showPage(fragment.getActivity(), "cart");
	}

	public static void showTaobaoLogi(Fragment fragment) {
		TaeSDK.showPage(fragment.getActivity(), "logistics");
	}

	public static void showTaobaoOrder(Activity act) {
		TaeSDK.showPage(act, "orders");
	}

	public static void pay(OrderModel order, PayCallBack callBack) {
		String status = AlipaySDK.pay(callBack.activity, "out_trade_no=" + order.orderSN + "&total_fee="
				+ NumberUtils.toDouble(order.orderAmount));
		// Only "9000" counts as success and only "6001" as cancel. Any other status, null
		// included, goes to onPayError with the raw value.
		if ("9000".equals(status)) {
			callBack.onPaySuccess();
		} else if ("6001".equals(status)) {
			callBack.onPayCancle();
		} else {
			callBack.onPayError(status);
		}
	}
}

// Stand-in for the Alipay SDK: records orders; pay answers "6001" (cancelled, unpaid) unless a test sets "paid" ("9000").
package com.alipay.sdk.auth;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AlipaySDK {
	public static boolean paid;
	public static final List<String> orders = new ArrayList<String>();

	public static void auth(Activity activity, APAuthInfo info) {}

	public static String pay(Activity activity, String orderInfo) {
		orders.add(orderInfo);
		return paid ? "9000" : "6001";
	}
}

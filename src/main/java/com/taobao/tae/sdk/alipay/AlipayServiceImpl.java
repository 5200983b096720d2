/*
 * Starts Alipay authorization by copying the app id, product id, redirect URI and pid into the
 * SDK's auth object.
 */
package com.taobao.tae.sdk.alipay;

import android.app.Activity;

import com.alipay.sdk.auth.APAuthInfo;
import com.alipay.sdk.auth.AlipaySDK;
import com.taobao.tae.sdk.model.AlipayAuthInfo;

public class AlipayServiceImpl implements AlipayService{

	
	public void auth(Activity activity, AlipayAuthInfo alipayInfo) {
		APAuthInfo authInfo = new APAuthInfo(alipayInfo.appId,alipayInfo.productId,alipayInfo.redirectUri,alipayInfo.pid);
		AlipaySDK.auth(activity, authInfo);
	}

}

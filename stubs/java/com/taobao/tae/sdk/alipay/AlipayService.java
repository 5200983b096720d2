// Stand-in for the Taobao TAE SDK: the Alipay authorisation hook the app implements (AlipayServiceImpl).
package com.taobao.tae.sdk.alipay;

import android.app.Activity;

import com.taobao.tae.sdk.model.AlipayAuthInfo;

public interface AlipayService {
	void auth(Activity activity, AlipayAuthInfo alipayInfo);
}

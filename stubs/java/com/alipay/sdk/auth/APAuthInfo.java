// Stand-in for the Alipay SDK: an authorisation request.
package com.alipay.sdk.auth;

public class APAuthInfo {
	public final String appId, productId, redirectUri, pid;

	public APAuthInfo(String appId, String productId, String redirectUri, String pid) {
		this.appId = appId;
		this.productId = productId;
		this.redirectUri = redirectUri;
		this.pid = pid;
	}
}

// Stand-in for the Alipay SDK: an authorisation request.
package com.alipay.sdk.auth;

public class APAuthInfo {
	public APAuthInfo(String appId, String productId, String redirectUri, String pid) {}
}

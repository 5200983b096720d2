// Stand-in for the Taobao TAE SDK: what TAE passes for an Alipay authorisation.
package com.taobao.tae.sdk.model;

public class AlipayAuthInfo {
	public String appId, productId, redirectUri, pid;
}

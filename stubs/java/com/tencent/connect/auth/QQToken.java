// Stand-in for the QQ open SDK: the app id and the signed-in identity.
package com.tencent.connect.auth;

public class QQToken {
	public final String appId;
	public String openId, accessToken;

	public QQToken(String appId) {
		this.appId = appId;
	}
}

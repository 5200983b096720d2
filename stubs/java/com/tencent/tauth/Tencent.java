// Stand-in for the QQ open SDK: login answers at once with an identity made from the app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.accessToken != null;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		token.openId = token.appId + "_openid";
		token.accessToken = token.appId + "_token";
		try {
			listener.onComplete(new JSONObject().put("openid", token.openId)
					.put("access_token", token.accessToken).put("expires_in", "7776000"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void logout(Context context) {
		token.openId = token.accessToken = null;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	// Login has already answered its listener, so no activity result is left to hand on.
	public static void handleResultData(Intent data, IUiListener listener) {}
}

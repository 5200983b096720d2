// Stand-in for the Umeng share SDK: the base of the app's WeChat answer screen.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
	public void onReq(BaseReq req) {}

	public void onResp(BaseResp resp) {}
}

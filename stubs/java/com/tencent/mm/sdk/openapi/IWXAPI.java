// Stand-in for the WeChat SDK: answers via the app's wxapi.WXEntryActivity; sign-in code = appId_state; pay unpaid unless "paid".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class IWXAPI {
	public static boolean paid;
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();
	private static final String KEY_RESP = "_wxapi_resp";
	private final Context context;
	private final String appId;

	IWXAPI(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	/**
	 * Answers at once by starting the app's WXEntryActivity with a built response, whereas the
	 * WeChat SDK hands the request to the WeChat app.
	 */
	public boolean sendReq(BaseReq req) {
		sent.add(req);
		BaseResp resp;
		if (req instanceof SendAuth.Req) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = appId + "_" + ((SendAuth.Req) req).state;
			resp = auth;
		} else if (req instanceof PayReq) {
			resp = new PayResp();
			resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
		} else {
			return false;
		}
		context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
				.putExtra(KEY_RESP, resp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		BaseResp resp = (BaseResp) intent.getSerializableExtra(KEY_RESP);
		if (resp == null) {
			return false;
		}
		handler.onResp(resp);
		return true;
	}
}

/*
 * Receives results that the WeChat SDK delivers to the app. onCreate gives the launching intent to
 * a new IWXAPI with this activity as the handler, and onResp acts on the response by its exact
 * class: share results show a toast, and a successful auth result stores its code in preferences
 * under WX_CODE. The activity finishes after every response, including types it does not match.
 */
package com.ixvira.fftm.wxapi;

import android.os.Bundle;

import com.ixvira.fftm.R;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.ixvira.fftm.wechat.WechatPayUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WechatPayUtil.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Exact class equality is used, so a subclass of either response type falls through to
		// finish() with no action.
		Class<?> clazz = resp.getClass();
		if (clazz.equals(SendMessageToWX.Resp.class)) {

			SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp) resp;
			// 请求结果，成功则返回ERR_OK ，不成功会返回其他的错误值，比如用户拒绝，返回ERR_USER_CANCEL
			switch (shareResp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastUtils.showShortToast(this, "操作取消");
				break;
			case BaseResp.ErrCode.ERR_OK:
				ToastUtils.showShortToast(this, "分享成功");
				break;
			default:
				ToastUtils.showShortToast(this, "授权出错，" + shareResp.errStr);
				break;
			}
		} else if (clazz.equals(SendAuth.Resp.class)) {
			SendAuth.Resp sendResp = (SendAuth.Resp) resp;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// 获取code
				PhoneUtils.getEditor(this).putString("WX_CODE", sendResp.code)
						.commit();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastUtils.showShortToast(this, "操作取消");
				break;
			default:
				// Only code -4 picks the deny message; any other code picks the unknown-error
				// message.
				int info = resp.errCode == -4 ? R.string.errcode_deny
						: R.string.errcode_unknown;
				ToastUtils.showShortToast(this, "授权出错，错误代码：" + getString(info));
				break;
			}
		}
		// Reached for every response, matched or not.
		finish();
	}
}

/*
 * Starts a WeChat app payment in two network steps, chained through nested listeners. doPay asks
 * the app server for order parameters via WechatService, takes the partner key out of them, and
 * posts the rest as XML to the unified-order endpoint. If the XML reply carries a prepay id, it
 * builds a PayReq, signs it with genSign and sends it through the single IWXAPI that createWxApi
 * creates on first use. The progress dialog opens before the first request and is dismissed once
 * either response has been handled.
 */
package com.ixvira.fftm.wechat;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ixvira.fftm.mall.model.OrderModel;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.EncryptUtil;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.ixvira.fftm.utils.XMLUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.type.TypeReference;

public class WechatPayUtil {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRECT = "YOUR_WX_APP_SECRET";
	public static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";

	/**
	 * Created by the first createWxApi call and reused while non-null, so registerApp runs only
	 * once for that instance.
	 */
	public static IWXAPI wxapi;

	public static IWXAPI createWxApi(Activity act) {
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(act, WX_APP_ID, false);
			wxapi.registerApp(WX_APP_ID);
		}
		return wxapi;
	}

	public static void doPay(final OrderModel orderInfo,
			final PreloadDialog dialog, final Activity act) {
		dialog.setMessage("正在获取支付认证");
		dialog.show();
		final WechatService service = new WechatService();
		// Seconds since the epoch, taken once before both requests, so the PayReq field and the
		// signed "timestamp" value are the same string; for example 1500123 ms becomes 1500.
		final long timeStamp = System.currentTimeMillis() / 1000;

		service.getPackageArgs(orderInfo, new BaseVollyListener() {
			@Override
			public void onResponse(String result) {
				FFResponse<Map<String, Object>> preRes = JSONUtils.toObject(
						result,
						new TypeReference<FFResponse<Map<String, Object>>>() {
						});
				// Covers both a reply that failed to parse and one without data; the toast shows
				// the server's error, or "null" when nothing parsed.
				if (preRes == null || preRes.data == null) {
					ToastUtils.showShortToast(act, "调起支付错误："
							+ (preRes == null ? null : preRes.error));
					dialog.dismiss();
					return;
				}
				Map<String, Object> wxOrder = preRes.data;
				// Taking the key out of the map keeps it out of the XML order request, while
				// keeping it here lets it be appended as the last "key" field of the signature.
				final String partnerKey = (String) wxOrder.remove("partner_key");
				service.getWechatOrder(wxOrder, new BaseVollyListener(act) {
					@Override
					public void onResponse(String result) {
						// The unified-order reply is XML; a non-empty prepay_id is the only case
						// treated as success.
						Map<String, String> map = XMLUtils.parseXML(result);
						if (map != null
								&& !TextUtils.isEmpty(map.get("prepay_id"))) {
							Log.e("DO pay req", JSONUtils.toString(map));
							PayReq req = new PayReq();
							req.appId = WechatPayUtil.WX_APP_ID;
							req.prepayId = map.get("prepay_id");
							req.partnerId = map.get("mch_id");
							req.packageValue = "Sign=WXPay";
							req.nonceStr = map.get("nonce_str");
							req.timeStamp = String.valueOf(timeStamp);
							// The insertion order becomes the signature string, so the fields go
							// in ascending name order with key last, giving
							// "appid=..&noncestr=..&package=..&partnerid=..&prepayid=..&timestamp=..&key=..".
							List<NameValuePair> signParams = new LinkedList<NameValuePair>();
							signParams.add(new BasicNameValuePair("appid",
									req.appId));
							signParams.add(new BasicNameValuePair("noncestr",
									req.nonceStr));
							signParams.add(new BasicNameValuePair("package",
									req.packageValue));
							signParams.add(new BasicNameValuePair("partnerid",
									req.partnerId));
							signParams.add(new BasicNameValuePair("prepayid",
									req.prepayId));
							signParams.add(new BasicNameValuePair("timestamp",
									req.timeStamp));
							signParams.add(new BasicNameValuePair("key",
									partnerKey));
							req.sign = genSign(signParams);
							createWxApi(act).sendReq(req);
						} else {
							ToastUtils.showShortToast(act, "调起支付错误："
									+ (map == null ? null : map.get("err_code_des")));
						}
						// Runs after both the success and the failure branch, so the dialog closes
						// whatever the order reply was.
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Joins the pairs in list order as name=value separated by '&', with no URL encoding, then
	 * returns the upper-cased MD5 of that text; [a=1, b=2] hashes "a=1&b=2". The last pair is
	 * appended after the loop so no trailing '&' appears, and an empty list makes get(0) throw.
	 */
	public static String genSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		int i;
		for (i = 0; i < params.size() - 1; i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append(params.get(i).getName());
		sb.append('=');
		sb.append(params.get(i).getValue());

		// The fixed locale keeps the upper-casing independent of the device's default locale.
		String sign = EncryptUtil.md5(sb.toString()).toUpperCase(
				Locale.CHINA);
		return sign;
	}
}

/*
 * Lets a caller receive a WeChat SDK response through one method.
 */
package com.ixvira.fftm.wechat;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface WechatCallBack {

	public void onResponse(BaseResp baseResp);

}

/*
 * Sends the WeChat authorisation code to third_part_auth/wechat in the query string, unencoded,
 * with both map arguments null.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

public class WXLoginService extends BaseService {

    public void getWXUserInfo(String code,BaseVollyListener listener){
		doHTTPSGet("third_part_auth/wechat?code="+code, null, null, listener);
	}
}

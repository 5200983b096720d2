/*
 * Sends the QQ login values to third_part_auth/qq as a query string built by plain concatenation,
 * without URL encoding, with both map arguments null.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

public class QQLoginService extends BaseService {

	public void getQQUserInfo(String expires_in,String openid,String access_token,BaseVollyListener listener){
		doHTTPSGet("third_part_auth/qq?expires_in="+expires_in+"&openid="+openid+
				"&access_token="+access_token, null, null, listener);
	}

}

/*
 * Sends the Taobao login values to third_part_auth/taobao in the query string, URL-encoding only
 * the nick in UTF-8; if encoding fails the trace is printed and no request is sent.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TBLoginService extends BaseService {

    public void getTBUserInfo(String id,String nick,BaseVollyListener listener){
		try {
			doHTTPSGet("third_part_auth/taobao?id="+id+"&nick="+URLEncoder.encode(nick,"UTF-8"), null, null, listener);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Asks the server's short_url endpoint to shorten a URL through BaseService.doGet. The answer
 * reaches the given listener, and ShortUrlResult maps each entry of the urls array.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 向服务器请求短链接, 返回 {"urls":[{"url_short":...}]}
 */
public class ShortUrlService extends BaseService {

	public static void getShortUrl(String url, BaseVollyListener listener) {
		try {
			// Encoding keeps '?', '=' and '&' of the long URL inside the one parameter;
			// "a?b=1&c=2" is sent as "a%3Fb%3D1%26c%3D2".
			doGet("short_url?url_long=" + URLEncoder.encode(url, "UTF-8"), listener);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime supports, so this branch does not run; if it
			// did, no request would be sent and the listener would not be called.
			e.printStackTrace();
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ShortUrlResult {
		public String url_short;
	}
}

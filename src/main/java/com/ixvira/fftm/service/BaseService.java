/*
 * Static request layer over a single Volley RequestQueue. init must run before any helper, because
 * every helper adds to the queue it creates and reads the base URLs it sets. The do* helpers
 * prefix a service path with the HTTP or HTTPS base and wrap it in MyStringRequest (form-encoded)
 * or MyJSONRequest (JSON body). Caller headers are merged over defaults read from FFApplication,
 * and the request is enqueued. Replies go to the caller's BaseVollyListener, or to a log-only
 * listener when none is given.
 */
package com.ixvira.fftm.service;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.PhoneUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

public class BaseService {

	static final int DEFAULT_PAGE_SIZE = 20;

	static final String REQ_DATA_TYPE_NORMAL = "application/x-www-form-urlencoded";
	static final String REQ_DATA_TYPE_XML = "text/xml";
	static final String REQ_DATA_TYPE_JSON = "application/json";

	static final int SOCKET_TIMEOUT = 5000;

	protected static RequestQueue queue;

	public static void init(FFApplication context) {
		// This guard makes init run once. Later calls, even with a different host, keep the first
		// queue and base URLs.
		if (queue == null) {
			queue = Volley.newRequestQueue(context);

			BASE_SERVER_URL = "http://" + context.serviceHost + "/ice/";
			BASE_HTTPS_URL = "https://" + context.serviceHost + "/ice/";
		}
	}

	public static String BASE_SERVER_URL;
	public static String BASE_HTTPS_URL;

	/**
	 * baseUrl and url are concatenated as they are. params are exposed through getParams, which
	 * Volley encodes as the body for methods that carry one, so on a GET they do not reach the
	 * URL.
	 */
	public static void doRequest(String baseUrl, String url,
			Map<String, String> headers, Map<String, String> params,
			int methodType, BaseVollyListener listener) {
		MyStringRequest req = null;

		req = new MyStringRequest(baseUrl + url, methodType, listener);

		req.params = params;
		req.addHeaders(headers);

		queue.add(req);
	}

	/**
	 * The url is used exactly as given, with no base prefix, and the one-argument MyStringRequest
	 * constructor makes this a GET.
	 */
	public static void doGetWithHeaders(String url,
			Map<String, String> headers, BaseVollyListener listener) {
		MyStringRequest req = null;

		req = new MyStringRequest(url, listener);

		req.addHeaders(headers);

		queue.add(req);
	}

	/**
	 * This overload wires in the log-only listener, so the caller never learns the result.
	 */
	public static void doRequest(String baseUrl, String url,
			Map<String, String> params, int methodType) {
		doRequest(baseUrl, url, null, params, methodType, getListener());
	}

	/**
	 * Each call builds a new listener that only logs, writing success and failure alike at error
	 * level.
	 */
	private static BaseVollyListener getListener() {
		return new BaseVollyListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				Log.e("REQUEST ERROR", err.toString());
			}

			@Override
			public void onResponse(String result) {
				Log.e("REQUEST SUCCESS", result);
			}
		};
	}

	public static void doPost(String url, Map<String, String> params) {
		doRequest(BASE_SERVER_URL, url, params, Request.Method.POST);
	}

	public static void doGet(String url, Map<String, String> params) {
		doRequest(BASE_SERVER_URL, url, params, Request.Method.GET);
	}

	/**
	 * Here the argument is the full address, with an empty path and no parameters.
	 */
	public static void doGet(String url) {
		doRequest(url, "", null, Request.Method.GET);
	}

	/**
	 * Uses the plain HTTP base; params go into the query string through getReqUrl rather than into
	 * a body.
	 */
	public static void doGet(String serviceUrl, Map<String, String> headers,
			Map<String, ? extends Object> params, BaseVollyListener listener) {
		String reqUrl = getReqUrl(serviceUrl, params);
		Log.e("REQ URL", reqUrl);
		doGetWithHeaders(reqUrl, headers, listener);
	}

	public static void doGet(String serviceUrl,
			Map<String, ? extends Object> params, BaseVollyListener listener) {
		doGet(serviceUrl, null, params, listener);
	}

	public static void doGet(String serviceUrl, BaseVollyListener listener) {
		doGet(serviceUrl, null, null, listener);
	}

	/**
	 * Same as doRequest with the HTTP base and POST: params become the form body, and caller
	 * headers override same-named defaults.
	 */
	public static void doPost(String serviceUrl, Map<String, String> headers,
			Map<String, String> params, BaseVollyListener listener) {

		String reqUrl = BASE_SERVER_URL + serviceUrl;
		MyStringRequest req = new MyStringRequest(reqUrl, Request.Method.POST, listener);

		req.params = params;
		req.addHeaders(headers);

		queue.add(req);
	}

	public static void doPost(String serviceUrl, Map<String, String> params,
							  BaseVollyListener listener) {
		doPost(serviceUrl, null, params, listener);
	}

	/**
	 * Same as doPost but with the HTTPS base.
	 */
	public static void doHTTPSPost(String serviceUrl,
			Map<String, String> headers, Map<String, String> params,
			BaseVollyListener listener) {

		String reqUrl = BASE_HTTPS_URL + serviceUrl;
		MyStringRequest req = new MyStringRequest(reqUrl, Request.Method.POST, listener);
		req.params = params;
		req.addHeaders(headers);

		queue.add(req);

	}

	public static void doHTTPSPost(String serviceUrl,
			Map<String, String> headers, Map<String, String> params) {

		String reqUrl = BASE_HTTPS_URL + serviceUrl;
		MyStringRequest req = new MyStringRequest(reqUrl, Request.Method.POST,
				getListener());
		req.params = params;
		req.addHeaders(headers);

		queue.add(req);

	}

	/**
	 * params may hold any value type, since getReqUrl writes each value's string form into the
	 * query of the HTTPS URL.
	 */
	public static void doHTTPSGet(String serviceUrl,
			Map<String, String> headers, Map<String, ? extends Object> params,
			BaseVollyListener listener) {

		String reqUrl = getReqUrl(serviceUrl, params, true);
		MyStringRequest req = new MyStringRequest(reqUrl, listener);

		req.addHeaders(headers);

		queue.add(req);
	}

	public static void doHTTPSGet(String serviceUrl,
			Map<String, String> headers, Map<String, ? extends Object> params) {
		doHTTPSGet(serviceUrl, headers, params, getListener());
	}

	/**
	 * param is serialized to JSON through JSONUtils. If serialization or request construction
	 * throws, the stack trace is printed and the request is never queued, so the listener receives
	 * no callback at all.
	 */
	public static void doJSONPost(String serviceUrl, Object param,
			Map<String, String> headers, boolean isHttps,
			BaseVollyListener listener) {

		String reqUrl;

		if (isHttps) {
			reqUrl = BASE_HTTPS_URL + serviceUrl;
		} else {
			reqUrl = BASE_SERVER_URL + serviceUrl;
		}

		try {
			MyJSONRequest req = new MyJSONRequest(reqUrl, toString(param),
					listener, listener);
			req.addHeaders(headers);
			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void doJSONPost(String serviceUrl, Object param,
			Map<String, String> headers, BaseVollyListener listener) {
		doJSONPost(serviceUrl, param, headers, false, listener);
	}

	public static void doJSONHTTPSPost(String serviceUrl, Object param,
			Map<String, String> headers, BaseVollyListener listener) {
		doJSONPost(serviceUrl, param, headers, true, listener);
	}

	/**
	 * Appends "?" followed by key=value& for each entry, so the result keeps a trailing "&". For
	 * example, path address/ with {userId=5} gives base + "address/?userId=5&". A null map adds
	 * nothing, an empty map adds a lone "?", values are written unencoded, and key order follows
	 * the map's iteration.
	 */
	private static String getReqUrl(String serviceUrl,
			Map<String, ? extends Object> params, boolean isHttps) {
		StringBuilder requestUrl = new StringBuilder();
		if (isHttps) {
			requestUrl.append(BASE_HTTPS_URL);
		} else {
			requestUrl.append(BASE_SERVER_URL);
		}
		requestUrl.append(serviceUrl);
		if (params != null) {
			requestUrl.append("?");
			Set<String> set = params.keySet();
			for (String key : set) {
				requestUrl.append(key).append("=").append(params.get(key))
						.append("&");
			}
			Log.w("REQUEST_URL", requestUrl.toString());
		}
		String reqUrl = requestUrl.toString();
		requestUrl.setLength(0);
		return reqUrl;
	}

	public static String getReqUrl(String serviceUrl,
			Map<String, ? extends Object> params) {
		return getReqUrl(serviceUrl, params, false);
	}

	public static <T> T toObject(String str, TypeReference<T> type) {
		return JSONUtils.toObject(str, type);
	}

	public static String toString(Object value) {
		return JSONUtils.toString(value);
	}

	/**
	 * Pairs names[i] with args[i] and converts each value with String.valueOf, skipping null
	 * values. For example, names {"userId","type"} with args 7, null gives {userId="7"}. If either
	 * array is null or the lengths differ, the result is null, which addHeaders and getReqUrl
	 * treat as nothing to add.
	 */
	public static Map<String, String> buildMap(String[] names, Object... args) {
		Map<String, String> headers = null;
		if (names != null && args != null && names.length == args.length) {
			headers = new HashMap<String, String>();
			for (int i = 0; i < names.length; i++) {
				if (args[i] != null)
					headers.put(names[i], String.valueOf(args[i]));
			}
		}
		return headers;
	}

	/**
	 * sid is stored even when it is null, and merging this map then replaces the default sid
	 * header.
	 */
	public static Map<String, String> getHeadrWithSid(String sid) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("sid", sid);
		return headers;
	}

	/**
	 * Always a POST with a JSON body. The constructor fills the default headers, and addHeaders
	 * lets callers override any of them by name.
	 */
	public static class MyJSONRequest extends JsonRequest<String> {

		private Map<String, String> headers = new HashMap<String, String>();

		public MyJSONRequest(String url, String requestBody,
				Response.Listener<String> listener,
				Response.ErrorListener errorListener) {
			super(Method.POST, url, requestBody, listener, errorListener);
			headers.put("Charset", "UTF-8");
			headers.put("Content-Type", REQ_DATA_TYPE_JSON);
			headers.put("Accept-Encoding", "gzip,deflate");

			// These values are read from FFApplication once, when the request is built, so a later
			// change to the user or sid does not affect requests already created.
			headers.put("userId", String.valueOf(FFApplication.instance.userId));
			headers.put("sid", FFApplication.instance.sid);
			headers.put("uuid", FFApplication.instance.uuid);
			headers.put("channel", FFApplication.instance.channel);
			headers.put("versionName", FFApplication.instance.appVersionName);
			headers.put("device", PhoneUtils.getDevice(FFApplication.instance));
			headers.put("osType", "Android");
			headers.put("osVersion", FFApplication.osVersion);

		}

		/**
		 * Null and empty maps are ignored, and putAll lets caller entries replace the defaults.
		 */
		public void addHeaders(Map<String, String> headers) {
			if (headers != null && headers.size()>0) {
				this.headers.putAll(headers);
			}
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return headers;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse netRes) {
			// The body is decoded with the platform default charset and a null cache entry is
			// passed, so Volley does not cache this reply.
			return Response.success(
					new String(netRes.data), null);
		}
	}

	/**
	 * Form-encoded request used by most helpers. Callers assign params and addHeaders after
	 * construction and before enqueuing, since Volley reads them only when sending.
	 */
	public static class MyStringRequest extends StringRequest {

		public Map<String, String> params;
		Map<String, String> headers = new HashMap<String, String>();

		BaseVollyListener listener;

		/**
		 * When set, this is added as a cookie header each time getHeaders runs.
		 */
		public String cookie;

		public MyStringRequest(String url, int method,
				BaseVollyListener listener) {
			super(method, url, listener, listener);
			this.listener = listener;
			initHeaders();
		}

		public MyStringRequest(String url, BaseVollyListener listener) {
			this(url, Method.GET, listener);
		}

		private void initHeaders() {
			headers.put("Charset", "UTF-8");
			headers.put("Content-Type", REQ_DATA_TYPE_NORMAL);
			headers.put("Accept-Encoding", "gzip,deflate");

			headers.put("userId", String.valueOf(FFApplication.instance.userId));
			headers.put("sid", FFApplication.instance.sid);
			headers.put("uuid", FFApplication.instance.uuid);
			headers.put("channel", FFApplication.instance.channel);
			headers.put("versionName", FFApplication.instance.appVersionName);
			headers.put("device", PhoneUtils.getDevice(FFApplication.instance));
			headers.put("osType", "Android");
			headers.put("osVersion", FFApplication.osVersion);
		}

		/**
		 * Volley's DefaultRetryPolicy starts at 5000 ms, allows one retry, and grows the timeout
		 * by itself times 1f, so the retry waits 10000 ms.
		 */
		RetryPolicy retryPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, 1, 1f);

		@Override
		public RetryPolicy getRetryPolicy() {
			return retryPolicy;
		}

		/**
		 * The cookie is written into the shared header map, so it persists across later reads of
		 * the headers.
		 */
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			if (cookie != null)
				headers.put("cookie", cookie);
			return headers;
		}

		public void addHeaders(Map<String, String> adds) {
			if (adds != null)
				headers.putAll(adds);
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return params;
		}

		/**
		 * Response headers are copied onto the listener before the body is parsed. Volley parses
		 * before it delivers, so onResponse can read them.
		 */
		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			listener.responseHeaders = response.headers;
			return super.parseNetworkResponse(response);
		}

	}

	/**
	 * Sends a raw text/xml body. The listener serves as the error listener, and deliverResponse
	 * passes successful results to it.
	 */
	public static class XMLRequest extends Request<String> {

		public Map<String, String> params;
		Map<String, String> headers = new HashMap<String, String>();

		private final BaseVollyListener mListener;

		private final String mBody;

		public XMLRequest(int method, String url, String body,
				BaseVollyListener listener) {
			super(method, url, listener);
			mListener = listener;
			mBody = body;
			initHeader();
		}

		private void initHeader() {
			headers.put("Charset", "UTF-8");
			headers.put("Content-Type", REQ_DATA_TYPE_XML);
			headers.put("Accept-Encoding", "gzip,deflate");

			headers.put("userId", String.valueOf(FFApplication.instance.userId));
			headers.put("sid", FFApplication.instance.sid);
			headers.put("uuid", FFApplication.instance.uuid);
			headers.put("channel", FFApplication.instance.channel);
			headers.put("versionName", FFApplication.instance.appVersionName);
			headers.put("device", PhoneUtils.getDevice(FFApplication.instance));
			headers.put("osType", "Android");
			headers.put("osVersion", FFApplication.osVersion);
		}

		/**
		 * An explicit body is sent as UTF-8 bytes; a null body falls back to Volley's default form
		 * body built from parameters.
		 */
		@Override
		public byte[] getBody() throws AuthFailureError {
			try {
				return mBody == null ? super.getBody() : mBody
						.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Decodes as UTF-8, falling back to the platform charset. Unlike MyJSONRequest, it keeps
		 * cache headers parsed from the response.
		 */
		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String parsed;
			try {
				parsed = new String(response.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				parsed = new String(response.data);
			}
			return Response.success(parsed,
					HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(String response) {
			mListener.onResponse(response);
		}

	}
}

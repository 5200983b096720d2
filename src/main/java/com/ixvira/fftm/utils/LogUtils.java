/*
 * Builds tracking query strings for page views, item clicks and button clicks, and sends each one
 * as a GET request to a fixed pixel URL; it also posts error reports to the server. Each write
 * method returns early in debug builds. Otherwise it appends its own parameters, each starting
 * with '&', to a StringBuilder and passes the builder to writeLog. writeLog prefixes the cached
 * device info plus the current user, uuid and session values from FFApplication. buildFilter and
 * buildSort produce the fragments that callers pass as the filter and sort arguments. getBasicInfo
 * is built once and shared by both the tracking and the error paths.
 */
package com.ixvira.fftm.utils;

import android.text.TextUtils;

import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.service.BaseService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LogUtils {
	/**
	 * Device info cached after its first successful build. If encoding fails it stays null, so the
	 * next call tries again.
	 */
	private static String basicUrl;
	// 模块名称
	public static final String PAGE_TYPE_ACTIVITY = "activity";
	public static final String PAGE_TYPE_FRAGMENT = "fragment";
	public static final String BUTTON_TYPE_NORMAL = "button";
	public static final String BUTTON_TYPE_ITEM = "item";
	public static final String BUTTON_TYPE_TOPIC = "topic";
	public static final String BUTTON_TYPE_POINTS_ITEM = "point_item";

	/**
	 * dataCache is owned by the caller and kept across calls, so each id is reported at most once
	 * per cache. It must be non-null whenever items is non-null.
	 */
	public static void writePvLog(String page, String fragment, int page_i, int page_s, String refer, String filter,
			String sort, Set<Object> dataCache, List<Object> items) {
		if (FFApplication.instance.isDebug) {
			return;
		}
		StringBuilder log = new StringBuilder();
		log.append("&page_index=").append(page_i).append("&page_size=").append(page_s).append("&refer=").append(refer);
		if (!TextUtils.isEmpty(filter)) {
			log.append(filter);
		}
		if (!TextUtils.isEmpty(sort)) {
			log.append(sort);
		}
		// 只记录尚未写过的 id
		if (items != null) {
			// Example: with cache {1} and items [1,2,3], this writes "&ids=2,3" and the cache
			// becomes {1,2,3}. If every id is already cached, the key is sent as "&ids=" with no
			// value.
			log.append("&ids=");
			int len = items.size();
			for (int i = 0; i < len; i++) {
				Object id = items.get(i);
				if (!dataCache.contains(id)) {
					dataCache.add(id);
					// A comma goes before every id except the first; the first is detected because
					// the builder still ends in '='.
					if (log.charAt(log.length() - 1) != '=') {
						log.append(",");
					}
					log.append(id);
				}
			}
		}

		// 写日志记录
		writeLog(page, fragment, log);
	}

	public static void writeItemLog(String page, String fragment, int page_i, String filter, String sort, long name,
			Long numId) {
		if (FFApplication.instance.isDebug) {
			return;
		}
		StringBuilder log = new StringBuilder();
		// The long name is sent as button_name, and the button type is always the item constant.
		log.append("&page_index=").append(page_i).append("&button_name=").append(name).append("&button_type=")
				.append(BUTTON_TYPE_ITEM).append("&num_id=").append(numId);
		if (!TextUtils.isEmpty(filter)) {
			log.append(filter);
		}
		if (!TextUtils.isEmpty(sort)) {
			log.append(sort);
		}
		// 写日志记录
		writeLog(page, fragment, log);
	}

	public static void writePvLog(String page, String fragment) {
		 // Plain page view: index and size are -1 and refer is empty. Because items is null, the
		 // ids block is skipped and the null dataCache is never touched.
		 writePvLog(page, fragment, -1, -1, "", null, null, null, null);
	}

	public static void writeButtonLog(String page, String fragment, String buttonName, String buttonType, Long numId) {
		if (FFApplication.instance.isDebug) {
			return;
		}
		StringBuilder log = new StringBuilder();
		log.append("&button_name=").append(buttonName).append("&button_type=").append(buttonType).append("&num_id=")
				.append(numId);
		writeLog(page, fragment, log);
		log.setLength(0);
	}

	public static void writeFFButton(String page, String fragment, String buttonName, String buttonType, Long ffmallId) {
		if (FFApplication.instance.isDebug) {
			return;
		}
		StringBuilder log = new StringBuilder();
		log.append("&button_name=").append(buttonName).append("&button_type=").append(buttonType).append("&ffmall_id=")
				.append(ffmallId);
		writeLog(page, fragment, log);
		log.setLength(0);
	}

	public static void writeLog(String page, String fragment, StringBuilder log) {
		// The request is the pixel URL, then device info, page, user, page type, uuid, session,
		// then the caller's parameters. Only the three device fields inside getBasicInfo are
		// URL-encoded; every other value is appended as is.
		StringBuilder requestLog = new StringBuilder("https://t.tracker.example/images/1x1.gif?");
		requestLog.append(getBasicInfo()).append("&page_name=").append(page).append("&user_id=")
				.append(FFApplication.instance.userId).append("&page_type=").append(fragment).append("&uuid=")
				.append(FFApplication.instance.uuid).append("&sid=").append(FFApplication.instance.sid).append(log);

		String req = requestLog.toString();
		BaseService.doGet(req);
		// Empties the caller's builder, so it cannot be reused to send the same log again.
		log.setLength(0);
	}

	// 基本信息
	public static String getBasicInfo() {
		if (basicUrl == null) {
			try {
				// Only manufacturer, device model and device number are URL-encoded. Because the
				// result is cached, later changes to network, screen size or version are not
				// reflected.
				basicUrl = "os_type=Android&os_version=" + FFApplication.osVersion + "&network="
						+ PhoneUtils.network + "&screen_size="
						+ FFApplication.instance.width + "x" + FFApplication.instance.height + "&manufacturer="
						+ URLEncoder.encode(FFApplication.manufacturer, "UTF-8") + "&device_model="
						+ URLEncoder.encode(FFApplication.deviceModel, "UTF-8") + "&device_num="
						+ URLEncoder.encode(FFApplication.deviceNum, "UTF-8") + "&app_version="
						+ FFApplication.instance.appVersion + 
						"&app_version_name=" + FFApplication.instance.appVersionName +
						"&channel=" + FFApplication.instance.channel;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return basicUrl;
	}

	private static final String PARAM_TAG_FILTER = "filter_";

	public static String buildFilter(String[] keys, Object... values) {
		// Returns null unless both arrays are non-empty and of equal length. The write methods
		// then skip the null fragment because TextUtils.isEmpty(null) is true.
		if (keys == null || values == null || keys.length == 0 || values.length == 0 || keys.length != values.length) {
			return null;
		}
		StringBuilder log = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			// Example: keys {"color"} with values {"red blue"} give "&filter_color=red+blue",
			// since URLEncoder encodes a space as '+'.
			log.append("&").append(PARAM_TAG_FILTER).append(keys[i]).append("=");
			try {
				// String.valueOf turns a null value into the text "null".
				log.append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
			} catch (Exception e) {
			}
		}

		String text = log.toString();
		log.setLength(0);
		return text;
	}

	public static String buildSort(String key, Boolean desc) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		StringBuilder log = new StringBuilder();
		// desc is a boxed Boolean, so passing null writes "sort_desc=null".
		log.append("&sort_by=").append(key).append("&sort_desc=").append(desc);
		return log.toString();
	}

	public static void postErrorLog(String errorMsg) {
		postErrorLog(errorMsg, null, null);
	}

	// 上传错误日志到服务器
	public static void postErrorLog(String errorMsg, String json, Type classType) {
		// Empty messages are dropped. The payload and type are added only when classType is given.
		if (!TextUtils.isEmpty(errorMsg)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("error", errorMsg);
			map.put("device_info", getBasicInfo());
			if (classType != null) {
				try {
					map.put("result", URLEncoder.encode(json, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				map.put("classType", classType.toString());
			}
			// Posted through BaseService to a path relative to its base; device_info is null if
			// getBasicInfo never succeeded.
			BaseService.doPost("log_receiver/receive", map);
		}
	}
}

/*
 * Converts between JSON and Java objects through one shared Jackson ObjectMapper. The toObject
 * overloads accept a String, a byte array or any object, with a Class or a TypeReference target.
 * For the any-object form, the object is first serialized with toString and then parsed into the
 * target class. Each overload catches errors and returns null instead of throwing. Only the
 * String-with-TypeReference form skips empty input and reports parse failures to the server
 * through LogUtils.postErrorLog.
 */
package com.ixvira.fftm.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {
	static ObjectMapper mapper = new ObjectMapper();// 是线程安全的

	public static <T> T toObject(JSONObject obj, Class<T> clazz) {
		return null;
	}

	public static <T> List<T> toObject(JSONArray arr, Class<T> clazz) {
		return null;
	}

	/**
	 * Converts one object shape into another by a JSON round trip, for example a map into a bean
	 * of the given class.
	 */
	public static <T> T toObject(Object obj, Class<T> clazz) {
		String str = toString(obj);
		return toObject(str, clazz);
	}

	public static <T> T toObject(String obj, TypeReference<T> cls) {

		T t = null;
		// Null or empty text returns null without calling the mapper, so it is never reported as
		// an error.
		if (!TextUtils.isEmpty(obj)) {
			try {
				t = mapper.readValue(obj, cls);
			} catch (Exception e) {
				String errorMsg = StackTraceUtil.getCompactStackTrace(e);
				Log.e("JSON ERROR", errorMsg);
				// Sends the trace, the raw text and the target type. Because the type is non-null
				// here, postErrorLog includes the encoded payload.
				LogUtils.postErrorLog(StackTraceUtil.getCompactStackTrace(e), obj, cls.getType());
			}
		}
		return t;
	}

	public static <T> T toObject(byte[] obj, TypeReference<T> cls) {
		// 将json字符串转换为对象,直接传入类型实例即可.
		T t = null;
		try {
			t = mapper.readValue(obj, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static <T> T toObject(String obj, Class<T> cls) {
		T t = null;
		try {
			t = mapper.readValue(obj, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static <T> T toObject(byte[] obj, Class<T> cls) {
		T t = null;
		try {
			t = mapper.readValue(obj, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * 对象转化为字符串
	 */
	public static String toString(Object obj) {
		// A null object serializes to an empty string rather than "null", and a serialization
		// error also leaves the empty string.
		String str = "";
		try {
			if (obj == null) {
				str = "";
			} else {
				str = mapper.writeValueAsString(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}

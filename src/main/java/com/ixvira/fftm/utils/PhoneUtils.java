/*
 * Persists login state and the device id in the private "FFTM" SharedPreferences file, and mirrors
 * the login fields onto the FFApplication instance. getPreferences opens that file once and caches
 * it in a static field, so every later call reuses it whatever Context is passed. cacheUser stores
 * a login and removeUser clears most of it. The getters return an empty string or -1 when nothing
 * is stored.
 */
package com.ixvira.fftm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.model.ThirdLoginData;
import com.ixvira.fftm.model.User;

import java.util.Locale;

public class PhoneUtils {
	public static final String CACHE_KEY_SID = "LOGIN_SESSION_ID";// 登陆的session用户保持
	public static final String CACHE_KEY_LOGIN_PHONE = "LOGIN_USER_PHONE";// 登录用户Phone
	public static final String CACHE_KEY_LOGIN_ID = "LOGIN_USER_ID";// 登录用户ID
	public static final String CACHE_KEY_DEVICE = "LOCAL_DEVICE_NUM"; // 设备号
	public static final String CACHE_LOGIN_TIME = "LOGIN_TIME"; // 登录时间
	public static final String CACHE_LOGIN_AVATER = "LOGIN_AVATAR"; // 登录图像
	public static final String CACHE_LOGIN_NICKNAME = "LOGIN_NICKNAME"; // 登录昵称

	public static final String SP_KEY_ACTIVITY_CODE_MODEL = "activity_code_model";
	public static final String SP_KEY_AUTO_UPDATE = "umeng_auto_update";// 是否自动更新
	public static final String SP_KEY_AUTO_PUSH = "umeng_auto_push";// 是否自动推送

	/**
	 * Read by LogUtils.getBasicInfo when it first builds its device info string.
	 */
	public static String network;

	private static SharedPreferences preferences;

	public static SharedPreferences getPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("FFTM", Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public static String getPhoneNum(Context context) {
		return getPreferences(context).getString(CACHE_KEY_LOGIN_PHONE, "");
	}

	public static long getUserId(Context context) {
		return getPreferences(context).getLong(CACHE_KEY_LOGIN_ID, -1);
	}

	public static String getSessionId(Context context) {
		return getPreferences(context).getString(CACHE_KEY_SID, "");
	}

	/**
	 * The id is manufacturer, device and serial joined by underscores and lowercased, so "Maker",
	 * "D1" and "S9Z" give "maker_d1_s9z". Once stored, the same value is returned on every later
	 * call.
	 */
	public static String getDevice(Context context) {
		SharedPreferences sp = getPreferences(context);
		String deviceStr = sp.getString(CACHE_KEY_DEVICE, "");
		if (TextUtils.isEmpty(deviceStr)) {
			StringBuilder builder = new StringBuilder().append(Build.MANUFACTURER).append("_").append(Build.DEVICE).append("_")
					.append(Build.SERIAL);
			// 将手机制造商，型号和设备号转换成小写，Locale.CHINA表示将大写转换成小写时遵循中文所使用的大小写规则
			deviceStr = builder.toString().toLowerCase(Locale.CHINA);
			// commit writes synchronously, so the first call blocks until the value is on disk.
			sp.edit().putString(CACHE_KEY_DEVICE, deviceStr).commit();
		}
		return deviceStr;
	}

	/**
	 * Expects either user or data. When user is null, data must be non-null, or reading
	 * data.userId throws.
	 */
	public static void cacheUser(FFApplication context, User user, String sid, ThirdLoginData data) {

		// Login time in milliseconds since the epoch, stored below under the login-time key.
		context.loginTime = System.currentTimeMillis();

		SharedPreferences.Editor editor = getEditor(context);

		if (user != null) {
			context.userId = user.id;
			context.userPhone = user.phone;
			editor.putString(CACHE_KEY_LOGIN_PHONE, user.phone);
		} else {
			// For a login that arrives without a User, nickname and avatar are stored, and no
			// phone is stored.
			context.userId = data.userId;
			context.nickname = data.nickname;
			context.avatar = data.avatar;
			editor.putString(CACHE_LOGIN_NICKNAME, context.nickname).putString(CACHE_LOGIN_AVATER, context.avatar);
		}

		context.sid = sid;

		// User id, session id and login time are written in one commit for both branches.
		editor.putLong(CACHE_KEY_LOGIN_ID, context.userId).putString(CACHE_KEY_SID, sid)
				.putLong(CACHE_LOGIN_TIME, context.loginTime).commit();
	}

	public static void removeUser(FFApplication context) {
		// Also removes several activity keys. The session id, device id and stored login time stay
		// in preferences, and context.sid is not reset.
		getEditor(context).remove(CACHE_KEY_LOGIN_PHONE).remove(CACHE_KEY_LOGIN_ID).remove(CACHE_LOGIN_AVATER)
				.remove(CACHE_LOGIN_NICKNAME)
				.remove("ADDFAVORITE")
				.remove("QUERY")
				.remove("REGIST")
				.remove("VIEWCATEGORY")
				.remove("VIEWTOPIC")
				.commit();
		// -1 matches the default that getUserId and getLoginTime return when nothing is stored.
		context.userId = -1;
		context.userPhone = null;
		context.nickname = null;
		context.avatar = null;
		context.loginTime = -1;
	}

	public static void remove(Context context, String key) {
		getEditor(context).remove(key).commit();
	}

	public static void removeAll(Context context) {
		// Clears every key, including the device id, so getDevice builds and stores it again on
		// its next call.
		getEditor(context).clear().commit();
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		return getPreferences(context).edit();
	}

	public static long getLoginTime(Context ctx) {
		return getPreferences(ctx).getLong(CACHE_LOGIN_TIME, -1);
	}
}

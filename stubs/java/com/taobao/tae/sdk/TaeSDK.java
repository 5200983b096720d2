// Stand-in for the Taobao TAE SDK: init fails only with a test's initFailure; login answers with a numbered user; pages open nothing, only listed in "pages".
package com.taobao.tae.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.tae.sdk.callback.InitResultCallback;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;

import java.util.ArrayList;
import java.util.List;

public class TaeSDK {
	public static final List<String> pages = new ArrayList<String>();
	public static String initFailure;
	private static int logins;

	public static void asyncInit(Context context, InitResultCallback callback) {
		if (initFailure != null) callback.onFailure(1001, initFailure);
		else callback.onSuccess();
	}

	public static void showLogin(Activity activity, final LoginCallback callback) {
		final Session session = new Session("tb" + (++logins), "淘宝用户" + logins);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(session);
			}
		});
	}

	public static void showTaokeItemDetail(Activity activity, String openItemId, String taokePid) {
		pages.add("item:" + openItemId + ":" + taokePid);
	}

	public static void showPage(Activity activity, String page) {
		pages.add(page);
	}
}

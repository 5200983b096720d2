// Stand-in for the Umeng update SDK: a check always answers "no update" (status 1) to the listener.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {}
	public static void setUpdateAutoPopup(boolean autoPopup) {}
	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}
	public static void showUpdateDialog(Context context, UpdateResponse response) {}
	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(1, null);
		}
	}
}

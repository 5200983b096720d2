/*
 * Shows at most one toast at a time. Each new toast cancels the one before, so quick repeated
 * calls replace text rather than queue.
 */
package com.ixvira.fftm.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * The shared toast lets cancle reach the one currently shown.
	 */
	private static Toast toast;

	public static void show(Context context, String text, int duration) {
		cancle();
		// The application context keeps the static toast from holding on to an Activity.
		toast = Toast.makeText(context.getApplicationContext(), text, duration);
		toast.show();
	}

	public static void showShortToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void cancle() {
		if (toast != null) {
			toast.cancel();
		}
	}
}

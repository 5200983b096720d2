// Stand-in for the Umeng push SDK: receives nothing; records that push was enabled and app starts reported.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	public static boolean enabled;
	public static int appStarts;
	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void enable() {
		enabled = true;
	}

	public void onAppStart() {
		appStarts++;
	}
}

// Stand-in for the Umeng feedback SDK: opens no screen; counts syncs and feedback-screen requests.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public static int syncs;
	public static int started;

	public FeedbackAgent(Context context) {}

	public void sync() {
		syncs++;
	}

	public void startFeedbackActivity() {
		started++;
	}
}

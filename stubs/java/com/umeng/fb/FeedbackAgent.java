// Stand-in for the Umeng feedback SDK: opens no screen; counts feedback-screen requests.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public static int started;

	public FeedbackAgent(Context context) {}

	public void sync() {}

	public void startFeedbackActivity() {
		started++;
	}
}

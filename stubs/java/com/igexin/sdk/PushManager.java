// Stand-in for the Igexin push SDK: receives nothing; records feedback messages.
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	public static final List<String> feedback = new ArrayList<String>();
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Empty here, so no push service starts, unlike the Igexin SDK's initialize.
	 */
	public void initialize(Context context) {}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return feedback.add(taskId + "/" + messageId + "/" + actionId);
	}
}

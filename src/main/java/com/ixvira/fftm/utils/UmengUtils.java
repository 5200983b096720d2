/*
 * Static wrappers over the Umeng share, push and feedback agents.
 */
package com.ixvira.fftm.utils;

import android.app.Activity;
import android.content.Context;

import com.ixvira.fftm.FFApplication;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/** The share controller exists from the start, so a share screen works before the home screen has (re)initialised it. */
public class UmengUtils {
	private static final String DESCRIPTOR = "com.umeng.share";

	/**
	 * Filled when the class loads, so shareController is non-null even if initShareController is
	 * never called.
	 */
	public static UMSocialService shareController = UMServiceFactory.getUMSocialService(DESCRIPTOR);

	public static void initShareController(Activity act) {
		// Fetches the service again under the same descriptor and replaces the static reference;
		// the activity argument is not used here.
		shareController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
	}

	public static void initPushAgent(Context context) {
		PushAgent.getInstance(context).enable();
	}

	public static void initFeedbackAgent(Activity act) {
		// Each call creates a new agent and starts a sync of feedback.
		new FeedbackAgent(act).sync();
	}

	public static void startFeedbackActivity() {
		// Relies on FFApplication.instance, so it must run after the application has set that
		// field.
		new FeedbackAgent(FFApplication.instance).startFeedbackActivity();
	}
}

/*
 * Runs the HandlerCallback found in each message's obj, for every what except MSG_WHAT_ACT_UPDATE,
 * which is ignored; cancleMessage drops every pending message and callback.
 */
package com.ixvira.fftm.ui.handler;

import android.os.Handler;
import android.os.Message;

public class MainHandler extends Handler {

	public static final int MSG_WHAT_HOME_LIST = 1;
	public static final int MSG_WHAT_HOME_HEADER = 2;
	public static final int MSG_WHAT_HOME_VIEWPAGER = 3;
	public static final int MSG_WHAT_FOOD_LIST = 4;
	public static final int MSG_WHAT_FOOD_HEADER = 5;
	public static final int MSG_WHAT_SPLASH = 7;
	public static final int MSG_WHAT_ACT_UPDATE = 8;
	
	int second;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_ACT_UPDATE:
			break;
		default:
			((HandlerCallback)msg.obj).refresh(msg);
			break;
		}

	}
	
	public void cancleMessage(){
		removeCallbacksAndMessages(null);
		second = 0;
	}
}

/*
 * Moves view pagers forward one page on a timer: each handled message advances its pager and posts
 * a copy of itself after timeDelay, so the loop runs until pause removes the pending messages.
 * MSG_WHAT_HOME moves both pagers of a HomeFragment to the same index, and MSG_WHAT_ACT moves the
 * ViewPager in obj.
 */
package com.ixvira.fftm.ui.handler;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.ixvira.fftm.ui.fragment.HomeFragment;

public class ViewPagerHandler extends Handler {

	public static final int MSG_WHAT_HOME = 1;
	public static final int MSG_WHAT_ACT = 2;

	public int timeDelay;
	public Message currMsg;
	
	public ViewPagerHandler(int delay) {
		timeDelay = delay;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_HOME:
			HomeFragment homeFragment = (HomeFragment) msg.obj;
			int index = homeFragment.oneLineAdapter.viewPager.getCurrentItem() + 1;
			homeFragment.oneLineAdapter.viewPager.setCurrentItem(index);
			homeFragment.twoLineAdapter.viewPager.setCurrentItem(index);
			// A copy is posted because the message being handled is recycled once handleMessage
			// returns.
			currMsg = Message.obtain(msg);
			sendMessageDelayed(currMsg, timeDelay);
			break;
		case MSG_WHAT_ACT:
			ViewPager viewpager = (ViewPager) msg.obj;
			viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
			currMsg = Message.obtain(msg);
			sendMessageDelayed(currMsg, timeDelay);
			break;
		}
	}

	public void pause() {
		if(currMsg != null){
			// Copied before removal, because removing queued messages recycles them; restart then
			// posts this copy.
			currMsg = Message.obtain(currMsg);
		}
		removeCallbacksAndMessages(null);
	}
	
	public void restart(){
		sendMessageDelayed(currMsg, timeDelay);
	}

}

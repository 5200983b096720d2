/*
 * Callback that a posted message carries in obj for MainHandler to run.
 */
package com.ixvira.fftm.ui.handler;

import android.os.Message;

public interface HandlerCallback{
	public void  refresh(Message msg);
}

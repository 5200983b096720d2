/*
 * Runs a countdown on a button once a first message is sent: each message shows the remaining
 * seconds and posts the next one a second later, and at zero re-enables the button and restores
 * its text. The button is held only weakly.
 */
package com.ixvira.fftm.ui.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.ixvira.fftm.R;
import com.ixvira.fftm.utils.FFViewUtils;

import java.lang.ref.WeakReference;

public class VCodeHandler extends Handler {

	private WeakReference<Button> wr;

	public VCodeHandler(Button btn) {
		wr = new WeakReference<Button>(btn);
	}

	private int second = 60;

	@Override
	public void handleMessage(Message msg) {
		Button btn = wr.get();
		if (btn != null) {
			if (second <= 0) {
				// Reset to 60 so the next countdown starts full; from 60 the button shows 60 down
				// to 1, then this branch runs on the next message.
				second = 60;
				FFViewUtils.enableButton(btn);
				btn.setText(R.string.tips_reg_getcode);
			} else {
				btn.setText(String.format(new StringBuilder(second + "")
						.append("秒后重新获取").toString()));
				sendEmptyMessageDelayed(0, 1000);
				second--;
			}
		}
	}

	
	
	public void cancle(){
		second = 0;
		Button btn = wr.get();
		FFViewUtils.enableButton(btn);
		btn.setText(R.string.tips_reg_getcode);
	}
}

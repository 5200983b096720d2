/*
 * Shows a borderless dialog with one button. Pressing the button dismisses the dialog, then starts
 * GuideActivity from the activity passed to the constructor.
 */
package com.ixvira.fftm.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.ixvira.fftm.R;
import com.ixvira.fftm.ui.activity.GuideActivity;

public class NewActDialog extends Dialog {

	public NewActDialog(final Activity context) {
		super(context, R.style.dialog_no_bg);
		setContentView(R.layout.dialog_new_act);
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				context.startActivity(new Intent(context, GuideActivity.class));
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false skips Dialog's own touch handling, so an outside touch never cancels it.
		return false;
	}

	/**
	 * The empty body means Back neither cancels nor dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {
	}
}

/*
 * Builds a centered prompt with a title, a message and confirm and cancel buttons. The constructor
 * inflates the layout, sizes the window from the application's width field and injects the
 * annotated views. The setters work only after that, and callers then fill in the message, the
 * button texts and the confirm listener. Tapping cancel or the title dismisses the dialog.
 */
package com.ixvira.fftm.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;

public class PointsTipsDialog extends Dialog {

	@ViewInject(R.id.tv_tips)
	private TextView tipsView;
	@ViewInject(R.id.tv_title)
	private TextView titleView;
	@ViewInject(R.id.btn_confirm)
	private Button confirmBtn;
	@ViewInject(R.id.btn_cancle)
	private Button cancleBtn;

	private FFApplication mContext;

	private String title;

	public PointsTipsDialog(Activity activity) {
		// Falls back to a fixed default title.
		this(activity, "温馨提醒");
	}

	public PointsTipsDialog(Activity activity, String title) {
		super(activity, R.style.light_dialog);
		mContext = (FFApplication) activity.getApplicationContext();
		this.title = title;
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_points);
		Window window = getWindow();
		window.setBackgroundDrawableResource(R.drawable.bg_border_light_gray_cor);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = window.getAttributes();
		// The width is the application's width field minus 100, so 720 gives 620.
		params.width = mContext.width - 100;
		window.setAttributes(params);
		View view = window.getDecorView();
		// Injection must follow setContentView, because the annotated views are looked up in the
		// decor view.
		ViewUtils.inject(this, view);

		// A null or empty title keeps the layout's own text.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}

	/**
	 * Tapping the title or the cancel button closes the dialog.
	 */
	@OnClick({R.id.tv_title, R.id.btn_cancle})
	public void onClick(View view) {
		this.dismiss();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true without calling super consumes every touch, so Dialog's
		// cancel-on-outside-touch handling never runs.
		return true;
	}

	public void setMessage(String msg) {
		tipsView.setText(msg);
	}

	public void setCancleButton(String msg) {
		cancleBtn.setText(msg);
	}

	/**
	 * The new listener replaces any earlier one. Dismissing on confirm is left to that listener.
	 */
	public void setConfirmButton(String text, View.OnClickListener click) {
		confirmBtn.setText(text);
		confirmBtn.setOnClickListener(click);
	}
}

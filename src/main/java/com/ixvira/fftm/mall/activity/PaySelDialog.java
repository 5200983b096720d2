/*
 * Pay-type chooser dialog, centred and sized to the app's screen width minus 100. reShow stores a
 * callback and shows it. Tapping either option logs that button under the given page name and
 * type, passes TYPE_ALI or TYPE_WECHAT to the callback, and closes the dialog.
 */
package com.ixvira.fftm.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.utils.LogUtils;

public class PaySelDialog extends Dialog {
	/**
	 * Set by reShow. It must be set before an option is tapped, since onClick calls it directly.
	 */
	public OnPayTypeSelect mOnPay;
	public String pageName, pageType;

	public PaySelDialog(Activity context) {
		super(context, R.style.ShareDialog);
		setContentView(R.layout.dialog_pay_mode);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);

		window.setBackgroundDrawableResource(R.drawable.bg_border_with_cor);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ((FFApplication) context.getApplicationContext()).width - 100;
		window.setAttributes(params);
		// The click bindings are injected into the decor view after setContentView, so the option
		// rows exist when @OnClick binds them.
		ViewUtils.inject(this, window.getDecorView());
	}

	public void reShow(OnPayTypeSelect onPay) {
		mOnPay = onPay;
		show();
	}

	@OnClick({ R.id.rl_pay_ali, R.id.rl_pay_wechat })
	public void onClick(View v) {
		int type = 0;
		String buttonName = null;
		switch (v.getId()) {
		case R.id.rl_pay_ali:
			type = OnPayTypeSelect.TYPE_ALI;
			buttonName = "pay_ali";
			break;
		case R.id.rl_pay_wechat:
			type = OnPayTypeSelect.TYPE_WECHAT;
			buttonName = "pay_wechat";
			break;
		default:
			// Any other view id returns without logging, calling back or dismissing.
			return;
		}
		if (buttonName != null) {
			LogUtils.writeButtonLog(pageName, pageType, buttonName,
					"button", null);
		}
		mOnPay.select(type);
		dismiss();
	}
}

/*
 * Registration screen that checks the phone, code and password fields, asks the server for a
 * verification code, and submits the registration. Both requests report to one shared Volley
 * listener. reqType records which request is outstanding, so the reply is parsed by the right
 * handler, and isLoading stops a second request from starting while one is pending. On success the
 * user and the reply's sid header are cached, ACTIVITY_RES_CODE_REG_SUCC is set and the activity
 * finishes. The back buttons finish with ACTIVITY_RES_CODE_NOTHING. VCodeHandler is given the code
 * button, is started when a code is requested, and is cancelled in finish.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.constant.UserConstant;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.User;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.service.UserService;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.ui.handler.VCodeHandler;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.StringUtils;
import com.ixvira.fftm.utils.ToastUtils;

import org.codehaus.jackson.type.TypeReference;

public class RegisterActivity extends Activity implements ILoadingStatus {

	// data
	private int reqType;
	/**
	 * Set true before each request and cleared through setLoading(false) in onResponse. Both
	 * senders return early while it is set.
	 */
	private boolean isLoading;
	private String pageName = "register";

	// context
	private FFApplication mContext;
	private PreloadDialog preload;
	private UserService service;

	// manager
	private VCodeHandler vCodeHandler;

	// view
	@ViewInject(R.id.et_reg_telphone)
	private EditText phoneText;
	@ViewInject(R.id.et_check_code)
	private EditText vcodeText;
	@ViewInject(R.id.et_reg_passwd)
	private EditText pwdText;
	@ViewInject(R.id.et_reg_pwd_rep)
	private EditText repPwdText;
	@ViewInject(R.id.btn_get_vcode)
	private Button getCodeBtn;
	@ViewInject(R.id.btn_regist_confirm)
	private Button submitBtn;

	/**
	 * One listener serves both request kinds. Because reqType is a single field, only one request
	 * may be pending at a time, or a reply would be parsed as the wrong kind.
	 */
	private BaseVollyListener volListener = new BaseVollyListener(this, this) {
		@Override
		public void onErrorResponse(VolleyError err) {
			super.onErrorResponse(err);
			// Only the register request disables the submit button, so only that request
			// re-enables it on error.
			if (reqType == UserConstant.REGISTER_REQ_TYPE_REG) {
				FFViewUtils.enableButton(submitBtn);
			}
			preload.dismiss();
		}

		@Override
		public void onResponse(String result) {
			switch (reqType) {
			case UserConstant.REGISTER_REQ_TYPE_VCODE:
				handleVCodeMessage(result);
				break;
			case UserConstant.REGISTER_REQ_TYPE_REG:
				// responseHeaders comes from BaseVollyListener. The registration reply's sid is
				// passed on so handleRegResponse can cache it with the user.
				String sid = responseHeaders.get("sid");
				handleRegResponse(result, sid);
				FFViewUtils.enableButton(submitBtn);
				break;
			}
			preload.dismiss();
			setLoading(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		this.mContext = (FFApplication) getApplicationContext();
		ViewUtils.inject(this);
		// Created once, then shown in doRegister and dismissed in both listener callbacks.
		this.preload = new PreloadDialog(this, true, "注册中...");
		this.service = ServiceFactory.createInstance(UserService.class);
		LogUtils.writePvLog(pageName, "activity");
		// Needs getCodeBtn, so it must come after ViewUtils.inject has filled the view fields.
		this.vCodeHandler = new VCodeHandler(getCodeBtn);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void doRegister(String cellphone, String password, String vcode) {
		if (isLoading)
			return;
		this.isLoading = true;
		// Set before the call so the reply is routed to handleRegResponse. The submit button stays
		// disabled until a reply or an error arrives.
		this.reqType = UserConstant.REGISTER_REQ_TYPE_REG;
		preload.show();
		FFViewUtils.disableButton(submitBtn);
		service.register(cellphone, password,
				PhoneUtils.getDevice(mContext), vcode, volListener);
	}

	@Override
	public void finish() {
		// Runs on every way out: success in handleRegResponse and both back buttons.
		vCodeHandler.cancle();
		super.finish();
	}

	@OnClick({ R.id.ib_reg_back, R.id.btn_get_vcode, R.id.btn_regist_confirm,
			R.id.btn_go_back })
	public void onClick(View v) {
		int id = v.getId();
		String oplabel = "";
		String optype = "button";
		switch (id) {
		case R.id.ib_reg_back:
			// ACTIVITY_RES_CODE_NOTHING is returned when the user leaves without registering;
			// ACTIVITY_RES_CODE_REG_SUCC is returned on success.
			setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
			finish();
			oplabel = "regist_back_to_login";
			break;
		case R.id.btn_get_vcode:
			checkAndSendVCode();
			oplabel = "regist_get_phone_verification_code";
			break;
		case R.id.btn_regist_confirm:
			checkAndReg();
			oplabel = "regist_confirm";
			break;
		case R.id.btn_go_back:
			setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
			finish();
			oplabel = "exist_account_go_to_login";
			break;
		}
		// Runs after the action, so a back click is logged even though finish() has already been
		// called.
		LogUtils.writeButtonLog(pageName, "activity", oplabel, optype, null);
	}

	private void checkAndSendVCode() { // 获取验证码
		String cellphone = phoneText.getText().toString();
		if (!checkPhone())
			return;
		// The phone is validated before the loading check, so an invalid number shows its toast
		// even while a request is pending.
		if (isLoading)
			return;
		this.reqType = UserConstant.REGISTER_REQ_TYPE_VCODE;
		this.isLoading = true;
		// The handler is started and the code button disabled before the request goes out.
		// handleVCodeMessage re-enables the button on any failure.
		vCodeHandler.sendEmptyMessage(0);
		FFViewUtils.disableButton(getCodeBtn);
		service.getVCode(cellphone, "reg", volListener);
	}

	/**
	 * Shows a toast when StringUtils.isPhone rejects the text. Callers stop at the false result.
	 */
	private boolean checkPhone() {
		boolean isCorrect = true;
		String cellphone = phoneText.getText().toString();
		if (!StringUtils.isPhone(cellphone)) {
			isCorrect = false;
			ToastUtils.showShortToast(mContext, "请输入正确的手机号");
		}
		return isCorrect;
	}

	/**
	 * Checks run in order: phone, non-empty code, password rule, matching repeat. The first
	 * failure shows its toast and returns, so at most one message appears.
	 */
	private void checkAndReg() {
		if (!checkPhone())
			return;
		final String cellphone = phoneText.getText().toString();
		final String vcode = vcodeText.getText().toString();

		if (TextUtils.isEmpty(vcode)) {
			ToastUtils.showShortToast(mContext, "验证码不可为空");
			return;
		}
		final String password = pwdText.getText().toString();
		if (!StringUtils.checkPasswd(password)) {
			ToastUtils.showShortToast(mContext, "请输入正确的密码(6-24位数字或英文)");
			return;
		}
		final String passRep = repPwdText.getText().toString();
		// Exact comparison with no trimming, so "abc123" and "abc123 " do not match.
		if (!password.equals(passRep)) {
			ToastUtils.showShortToast(mContext, "两次输入密码不一致，请重新输入");
			return;
		}
		doRegister(cellphone, password, vcode);
	}

	private void handleVCodeMessage(String result) {
		FFResponse<String> response = UserService.toObject(result,
				new TypeReference<FFResponse<String>>() {
				});
		if ("success".equals(response.status)) {
			ToastUtils.showShortToast(mContext, "验证码发送成功");
			// Submit becomes usable once a code has been sent successfully.
			FFViewUtils.enableButton(submitBtn);
			return;
		}
		String txt = null;
		if ("invalid phone".equals(response.error)) {
			txt = "请输入正确的手机号";
		} else if ("exist phone".equals(response.error)) {
			txt = "该手机号已注册，请直接登陆";
			// For a phone that is already registered, the handler is stopped, and the lines below
			// restore the code button.
			vCodeHandler.cancle();
		} else {
			txt = "验证码发送失败";
		}
		ToastUtils.showShortToast(mContext, txt);
		// Every failure path re-enables the code button with the pink background and disables
		// submit again.
		getCodeBtn.setBackgroundResource(R.drawable.bg_btn_pink);
		getCodeBtn.setEnabled(true);
		FFViewUtils.disableButton(submitBtn);
	}

	private void handleRegResponse(String result, String sid) {
		FFResponse<User> response = UserService.toObject(result,
				new TypeReference<FFResponse<User>>() {
				});
		if ("success".equals(response.status)) {
			ToastUtils.showShortToast(mContext, "注册成功");
			// The user and sid are stored before setResult and finish, so they are already cached
			// when the caller gets the success code.
			PhoneUtils.cacheUser(mContext, response.data, sid, null);
			setResult(UserConstant.ACTIVITY_RES_CODE_REG_SUCC);
			CheckService.questPoints("REGIST", mContext);
			finish();
			return;
		}
		// An error string not matched below is shown to the user as the server sent it.
		String txt = response.error;
		if ("invalid phone".equals(response.error)) {
			txt = "手机号不合法";
		} else if ("invalid vcode".equals(response.error)) {
			txt = "验证码错误";
		} else if ("exist phone".equals(response.error)) {
			txt = "该手机号已被注册, 请直接登陆";
		} else if ("server exception".equals(response.error)) {
			txt = "服务器异常";
		}
		ToastUtils.showShortToast(mContext, txt);
	}

	@Override
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	@Override
	public boolean isLoading() {
		return isLoading;
	}
}

/*
 * Runs the login screen, which offers phone-and-password login, a phone-plus-SMS-code quick login,
 * and WeChat, QQ and Taobao logins. Every server call shares volListener. The reqType field is set
 * just before each request, and it tells onResponse which handler parses the reply, so one request
 * at a time is expected. On success a handler caches the user, asks CheckService for "REGIST"
 * points, sets a login-success result code and finishes, so the caller reads the outcome from the
 * activity result. The preload dialog covers form logins, while dialog, guarded by bodyRuning,
 * covers third-party ones.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.constant.UserConstant;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.ThirdLoginData;
import com.ixvira.fftm.model.User;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.CollectionService;
import com.ixvira.fftm.service.QQLoginService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.service.TBLoginService;
import com.ixvira.fftm.service.UserService;
import com.ixvira.fftm.service.WXLoginService;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.ui.handler.VCodeHandler;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneCacheUtil;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.StringUtils;
import com.ixvira.fftm.utils.ToastUtils;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.CallbackContext;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements ILoadingStatus {

	/**
	 * Page key passed to both the page-view log in onCreate and the button log in onClick.
	 */
	private String pageName = "login";

	@ViewInject(R.id.rbt_login_phone)
	private RadioButton loginPhoneButton;
	@ViewInject(R.id.rbt_login_account)
	private RadioButton loginAccountButton;
	@ViewInject(R.id.ll_login_phone)
	private LinearLayout loginPhonePage;
	@ViewInject(R.id.ll_login_account)
	private LinearLayout loginAccountPage;
	@ViewInject(R.id.btn_clear_num)
	private View clearNum;
	@ViewInject(R.id.btn_clear_pwd)
	private View clearPwd;
	@ViewInject(R.id.btn_clear_vcode)
	private View clearVcode;
	@ViewInject(R.id.et_login_telphone)
	private TextView loginPhoneView;
	@ViewInject(R.id.et_login_passwd)
	private TextView pwdView;
	@ViewInject(R.id.et_login_vcode)
	private EditText loginVcode;
	@ViewInject(R.id.btn_login_get_vcode)
	private Button loginGetVcodeBtn;
	@ViewInject(R.id.btn_login)
	private Button loginBtn;
	@ViewInject(R.id.et_login_vcode_phone)
	private EditText loginVcodePhone;
	@ViewInject(R.id.btn_wxlogin)
	private ImageView wxLogin;
	@ViewInject(R.id.btn_qqlogin)
	private ImageView qqLogin;
	@ViewInject(R.id.btn_tblogin)
	private ImageView tbLogin;
	@ViewInject(R.id.btn_confirm)
	private Button confirmBtn;

	public SendAuth.Resp response;
	private IWXAPI api;
	private TBLoginService tbLoginService;

	private PreloadDialog preload;

	/**
	 * Blocks repeat taps on the SMS-code and quick-login actions; it is set true before those
	 * requests and cleared through setLoading, which onResponse calls.
	 */
	private boolean isLoading;
	private UserService service;
	/**
	 * Chooses the branch in volListener.onResponse, and on error it chooses which button to
	 * re-enable, so it must be assigned before the matching request is sent.
	 */
	private int reqType;
	private VCodeHandler vCodeHandler;
	private BaseVollyListener volListener;

	private CollectionService collService;
	private WXLoginService wxLoginService;
	private QQLoginService qqLoginService;
	/**
	 * Shown while a WeChat, QQ or Taobao login request runs; closePreloadDialog hides it only once
	 * bodyRuning is false.
	 */
	private PreloadDialog dialog;
	private boolean bodyRuning;
	private Tencent mTencent;
	private FFApplication mContext;
	
	/**
	 * The same listener object receives both the direct mTencent.login callback and results routed
	 * from onActivityResult.
	 */
	IUiListener qqLoginListener = new BaseUiListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		mContext = (FFApplication) getApplicationContext();

		// Must run before init, because init attaches watchers to the injected views and would hit
		// null fields otherwise.
		ViewUtils.inject(this);

		service = ServiceFactory.createInstance(UserService.class);

		init();

		preload = new PreloadDialog(this, true, "正在登录...");

		dialog = new PreloadDialog(this, false);

		LogUtils.writePvLog(pageName, "activity");

		// Bound to the get-code button; checkAndSendVcode sends it message 0, and finish cancels
		// it.
		vCodeHandler = new VCodeHandler(loginGetVcodeBtn);

		regToWx();

		// Created here so loginByQQ and initOpenidAndToken always find a client.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
	}

	/**
	 * Registers the app id with the WeChat API; loginByWX later sends its auth request through
	 * this api instance.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	private void init() {
		loginPhoneView.addTextChangedListener(new ClearWatcher(clearNum));
		pwdView.addTextChangedListener(new ClearWatcher(clearPwd));
		loginVcode.addTextChangedListener(new ClearWatcher(clearVcode));

		// Whatever branch runs, onResponse then clears bodyRuning and isLoading and tries to close
		// the third-party dialog.
		volListener = new BaseVollyListener(mContext, this) {
			@Override
			public void onResponse(String result) {
				switch (reqType) {
				// 登录请求的响应
				case UserConstant.ACTIVITY_REQ_CODE_LOGIN:
					// The session id arrives in the "sid" response header and is passed on to be
					// cached with the user.
					handleLoginResponse(result,
							responseHeaders.get("sid"));
					break;
				// 获取验证码的响应
				case UserConstant.REGISTER_REQ_TYPE_VCODE:
					handleVCodeMessage(result);
					break;
				// 第三方登录的响应
				case UserConstant.ACTIVITY_REQ_CODE_WXLOGIN:
					handleThirdLoginResponse(result,
							responseHeaders.get("sid"));
					break;
				case UserConstant.ACTIVITY_REQ_CODE_TBLOGIN:
					// This sets a Taobao-specific code first; handleThirdLoginResponse overwrites
					// it with LOGIN_SUCC when the status is "success", so the Taobao code survives
					// only on a failed reply.
					setResult(UserConstant.ACTIVITY_RES_CODE_TBLOGIN_SUCC);
					handleThirdLoginResponse(result,
							responseHeaders.get("sid"));
					break;
				case UserConstant.REGISTER_REQ_TYPE_REG:
					handleQuickLoginResponse(result,
							responseHeaders.get("sid"));
					// The confirm button comes back after any quick-login reply, success or not.
					FFViewUtils.enableButton(confirmBtn);
					break;
				// 第三方登录的响应
				case UserConstant.ACTIVITY_REQ_CODE_QQLOGIN:
					handleThirdLoginResponse(result,
								responseHeaders.get("sid"));
				default:
					break;
				}
				bodyRuning = false;
				setLoading(false);
				closePreloadDialog();
			}

			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				// Quick login disabled confirmBtn, and every other request path disabled loginBtn
				// or nothing, so the button chosen follows reqType.
				if (UserConstant.REGISTER_REQ_TYPE_REG == reqType) {
					FFViewUtils.enableButton(confirmBtn);
				} else {
					FFViewUtils.enableButton(loginBtn);
				}
				preload.dismiss();
				bodyRuning = false;
				closePreloadDialog();
			}

		};
		collService = ServiceFactory.createInstance(CollectionService.class);
	}

	/**
	 * The third-party data goes into the cache's fourth argument with a null User. The activity
	 * finishes whatever the status, so a failed third-party login closes the screen without the
	 * success result.
	 */
	protected void handleThirdLoginResponse(String result,
			String sid) {
		FFResponse<ThirdLoginData> response = JSONUtils.toObject(result,
				new TypeReference<FFResponse<ThirdLoginData>>(){});
		if ("success".equals(response.status)) {
			PhoneUtils.cacheUser(mContext, null, sid, response.data);
			ToastUtils.showShortToast(mContext, "登录成功");
			CheckService.questPoints("REGIST", mContext);
			setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
		}
		finish();
	}

	protected void closePreloadDialog() {
		// Hides the third-party dialog only when no third-party request is still marked as
		// running.
		if (!bodyRuning && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Success does not finish here; handleCollection sets the result and finishes once the
	 * collection ids return.
	 */
	protected void handleLoginResponse(String result, String sid) {
		FFResponse<User> response = UserService.toObject(result,
				new TypeReference<FFResponse<User>>(){});
		if ("success".equals(response.status)) {
			PhoneUtils.cacheUser(mContext, response.data, sid, null);
			ToastUtils.showShortToast(mContext, "登录成功");
			handleCollection(response.data.id);
			CheckService.questPoints("REGIST", mContext);
		} else {
			String txt = "";
			// Two known error strings get specific messages; any other error is shown after a
			// server-error prefix, for example "timeout" becomes that prefix followed by
			// "timeout".
			if ("no exist".equals(response.error)) {
				txt = "该手机号尚未注册，请注册";
			} else if ("error password".equals(response.error)) {
				txt = "密码错误，请重新输入";
			} else {
				txt = "服务器异常," + response.error;
			}
			ToastUtils.showShortToast(mContext, txt);
			preload.dismiss();
			setLoading(false);
			FFViewUtils.enableButton(loginBtn);
		}
	}

	/**
	 * Runs after the user has been cached. A non-empty reply fills the cache, sets the login
	 * success result and finishes; a failed request does the same without filling the cache. An
	 * empty reply leaves the activity open with the preload dialog showing.
	 */
	private void handleCollection(long userId) {
		// Uses the sid held on the application object, so this runs only after cacheUser has been
		// called.
		collService.getAllIds(userId, mContext.sid,
				new BaseVollyListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
						setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
						preload.dismiss();
						finish();
					}

					@Override
					public void onResponse(String result) {
						if (!TextUtils.isEmpty(result)) {
							FFResponse<List<Long>> response = JSONUtils
									.toObject(result,
											new TypeReference<FFResponse<List<Long>>>(){});
							PhoneCacheUtil.fillCache(response.data, false);
							setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
							preload.dismiss();
							finish();
						}
					}
				});
	}

	/**
	 * Success enables the confirm button, so quick login can be submitted only after a code was
	 * sent. Failure restores the get-code button and disables confirm again.
	 */
	protected void handleVCodeMessage(String result) {
		FFResponse<String> response = UserService.toObject(result,
				new TypeReference<FFResponse<String>>(){});
		if ("success".equals(response.status)) {
			ToastUtils.showShortToast(mContext,
					"验证码发送成功");
			FFViewUtils.enableButton(confirmBtn);
		} else {
			String txt;
			if ("invalid phone".equals(response.error)) {
				txt = "请输入正确的手机号";
			} else {
				txt = "验证码发送失败";
			}
			ToastUtils.showShortToast(mContext, txt);
			loginGetVcodeBtn.setBackgroundResource(R.drawable.bg_btn_pink);
			loginGetVcodeBtn.setEnabled(true);
			FFViewUtils.disableButton(confirmBtn);
		}
	}

	protected void handleQuickLoginResponse(String result, String sid) {
		// Same success path as password login, except points are requested before handleCollection
		// rather than after.
		FFResponse<User> response = UserService.toObject(result,
				new TypeReference<FFResponse<User>>(){});
		if ("success".equals(response.status)) {
			PhoneUtils.cacheUser(mContext, response.data, sid, null);
			ToastUtils.showShortToast(mContext, "登录成功");
			CheckService.questPoints("REGIST", mContext);
			handleCollection(response.data.id);
		} else {
			// Starts as the raw server error, so an unrecognised error string is shown to the user
			// unchanged.
			String txt = response.error;
			if ("invalid phone".equals(response.error)) {
				txt = "手机号不合法";
			} else if ("invalid vcode".equals(response.error)) {
				txt = "验证码错误";
			} else if ("server exception".equals(response.error)) {
				txt = "服务器异常";
			}
			ToastUtils.showShortToast(mContext, txt);
			preload.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a WeChat authorization code saved in preferences under WX_CODE; the empty
		// default means there is no pending WeChat login and nothing is sent.
		String code = PhoneUtils.getPreferences(mContext).getString(
				"WX_CODE", "");
		if (!TextUtils.isEmpty(code)) {
			wxLoginService = ServiceFactory.createInstance(WXLoginService.class);
			reqType = UserConstant.ACTIVITY_REQ_CODE_WXLOGIN;
			dialog.show();
			bodyRuning = true;
			wxLoginService.getWXUserInfo(code, volListener);
			// 获取用户信息之后，将该方法设置为空，防止二次请求。
			PhoneUtils.getEditor(mContext).remove("WX_CODE").commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This switches on resultCode, not requestCode. Any child returning RESULT_OK or
		// RESULT_CANCELED is therefore passed to the Taobao callback context.
		switch (resultCode) {
		case UserConstant.ACTIVITY_RES_CODE_FIND_SUCC:
			// A find-password result must carry extras with "loginUser" and "loginSid".
			Bundle bundle = data.getExtras();
			// The user object is read from the extras by key and cast to User before caching; the
			// sid comes from the same bundle.
			PhoneUtils.cacheUser(mContext, (User) bundle.get("loginUser"),
					bundle.getString("loginSid"), null);
			CheckService.questPoints("REGIST", mContext);
			setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
			finish();
			break;
		// A successful registration also closes this screen with the login-success code, so the
		// caller sees one outcome.
		case UserConstant.ACTIVITY_RES_CODE_REG_SUCC:
			setResult(UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC);
			finish();
			break;
		// 淘宝登录的回调
		case RESULT_OK:
		case RESULT_CANCELED:
			CallbackContext.onActivityResult(requestCode, resultCode,
					data);
			break;
		// Shows the child's "result" string extra as a toast and leaves the screen open.
		case -2:
			ToastUtils.showShortToast(mContext, data.getStringExtra("result"));
			break;
		// QQ登录的回调
		case 10101:
			// Passes the data to the Tencent SDK, which reports back through qqLoginListener and
			// so reaches BaseUiListener.onComplete.
			Tencent.handleResultData(data, qqLoginListener);
			break;
		default:
			break;
		}
		// The superclass is called after every case, including those that already finished the
		// activity.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Lets the caller tell a dismissed screen from a login, since every success path sets
		// LOGIN_SUCC instead.
		setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Success paths, the back button and the back-to-mine button all end here, so vCodeHandler
		// is stopped on every exit that goes through finish.
		vCodeHandler.cancle();
		super.finish();
	}

	@OnClick({ R.id.btn_confirm, R.id.btn_back_tomine, R.id.go_reg_btn,
			R.id.rbt_login_account, R.id.rbt_login_phone, R.id.btn_clear_num,
			R.id.btn_clear_pwd, R.id.btn_login, R.id.go_forget_pwd_btn,
			R.id.btn_wxlogin, R.id.btn_qqlogin, R.id.btn_tblogin,
			R.id.btn_login_get_vcode })
	public void onClick(View v) {
		int id = v.getId();
		// Tab switches and the get-code button leave this empty, but the button log below is still
		// written for every click.
		String buttonName = "";
		String buttonType = "button";
		switch (id) {
		case R.id.btn_confirm:
			checkAndConfirm();
			buttonName = "login_normal";
			break;
		case R.id.btn_back_tomine:
			setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
			finish();
			buttonName = "back_to_mine";
			break;
		case R.id.go_reg_btn:
			Intent intent = new Intent(this, RegisterActivity.class);
			// The registration result comes back through onActivityResult as REG_SUCC.
			startActivityForResult(intent, UserConstant.ACTIVITY_REQ_CODE_REG);
			buttonName = "go_regist";
			break;
		case R.id.rbt_login_account:
			loginPhonePage.setVisibility(View.GONE);
			loginAccountPage.setVisibility(View.VISIBLE);
			break;
		case R.id.rbt_login_phone:
			loginPhonePage.setVisibility(View.VISIBLE);
			loginAccountPage.setVisibility(View.GONE);
			break;
		case R.id.btn_clear_num:
			loginPhoneView.setText("");
			buttonName = "clear_num";
			break;
		case R.id.btn_clear_pwd:
			pwdView.setText("");
			buttonName = "clear_password";
			break;
		case R.id.btn_login:
			CharSequence phoneNum = loginPhoneView.getText();
			CharSequence pwd = pwdView.getText();
			// The request goes out only when valid passes; loginBtn stays disabled until the error
			// path or a failed reply re-enables it.
			if (valid(phoneNum, pwd)) {
				preload.show();
				reqType = UserConstant.ACTIVITY_REQ_CODE_LOGIN;
				FFViewUtils.disableButton(loginBtn);
				service.login(phoneNum, pwd.toString(),
						PhoneUtils.getDevice(mContext), volListener);
			}
			buttonName = "login";
			break;
		case R.id.go_forget_pwd_btn:
			intent = new Intent(this, FindPwdActivity.class);
			startActivityForResult(intent, UserConstant.ACTIVITY_REQ_PWD_FORGET);
			buttonName = "go_forget_password";
			break;
		case R.id.btn_wxlogin:
			// 微信登录
			loginByWX();
			buttonName = "login_wechat";
			break;
		case R.id.btn_qqlogin:
			// QQ登录
			loginByQQ();
			buttonName = "login_qq";
			break;
		case R.id.btn_tblogin:
			// 淘宝登录
			loginByTaobao();
			buttonName = "login_qq";
			break;
		case R.id.btn_login_get_vcode:
			checkAndSendVcode();
			break;
		}
		LogUtils.writeButtonLog(pageName, "activity", buttonName, buttonType, null);
	}

	private void loginByTaobao() {
		// TaeSDK.showLogin is called from a new background thread. On success the callback shows
		// the third-party dialog, marks the body as running and asks the server for the user's
		// info using the session's user id and nick.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaeSDK.showLogin(LoginActivity.this, new LoginCallback() {
					@Override
					public void onSuccess(Session session) {
						dialog.show();
						bodyRuning = true;
						tbLoginService = ServiceFactory
								.createInstance(TBLoginService.class);
						reqType = UserConstant.ACTIVITY_REQ_CODE_TBLOGIN;
						tbLoginService.getTBUserInfo(session.getUserId(),
								session.getUser().nick, volListener);
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						ToastUtils.showShortToast(mContext, "授权失败！");
					}
				});
			}
		}).start();

	}

	private void loginByQQ() {
		// With a valid session, a tap logs out instead of logging in, so a second tap is needed to
		// start a new QQ login.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", qqLoginListener);
		} else {
			mTencent.logout(mContext);
		}
	}

	/**
	 * Turns a QQ login reply into a server request; the three fields keep the last reply's values.
	 */
	private class BaseUiListener implements IUiListener {

		String openid;
		String expires_in;
		String access_token;

		@Override
		public void onComplete(Object response) {
			// A null reply or an empty JSON object shows a failure dialog and sends nothing.
			if (null == response) {
				showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}
			// The cast relies on the SDK handing back a JSONObject.
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				showResultDialog(LoginActivity.this, "返回为空", "登录失败");
				return;
			}
				// The dialog and bodyRuning are set before reading the keys, so they are already
				// set if a key is missing and the JSONException is only printed.
				dialog.show();
				bodyRuning = true;
			try {
				openid = jsonResponse.getString("openid");
				expires_in = jsonResponse.getString("expires_in");
				access_token = jsonResponse.getString("access_token");
				qqLoginService = ServiceFactory.createInstance(QQLoginService.class);
				reqType = UserConstant.ACTIVITY_REQ_CODE_QQLOGIN;
				qqLoginService.getQQUserInfo(expires_in, openid, access_token, volListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
		}

		/**
		 * Errors and cancellations from the QQ SDK are ignored, and no dialog was shown for them
		 * to close.
		 */
		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	public void showResultDialog(Context context, String msg, String title) {
		// A null message shows nothing; otherwise the message is logged under the tag "Util" and
		// shown with a single dismiss button.
		if (msg != null) {
			Log.d("Util", msg);
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setNegativeButton("知道了", null).create().show();
		}
	}

	/**
	 * Asks WeChat for user-info scope. No reply is handled in this method; onResume is where a
	 * stored WX_CODE is turned into a server login.
	 */
	private void loginByWX() {
		SendAuth.Req req = new SendAuth.Req();
		req.openId = "YOUR_WX_APP_ID";
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
	}

	/**
	 * Stores the token and openid on mTencent and sends the server request only when all three
	 * values are non-empty. Any exception, such as a missing key, ends the method silently. Unlike
	 * onComplete, it neither shows the dialog nor sets bodyRuning.
	 */
	protected void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) 
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
				qqLoginService = ServiceFactory.createInstance(QQLoginService.class);
				reqType = UserConstant.ACTIVITY_REQ_CODE_QQLOGIN;
				qqLoginService.getQQUserInfo(expires, openId, token, volListener);
           }
        } catch(Exception e) {
        }
	}
	
	private void checkAndConfirm() {
		// checkPhone shows its own toast on failure, so only the empty-code case needs a message
		// here.
		if (checkPhone()) {
			String phone = loginVcodePhone.getText().toString();
			String vCode = loginVcode.getText().toString();
			if (TextUtils.isEmpty(vCode)) {
				ToastUtils.showShortToast(mContext, "验证码不可为空");
			} else {
				doQuickLogin(phone, vCode);
			}
		}
	}

	private void doQuickLogin(String phone, String vCode) {
		// Ignores the tap while an earlier quick-login or code request is still pending.
		if (!isLoading) {
			isLoading = true;
			reqType = UserConstant.REGISTER_REQ_TYPE_REG;

			preload.show();
			FFViewUtils.disableButton(confirmBtn);
			service.quickLogin(phone, vCode, volListener);
		}
	}

	private void checkAndSendVcode() {
		String phone = loginVcodePhone.getText().toString();
		// The phone number must pass StringUtils.isPhone and no request may be pending; the code
		// is requested with purpose "quickLogin".
		if (checkPhone() && !isLoading) {
			reqType = UserConstant.REGISTER_REQ_TYPE_VCODE;
			isLoading = true;
			// Starts the handler's work on the get-code button before the request; a failed reply
			// re-enables the button in handleVCodeMessage.
			vCodeHandler.sendEmptyMessage(0);
			FFViewUtils.disableButton(loginGetVcodeBtn);
			service.getVCode(phone, "quickLogin", volListener);
		}
	}

	private boolean checkPhone() {
		String phone = loginVcodePhone.getText().toString();
		if (!StringUtils.isPhone(phone)) {
			ToastUtils.showShortToast(mContext, "请输入正确的手机号");
			return false;
		}
		return true;
	}

	/**
	 * Checks length only. A 10-character number fails the first test. An 11-character number with
	 * the 5-character password "abc12" fails the second, and 6 or more characters pass.
	 */
	private boolean valid(CharSequence phoneNum, CharSequence pwd) {
		boolean result = false;
		if (TextUtils.isEmpty(phoneNum)
				|| 11 != phoneNum.length()) {
			ToastUtils.showShortToast(mContext, "请输入正确的手机号");
		} else if (pwd == null || "".equals(pwd.toString())
				|| 6 > pwd.length()) {
			ToastUtils.showShortToast(mContext, "请输入合法的密码");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * On focus the clear button shows only if the field already has text; on losing focus it is
	 * hidden whatever the text.
	 */
	@OnFocusChange({ R.id.et_login_telphone, R.id.et_login_passwd })
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (hasFocus) {
			switch (id) {
			case R.id.et_login_telphone:
				if (!TextUtils.isEmpty(loginPhoneView.getText())) {
					clearNum.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.et_login_passwd:
				if (!TextUtils.isEmpty(pwdView.getText())) {
					clearPwd.setVisibility(View.VISIBLE);
				}
				break;
			}
		} else {
			switch (id) {
			case R.id.et_login_telphone:
				clearNum.setVisibility(View.GONE);
				break;
			case R.id.et_login_passwd:
				clearPwd.setVisibility(View.GONE);
				break;
			}

		}
	}

	/**
	 * Only afterTextChanged acts, showing the bound clear button while the field has text and
	 * hiding it once the field is emptied.
	 */
	class ClearWatcher implements TextWatcher {

		View clearView;

		public ClearWatcher(View clearView) {
			this.clearView = clearView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String val = s.toString();
			if (!TextUtils.isEmpty(val)) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Part of ILoadingStatus; volListener was built with this activity, and its onResponse calls
	 * setLoading(false).
	 */
	@Override
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	@Override
	public boolean isLoading() {
		return isLoading;
	}

}

/*
 * Codes and strings for the user flows. Login, registration and third-party login request codes
 * are in the 0x3000 range, with their result codes in 0x4000. It also holds verification code
 * request types, the sid header name, keys for the stored session and user, and error strings for
 * login and registration.
 */
package com.ixvira.fftm.constant;

public interface UserConstant {
	// Activity Request
	int ACTIVITY_REQ_CODE_LOGIN = 0x3001;
	int ACTIVITY_REQ_CODE_REG = 0x3002;

	int ACTIVITY_REQ_CODE_WXLOGIN = 0x3003;
	int ACTIVITY_REQ_CODE_QQLOGIN = 0x3004;
	int ACTIVITY_REQ_CODE_TBLOGIN = 0x3005;

	int ACTIVITY_REQ_PWD_FORGET = 0x3001;

	// Activity Response
	int ACTIVITY_RES_CODE_NOTHING = 0x4001;
	int ACTIVITY_RES_CODE_LOGIN_SUCC = 0x4002;
	int ACTIVITY_RES_CODE_REG_SUCC = 0x4003;
	int ACTIVITY_RES_CODE_FIND_SUCC = 0x4004;

	int ACTIVITY_RES_CODE_WXLOGIN_SUCC = 0x4005;
	int ACTIVITY_RES_CODE_QQLOGIN_SUCC = 0x4006;
	int ACTIVITY_RES_CODE_TBLOGIN_SUCC = 0x4007;

	// request vcode type
	String REQ_VCODE_TYPE_REG = "reg";
	String REQ_VCODE_TYPE_FIND_PASS = "findPass";
	String REQ_VCODE_TYPE_ACT = "activity";

	/**
	 * The sid header name and the keys used for the login session id and the login user.
	 */
	String RES_HEADER_SID = "sid";
	String KEY_LOGIN_SID = "loginSid";
	String KEY_LOGIN_USER = "loginUser";
	String QUICK_LOGIN_VCODE = "quickLogin";

	String LOGIN_ERROR_NONE = "no exist";
	String LOGIN_ERROR_WRONG_PWD = "error password";

	/**
	 * Each step pair lists the verification code request first (0x…1), then the final submit
	 * (0x…2).
	 */
	int REGISTER_REQ_TYPE_VCODE = 0x5001;
	int REGISTER_REQ_TYPE_REG = 0x5002;

	int FINDPWD_REQ_TYPE_VCODE = 0x6001;
	int FINDPWD_REQ_TYPE_FIND = 0x6002;

	String REG_ERROR_EXIST = "exist phone";
	String REG_ERROR_INVALID_PHONE = "invalid phone";
	String REG_ERROR_INVALID_VCODE = "invalid vcode";
	String REG_ERROR_SERVER_EXC = "server exception";
}
